/*
 * Holds long values under a key, with indexed and single-slot accessors like the other typed
 * holders. Without a size, one zeroed slot is allocated, so slot 0 is always present in that case.
 */
package com.norletix.audioedit;

final class ValueL extends Value {
    final int length;
    final long[] value;


    public ValueL(String key) {
        this(key, 1);
    }

    public ValueL(String key, int size) {
        this(key, new long[size]);
    }

    /**
     * Shares the array passed in; its length is fixed from here on.
     */
    public ValueL(String key, long[] value) {
        super(key);
        this.value = value;
        this.length = value.length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public long[] getValues() {
        return value;
    }

    public long getValue(int index) {
        return value[index];
    }

    public long getValue() {
        return getValue(0);
    }

    public void setValue(int index, long v) {
        value[index] = v;
    }

    public void setValue(long v) {
        setValue(0, v);
    }

    /**
     * With length 1, index 0 returns the stored value and index 5 returns defV.
     */
    public long getOptValue(int index, long defV) {
        return index < length ? value[index] : defV;
    }

    public long getOptValue(long defV) {
        return getOptValue(0, defV);
    }
}
