/*
 * KeyValue is the base for objects that read and write keyed values of a native session. Each
 * object carries a NativeId (track, clip, effect) and a NativeHolder with the session handle.
 * Getters send the key, plus an optional timestamp and config, to Native, and collect the answer
 * through a ValueReceiver that the native side calls back. The typed getters replace a missing
 * answer with an empty typed Value, so they never return null. setValue picks the native setter
 * from the Value's runtime type.
 */
package com.norletix.audioedit;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class KeyValue {
    static final int ID_CHAIN_CLIP_EFFECT = 3;
    static final int ID_EFFECT_FADE_IN = 14;
    static final int ID_EFFECT_FADE_OUT = 15;
    static final int ID_EFFECT_VOLUME = 13;
    static final int ID_TRACK_COMPOSITION = -1;

    /**
     * The field is final but mutated in place by attachNativeId; any part left unset stays at
     * -100.
     */
    protected final NativeId mNativeId = new NativeId();
    /**
     * attachNativeHandle replaces this holder object rather than copying its value, so many
     * objects can share one handle.
     */
    protected NativeHolder mNativeHandle = new NativeHolder();

    public KeyValue() {
    }

    public void attachNativeHandle(@NonNull NativeHolder nativeHandle) {
        this.mNativeHandle = nativeHandle;
    }

    /**
     * This overload chains to the three-part form, filling the missing ids with -100.
     */
    public final void attachNativeId(int trackId) {
        attachNativeId(trackId, -100);
    }

    public final void attachNativeId(int trackId, int clipId) {
        attachNativeId(trackId, clipId, -100);
    }

    public final void attachNativeId(int trackId, int clipId, int effectId) {
        mNativeId.trackId = trackId;
        mNativeId.clipId = clipId;
        mNativeId.effectId = effectId;
    }

    @NonNull
    public ValueD checkDoubleValue(String key, @Nullable Value value) {
        // A null result becomes an empty ValueD for the same key, so callers can always read it
        // with a fallback. A non-null Value of another type throws ClassCastException.
        return value == null ? new ValueD(key, 0) : (ValueD) value;
    }

    @NonNull
    public ValueF checkFloatValue(String key, @Nullable Value value) {
        return value == null ? new ValueF(key, 0) : (ValueF) value;
    }

    @NonNull
    public ValueI checkIntValue(String key, @Nullable Value value) {
        return value == null ? new ValueI(key, 0) : (ValueI) value;
    }

    @NonNull
    public ValueL checkLongValue(String key, @Nullable Value value) {
        return value == null ? new ValueL(key, 0) : (ValueL) value;
    }

    @NonNull
    public ValueO checkObjectValue(String key, @Nullable Value value) {
        // For ValueO, this empty fallback is what lets AudioTrack turn a missing clip id into a
        // null clip.
        return value == null ? new ValueO(key, 0) : (ValueO) value;
    }

    @NonNull
    public ValueS checkStringValue(String key, @Nullable Value value) {
        return value == null ? new ValueS(key, 0) : (ValueS) value;
    }

    @NonNull
    public final ValueD getDoubleValue(String key) {
        // These getters take no timestamp and go through getValue, which uses this object's own
        // NativeId.
        return checkDoubleValue(key, getValue(key));
    }

    @NonNull
    public final ValueF getFloatValue(String key) {
        return checkFloatValue(key, getValue(key));
    }

    @NonNull
    public final ValueI getIntValue(String key) {
        return checkIntValue(key, getValue(key));
    }

    @NonNull
    public final ValueL getLongValue(String key) {
        return checkLongValue(key, getValue(key));
    }

    @NonNull
    public final ValueO getObjectValue(String key) {
        return checkObjectValue(key, getValue(key));
    }

    @NonNull
    public final ValueS getStringValue(String key) {
        return checkStringValue(key, getValue(key));
    }

    @NonNull
    public final ValueD getDoubleValue(String key, double timeStamp) {
        // The timestamp overloads send one extra double. AudioTrack uses it for clip indexes and
        // times, not only timestamps.
        return checkDoubleValue(key, getValueSync(mNativeId, key, timeStamp));
    }

    @NonNull
    public final ValueF getFloatValue(String key, double timeStamp) {
        return checkFloatValue(key, getValueSync(mNativeId, key, timeStamp));
    }

    @NonNull
    public final ValueI getIntValue(String key, double timeStamp) {
        return checkIntValue(key, getValueSync(mNativeId, key, timeStamp));
    }

    @NonNull
    public final ValueL getLongValue(String key, double timeStamp) {
        return checkLongValue(key, getValueSync(mNativeId, key, timeStamp));
    }

    @NonNull
    public final ValueO getObjectValue(String key, double timeStamp) {
        return checkObjectValue(key, getValueSync(mNativeId, key, timeStamp));
    }

    @NonNull
    public final ValueS getStringValue(String key, double timeStamp) {
        return checkStringValue(key, getValueSync(mNativeId, key, timeStamp));
    }

    @NonNull
    public final ValueD getDoubleValue(String key, double timeStamp, String config) {
        // The config overloads add a string parameter alongside the timestamp.
        return checkDoubleValue(key, getValueSync(mNativeId, key, timeStamp, config));
    }

    @NonNull
    public final ValueI getIntValue(String key, double timeStamp, String config) {
        return checkIntValue(key, getValueSync(mNativeId, key, timeStamp, config));
    }

    @NonNull
    public final ValueS getStringValue(String key, double timeStamp, String config) {
        return checkStringValue(key, getValueSync(mNativeId, key, timeStamp, config));
    }

    @Nullable
    public final Value getValue(String key) {
        return getValueSync(mNativeId, key);
    }

    @Nullable
    public Value getValueSync(NativeId nativeId, String key) {
        final long handle = mNativeHandle.value;
        // A fresh receiver is made per call and read right after the native call returns. The
        // result is therefore whatever onValue stored before the return, or null if it was never
        // called.
        final ValueReceiver receiver = new ValueReceiver();
        Native.nGetValue(handle, nativeId.trackId, nativeId.clipId, nativeId.effectId, key, receiver, true);
        return receiver.value;
    }

    @Nullable
    public Value getValueSync(NativeId nativeId, String key, double timeStamp) {
        final long handle = mNativeHandle.value;
        final ValueReceiver receiver = new ValueReceiver();
        // This call is the same as the keyless-timestamp form plus the extra timestamp argument.
        Native.nGetValueWithExtraParam(handle, nativeId.trackId, nativeId.clipId, nativeId.effectId, key, receiver, true, timeStamp);
        return receiver.value;
    }

    @Nullable
    public Value getValueSync(NativeId nativeId, String key, double timeStamp, String config) {
        final long handle = mNativeHandle.value;
        final ValueReceiver receiver = new ValueReceiver();
        // This call adds both the timestamp and the config string.
        Native.nGetValueWithExtraParams(handle, nativeId.trackId, nativeId.clipId, nativeId.effectId, key, receiver, true, timeStamp, config);
        return receiver.value;
    }

    public final void setDoubleValue(ValueD valueD) {
        setValue(mNativeId, valueD);
    }

    public final void setFloatValue(ValueF valueF) {
        setValue(mNativeId, valueF);
    }

    public final void setIntValue(ValueI valueI) {
        setValue(mNativeId, valueI);
    }

    public final void setLongValue(ValueL valueL) {
        setValue(mNativeId, valueL);
    }

    public final void setStringValue(ValueS valueS) {
        setValue(mNativeId, valueS);
    }

    public final void setValue(Value value) {
        setValue(mNativeId, value);
    }

    // ValueO 不会被写入
    public void setValue(NativeId nativeId, Value value) {
        // The instanceof chain has no branch for ValueO or null, so those reach no native setter.
        final long handle = mNativeHandle.value;
        if (value instanceof ValueI) {
            final ValueI valueI = (ValueI) value;
            Native.nSetValueInt(handle, nativeId.trackId, nativeId.clipId, nativeId.effectId, valueI.key, valueI.getValues());
        } else if (value instanceof ValueL) {
            final ValueL valueL = (ValueL) value;
            Native.nSetValueLong(handle, nativeId.trackId, nativeId.clipId, nativeId.effectId, valueL.key, valueL.getValues());
        } else if (value instanceof ValueF) {
            final ValueF valueF = (ValueF) value;
            Native.nSetValueFloat(handle, nativeId.trackId, nativeId.clipId, nativeId.effectId, valueF.key, valueF.getValues());
        } else if (value instanceof ValueD) {
            final ValueD valueD = (ValueD) value;
            Native.nSetValueDouble(handle, nativeId.trackId, nativeId.clipId, nativeId.effectId, valueD.key, valueD.getValues());
        } else if (value instanceof ValueS) {
            final ValueS valueS = (ValueS) value;
            Native.nSetValueStr(handle, nativeId.trackId, nativeId.clipId, nativeId.effectId, valueS.key, valueS.getValues());
        }
    }

    public static class NativeHolder {
        /**
         * The value is read at each call, so changing it redirects every object that shares this
         * holder.
         */
        long value;
    }

    public static class NativeId {
        /**
         * -100 is the default for each part until attachNativeId sets it.
         */
        int trackId = -100, clipId = -100, effectId = -100;

        public NativeId() {
        }
    }

    public static class ValueReceiver {
        Value value;

        // 由 native 层按名称回调
        @Keep
        private void onValue(Object value) {
            // The cast throws ClassCastException if the native side passes an object that is not a
            // Value.
            this.value = (Value) value;
        }

        /**
         * The constructor is private, so only KeyValue creates receivers.
         */
        private ValueReceiver() {
        }
    }
}
