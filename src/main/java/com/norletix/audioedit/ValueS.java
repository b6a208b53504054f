/*
 * String-array holder built on ArrValue; the key-only constructor allocates one null slot.
 */
package com.norletix.audioedit;

final class ValueS extends Value.ArrValue<String> {
    public ValueS(String key) {
        this(key, 1);
    }

    public ValueS(String key, int size) {
        this(key, new String[size]);
    }

    public ValueS(String key, String[] value) {
        super(key, value);
    }
}
