/*
 * AudioTrackID is an immutable value wrapper for a native track id. Equality and hash depend only
 * on that int.
 */
package com.norletix.audioedit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import j$.util.Objects;

public final class AudioTrackID {
    public final int trackId;

    public AudioTrackID(int trackId) {
        this.trackId = trackId;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // The class is compared exactly rather than with instanceof.
        if (o == null || AudioTrackID.class != o.getClass()) return false;
        AudioTrackID that = (AudioTrackID) o;
        return trackId == that.trackId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(trackId);
    }

    @NonNull
    @Override
    public String toString() {
        // Track id 5 renders as AudioTrackID{, id=5}.
        return "AudioTrackID{" +
                ", id=" + trackId +
                '}';
    }
}
