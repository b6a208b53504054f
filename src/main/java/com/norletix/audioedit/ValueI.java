/*
 * Holds int values under a key, with single-slot and indexed accessors as in the other typed
 * holders. A key-only instance has one slot, initially 0, used by the no-index getValue and
 * setValue methods.
 */
package com.norletix.audioedit;

final class ValueI extends Value {
    final int length;
    final int[] value;


    public ValueI(String key) {
        this(key, 1);
    }

    public ValueI(String key, int size) {
        this(key, new int[size]);
    }

    /**
     * Keeps a reference to the given array and records its length once.
     */
    public ValueI(String key, int[] value) {
        super(key);
        this.value = value;
        this.length = value.length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public int[] getValues() {
        return value;
    }

    public int getValue(int index) {
        return value[index];
    }

    public int getValue() {
        return getValue(0);
    }

    public void setValue(int index, int v) {
        value[index] = v;
    }

    public void setValue(int v) {
        setValue(0, v);
    }

    /**
     * An index at or past length returns defV; only the upper bound is checked.
     */
    public int getOptValue(int index, int defV) {
        return index < length ? value[index] : defV;
    }

    public int getOptValue(int defV) {
        return getOptValue(0, defV);
    }
}
