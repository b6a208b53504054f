/*
 * Declares the static native entry points of an audio-editing engine; each method except
 * nGenerateEffectId takes a long handle ptr as its first argument and passes it to the native
 * side. Values are addressed by a targetType, targetId, targetSubId and key tuple. The typed
 * setters take the same array types that ValueI, ValueL, ValueF, ValueD and ValueS hold. The class
 * keeps no state of its own.
 */
package com.norletix.audioedit;

final class Native {
    public Native() {}

    public static native void nSetProxy(long ptr, Object proxy);

    /**
     * The only binding without a handle, so it can be called before any engine pointer exists.
     */
    public static native int nGenerateEffectId(int effectType, int version);

    public static native boolean nIsBuildInEffect(long ptr, int effectId);

    public static native void nLoadProject(long ptr, String json);

    public static native void nLoadProjectFile(long ptr, String path);

    /**
     * The setters share one addressing tuple and differ only in the array element type sent to the
     * native side.
     */
    public static native void nSetValueInt(long ptr, int targetType, int targetId, int targetSubId, String key, int[] value);

    public static native void nSetValueLong(long ptr, int targetType, int targetId, int targetSubId, String key, long[] value);

    public static native void nSetValueFloat(long ptr, int targetType, int targetId, int targetSubId, String key, float[] value);

    public static native void nSetValueDouble(long ptr, int targetType, int targetId, int targetSubId, String key, double[] value);

    public static native void nSetValueStr(long ptr, int targetType, int targetId, int targetSubId, String key, String[] value);

    /**
     * Unlike the setters, the destination is an untyped Object plus a copy flag; how the object is
     * filled and what copy selects are decided natively.
     */
    public static native void nGetValue(long ptr, int targetType, int targetId, int targetSubId, String key, Object value, boolean copy);

    /**
     * This overload adds one double, and the next one also adds a contextId string; both are
     * passed through unchanged.
     */
    public static native void nGetValueWithExtraParam(long ptr, int targetType, int targetId, int targetSubId, String key, Object value, boolean copy, double extraParam);

    public static native void nGetValueWithExtraParams(long ptr, int targetType, int targetId, int targetSubId, String key, Object value, boolean copy, double extraParam, String contextId);

    /**
     * Three ways to place a clip on a track: explicit timeline position, appended after existing
     * clips, or at an insertion point.
     */
    public static native int nAddClip(long ptr, int trackId, String filePath, double start, double end, double clipStart);

    public static native int nAppendClip(long ptr, int trackId, String filePath, double start, double end);

    public static native int nInsertClip(long ptr, int trackId, String filePath, double start, double end, int insertPoint);


    public static native int nInsertTrack(long ptr, int trackIndex);

    public static native int nAppendTrack(long ptr);

    /**
     * The four move variants address the source clip by id or by index within its track, and the
     * destination by index or by time.
     */
    public static native void nMoveClipIdToIndex(long ptr, int srcTrackId, int srcClipId, int targetIndex);

    public static native void nMoveClipIndexToIndex(long ptr, int srcTrackId, int srcClipIndex, int targetIndex);

    public static native void nMoveClipIdToTime(long ptr, int srcTrackId, int srcClipId, double targetTime);

    public static native void nMoveClipIndexToTime(long ptr, int srcTrackId, int srcClipIndex, double targetTime);


    public static native void nMoveTrackIndexToIndex(long ptr, int srcTrackIndex, int targetIndex);

    public static native void nMoveTrackIdToIndex(long ptr, int srcTrackId, int targetIndex);

    /**
     * Clip removal by id, by index or by a start and end time; canRemoveLayout is passed through
     * to the native side as given.
     */
    public static native void nRemoveClipId(long ptr, int srcTrackId, int srcClipId, boolean canRemoveLayout);

    public static native void nRemoveClipIndex(long ptr, int srcTrackId, int srcClipIndex, boolean canRemoveLayout);

    public static native void nRemoveClipRange(long ptr, int srcTrackId, double startTime, double endTime, boolean canRemoveLayout);

    public static native void nRemoveTrackId(long ptr, int trackId);

    public static native void nRemoveTrackIndex(long ptr, int trackIndex);

    public static native int nAddEffect(long ptr, int trackId, int targetId, int targetType, int effectType, long effectId);

    public static native void nRemoveEffect(long ptr, int trackId, int targetId, int effectId);

    /**
     * One export returns the project as a string; the other writes it to a path and reports
     * success as a boolean.
     */
    public static native String nExportProject(long ptr);

    public static native boolean nExportProjectToFile(long ptr, String path);
}
