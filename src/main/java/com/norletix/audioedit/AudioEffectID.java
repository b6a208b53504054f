/*
 * Identifies an effect by its effect, clip and track IDs, but equality and hashing use only
 * effectId. Two IDs that differ only in clip or track are therefore equal and collide as map keys.
 * toString also prints only effectId.
 */
package com.norletix.audioedit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import j$.util.Objects;

class AudioEffectID {
    public final int effectId;
    public final int clipId;
    public final int trackId;

    public AudioEffectID(int effectId, int clipId, int trackId) {
        this.effectId = effectId;
        this.clipId = clipId;
        this.trackId = trackId;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AudioEffectID id = (AudioEffectID) o;
        return effectId == id.effectId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(effectId);
    }

    @NonNull
    @Override
    public String toString() {
        return "AudioEffectID{" +
                ", id=" + effectId +
                '}';
    }
}
