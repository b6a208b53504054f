/*
 * Immutable pair of a clip id and a track id that identifies a clip. equals and hashCode both use
 * the two ints, so instances work as map keys, and AudioClip equality compares these.
 */
package com.norletix.audioedit;

import j$.util.Objects;

public final class AudioClipID
{
  public final int clipId;
  public final int trackId;

  public AudioClipID(int clipId, int trackId) {
    this.clipId = clipId;
    this.trackId = trackId;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if ((obj == null) || (obj.getClass() != AudioClipID.class))
      return false;
    AudioClipID other = (AudioClipID) obj;
    return clipId == other.clipId && trackId == other.trackId;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(new Object[] { Integer.valueOf(clipId), Integer.valueOf(trackId) });
  }

  @Override
  public String toString()
  {
    return "AudioClipID{, id=" + clipId + ", trackId=" + trackId + '}';
  }
}
