/*
 * Gives every typed holder a key string, and ArrValue adds array accessors over a generic array
 * for the object holders ValueO and ValueS. The primitive holders repeat the same accessors in
 * their own files because Java generics cannot take primitive element types.
 */
package com.norletix.audioedit;

class Value {
    final String key;

    public Value(String key) {
        this.key = key;
    }

    public static class ArrValue<V> extends Value {
        /**
         * Captured once at construction; because the array field is final, it always matches the
         * stored array.
         */
        final int length;
        protected final V[] value;

        /**
         * Keeps the caller's array itself, so writes through setValue are visible to the caller; a
         * null array throws NullPointerException when its length is read.
         */
        public ArrValue(String key, V[] values) {
            super(key);
            this.value = values;
            this.length = values.length;
        }

        public boolean isEmpty() {
            return length == 0;
        }

        public V[] getValues() {
            return value;
        }

        public V getValue(int index) {
            return value[index];
        }

        /**
         * Index 0, so on an empty holder this throws ArrayIndexOutOfBoundsException.
         */
        public V getValue() {
            return getValue(0);
        }

        public void setValue(int index, V v) {
            value[index] = v;
        }

        public void setValue(V v) {
            setValue(0, v);
        }

        /**
         * Only the upper bound is checked: with length 2, index 3 returns defV, but index -1 still
         * throws.
         */
        public V getOptValue(int index, V defV) {
            return index < length ? value[index] : defV;
        }

        public V getOptValue(V defV) {
            return getOptValue(0, defV);
        }
    }
}
