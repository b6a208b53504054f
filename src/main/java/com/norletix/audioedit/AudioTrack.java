/*
 * AudioTrack wraps one track of a native editing session, named by its track id and a NativeHolder
 * that it shares with the clips it creates. Clip edits call Native entry points with the handle
 * value and track id, then wrap the returned clip id in a new AudioClip that gets the same holder.
 * Queries use KeyValue's keyed lookup with the NativeId set in the constructor, and clip ids that
 * come back are rebuilt as AudioClip objects. Every call reads mNativeHandle.value at call time,
 * so the holder attached by the caller decides which native session is used.
 */
package com.norletix.audioedit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import j$.util.Objects;

public class AudioTrack extends KeyValue {
    private static final String TAG = "AudioTrack";

    /**
     * Serves both as the equality key and as the track id passed to every Native call.
     */
    public final AudioTrackID id;

    public AudioTrack(@NonNull AudioTrackID id) {
        this.id = id;
        // Points keyed lookups at this track; the clip and effect parts of the NativeId keep their
        // -100 default.
        attachNativeId(id.trackId);
    }

    public AudioClip addClip(@NonNull String path, long durationUs, long in, long out) {
        AudioClip clip = null;
        // durationUs is passed as the time for SPACE_BEHIND_TIME. The result is truncated to long,
        // so a value of 0.4 counts as 0, and 0 returns null without adding a clip.
        if (getSpaceDurationUs(durationUs) == 0) {
            return clip;
        }
        // Argument order here is in, out, duration, which differs from nInsertClip's duration, in,
        // index.
        int clipId = Native.nAddClip(mNativeHandle.value, this.id.trackId, path, in, out, durationUs);
        AudioClipID audioClipID = new AudioClipID(clipId, this.id.trackId);
        clip = new AudioClip(audioClipID);
        // The clip gets the same holder object, not a copy, so it follows any later change to the
        // handle value.
        clip.attachNativeHandle(mNativeHandle);
        return clip;
    }

    /**
     * Unlike addClip, this method asks for no space check before calling the native side.
     */
    public AudioClip appendClip(@NonNull String path, long in, long out) {
        int clipId = Native.nAppendClip(mNativeHandle.value, this.id.trackId, path, in, out);
        AudioClipID audioClipID = new AudioClipID(clipId, this.id.trackId);
        AudioClip clip = new AudioClip(audioClipID);
        clip.attachNativeHandle(mNativeHandle);
        return clip;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AudioTrack that = (AudioTrack) o;
        // Only the id is compared, so two wrappers with the same track id are equal even if they
        // hold different handles.
        return Objects.equals(id, that.id);
    }

    public AudioClip getClipAtIndex(int clipIndex) {
        // The clip index is sent as the timestamp parameter of the keyed lookup.
        ValueO valueO = getObjectValue(Key.CLIP_ID, clipIndex);
        return transformValueToClip(valueO);
    }

    public AudioClip getClipAtTime(long timeUs) {
        ValueO valueO = getObjectValue(Key.CLIP_ID_AT_TIME, timeUs);
        return transformValueToClip(valueO);
    }

    public int getClipCount() {
        ValueI valueI = getIntValue(Key.CLIP_COUNT);
        // 0 is the fallback count.
        return valueI.getOptValue(0);
    }

    public long getDurationUs() {
        ValueD valueD = getDoubleValue(Key.DURATION);
        // The duration comes back as a double and is truncated toward zero, so 1500.9 gives 1500.
        return (long) valueD.getOptValue(0);
    }

    public int getIndex() {
        ValueI valueI = getIntValue(Key.INDEX);
        // -1 is the fallback index.
        return valueI.getOptValue(-1);
    }

    /**
     * moveClipToTime calls this with a long time that is widened to double.
     */
    public long getMoveClipSpaceAtTime(double toTimeUs) {
        ValueD valueD = getDoubleValue(Key.MOVE_CLIP_SPACE_AT_TIME, toTimeUs);
        return (long) valueD.getOptValue(0);
    }

    public long getSpaceDurationUs(double timeUs) {
        ValueD valueD = getDoubleValue(Key.SPACE_BEHIND_TIME, timeUs);
        return (long) valueD.getOptValue(0);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public AudioClip insertClip(String path, int clipIndex, long durationUs, long in) {
        // The native argument order is durationUs, in, clipIndex, which differs from the Java
        // parameter order.
        int clipId = Native.nInsertClip(mNativeHandle.value, this.id.trackId, path, durationUs, in, clipIndex);
        AudioClipID audioClipID = new AudioClipID(clipId, this.id.trackId);
        AudioClip clip = new AudioClip(audioClipID);
        clip.attachNativeHandle(mNativeHandle);
        return clip;
    }

    public void moveClipToIndex(AudioClip audioClip, int clipIndex) {
        audioClip.moveToIndex(clipIndex);
    }

    public boolean moveClipToTime(AudioClip audioClip, long timeUs) {
        // A zero space result returns false and sends no move to the native side. Otherwise the
        // clip is moved by its clip id.
        if (getMoveClipSpaceAtTime(timeUs) == 0) {
            return false;
        }
        Native.nMoveClipIdToTime(mNativeHandle.value, this.id.trackId, audioClip.id.clipId, timeUs);
        return true;
    }

    public void remove() {
        Native.nRemoveTrackId(mNativeHandle.value, this.id.trackId);
    }


    public void removeClip(AudioClip audioClip, boolean addFiller) {
        audioClip.remove(addFiller);
    }

    public void splitClip(int clipIndex, long frameOffset) {
        // The split is packed as one two-element ValueD: slot 0 holds the clip index and slot 1
        // holds the frame offset, both stored as doubles.
        ValueD splitClip = new ValueD(Key.CLIP_SPLIT, 2);
        splitClip.setValue(0, clipIndex);
        splitClip.setValue(1, frameOffset);
        // The value is written through KeyValue's setter under this track's NativeId.
        setDoubleValue(splitClip);
    }

    public void moveClipToIndex(int fromIndex, int toIndex) {
        Native.nMoveClipIndexToIndex(mNativeHandle.value, this.id.trackId, fromIndex, toIndex);
    }


    public void removeClip(int clipIndex, boolean addFiller) {
        Native.nRemoveClipIndex(mNativeHandle.value, this.id.trackId, clipIndex, addFiller);
    }


    public boolean moveClipToTime(int clipIndex, long timeUs) {
        // This uses the same space gate as the clip-object overload, but the move is sent by
        // index.
        if (getMoveClipSpaceAtTime(timeUs) == 0) {
            return false;
        }
        Native.nMoveClipIndexToTime(mNativeHandle.value, this.id.trackId, clipIndex, timeUs);
        return true;
    }

    private AudioClip transformValueToClip(ValueO valueO) {
        AudioClip audioClip = null;
        // null is the fallback, so a missing id yields a null clip. A non-null value that is not
        // an AudioClipID throws ClassCastException.
        AudioClipID audioClipId = (AudioClipID) valueO.getOptValue(null);
        if (audioClipId != null) {
            // Each call builds a new AudioClip, so repeated lookups return distinct objects that
            // share one holder.
            audioClip = new AudioClip(audioClipId);
            audioClip.attachNativeHandle(mNativeHandle);
        }
        return audioClip;
    }
}
