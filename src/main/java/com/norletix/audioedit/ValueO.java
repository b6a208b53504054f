/*
 * Object-array holder built on ArrValue; the key-only constructor allocates one null slot.
 */
package com.norletix.audioedit;

final class ValueO extends Value.ArrValue<Object> {
    public ValueO(String key) {
        this(key, 1);
    }

    public ValueO(String key, int size) {
        this(key, new Object[size]);
    }

    public ValueO(String key, Object[] values) {
        super(key, values);
    }
}
