/*
 * Holds double values under a key, with the same index-based accessors as the other typed holders.
 * The key-only constructor allocates one zeroed slot, so getValue() and setValue(v) work at once.
 */
package com.norletix.audioedit;

final class ValueD extends Value {
    final int length;
    final double[] value;


    public ValueD(String key) {
        this(key, 1);
    }

    public ValueD(String key, int size) {
        this(key, new double[size]);
    }

    /**
     * Stores the given array rather than a copy.
     */
    public ValueD(String key, double[] value) {
        super(key);
        this.value = value;
        this.length = value.length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public double[] getValues() {
        return value;
    }

    public double getValue(int index) {
        return value[index];
    }

    public double getValue() {
        return getValue(0);
    }

    public void setValue(int index, double v) {
        value[index] = v;
    }

    public void setValue(double v) {
        setValue(0, v);
    }

    /**
     * Only the upper bound is checked: with length 1, index 1 returns defV, while a negative index
     * throws.
     */
    public double getOptValue(int index, double defV) {
        return index < length ? value[index] : defV;
    }

    public double getOptValue(double defV) {
        return getOptValue(0, defV);
    }
}
