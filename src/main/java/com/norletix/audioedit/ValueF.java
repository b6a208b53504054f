/*
 * Holds float values under a key, using the same accessor pattern as ValueD. The key-only
 * constructor allocates a single zero slot, which is what the no-index getValue and setValue
 * methods work on.
 */
package com.norletix.audioedit;

final class ValueF extends Value {
    final int length;
    final float[] value;


    public ValueF(String key) {
        this(key, 1);
    }

    public ValueF(String key, int size) {
        this(key, new float[size]);
    }

    /**
     * The caller's array is shared, so changes are visible on both sides.
     */
    public ValueF(String key, float[] value) {
        super(key);
        this.value = value;
        this.length = value.length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public float[] getValues() {
        return value;
    }

    public float getValue(int index) {
        return value[index];
    }

    public float getValue() {
        return getValue(0);
    }

    public void setValue(int index, float v) {
        value[index] = v;
    }

    public void setValue(float v) {
        setValue(0, v);
    }

    /**
     * Length 0 returns defV for index 0; negative indexes are not checked and throw.
     */
    public float getOptValue(int index, float defV) {
        return index < length ? value[index] : defV;
    }

    public float getOptValue(float defV) {
        return getOptValue(0, defV);
    }
}
