/*
 * Java view of one clip in a native audio timeline, addressed by its track and clip ids. The
 * constructor registers the ids and builds three AudioEffect objects for volume, fade-in and
 * fade-out on the same clip, and attachNativeHandle hands the clip's native handle down to them.
 * Getters read named KeyValue entries with fallback defaults and truncate doubles to whole
 * microseconds, while setters pack values into ValueD, ValueS or ValueF slot arrays and write them
 * back.
 */
package com.norletix.audioedit;

import j$.util.Objects;

public final class AudioClip
  extends KeyValue
{
  private static final String TAG = "AudioClip";
  public final AudioClipID id;
  private final AudioEffect mEffectVolume;
  private final AudioEffect mEffectFadeIn;
  private final AudioEffect mEffectFadeOut;
  
  public AudioClip(AudioClipID audioClipId) {
    // KeyValue takes the track id first, while the AudioClipID constructor takes the clip id
    // first.
    attachNativeId(audioClipId.trackId, audioClipId.clipId);
    id = audioClipId;
    // Each effect id comes from the native generator, and every AudioEffectID lists the effect id,
    // then the clip id, then the track id.
    int i = Native.nGenerateEffectId(3, 13);
    mEffectVolume = new AudioEffect(new AudioEffectID(i, mNativeId.clipId, mNativeId.trackId));
    i = Native.nGenerateEffectId(3, 14);
    mEffectFadeIn = new AudioEffect(new AudioEffectID(i, mNativeId.clipId, mNativeId.trackId));
    i = Native.nGenerateEffectId(3, 15);
    mEffectFadeOut = new AudioEffect(new AudioEffectID(i, mNativeId.clipId, mNativeId.trackId));
  }
  
  @Override
  public void attachNativeHandle(KeyValue.NativeHolder holder) {
    super.attachNativeHandle(holder);
    // Forwarding the same handle keeps the volume and fade effects bound to the handle this clip
    // uses.
    mEffectVolume.attachNativeHandle(mNativeHandle);
    mEffectFadeIn.attachNativeHandle(mNativeHandle);
    mEffectFadeOut.attachNativeHandle(mNativeHandle);
  }
  
  @Override
  public boolean equals(Object obj) {
    // Equality rests on the id alone and requires the exact AudioClip class, which stays
    // consistent with hashCode hashing only the id.
    if (this == obj) {
      return true;
    } else if ((obj != null)&&(obj.getClass() == AudioClip.class))
    {
      return Objects.equals(id, ((AudioClip) obj).id);
    } else {
      return false;
    }
  }

  public long getFadeInDurationUs() {
    // Reads slot 0 of the fade effect's fadeDuration, defaulting to 0; the cast drops any
    // fraction, so 1500.9 becomes 1500.
    return (long)mEffectFadeIn.getDoubleValue("fadeDuration").getOptValue(0.0D);
  }

  public long getFadeOutDurationUs() {
    return (long)mEffectFadeOut.getDoubleValue("fadeDuration").getOptValue(0.0D);
  }

  public long getInPointUs()
  {
    // lifeTime holds the in point at slot 0 and the out point at slot 1, and both default to 0.
    return (long)getDoubleValue("lifeTime").getOptValue(0, 0.0D);
  }

  public int getIndex()
  {
    // Returns -1 when no index value is present.
    return getIntValue("index").getOptValue(-1);
  }

  public long getOutPointUs()
  {
    return (long)getDoubleValue("lifeTime").getOptValue(1, 0.0D);
  }

  public String getSource()
  {
    return getStringValue("clipSource").getOptValue(0, "");
  }

  public long getSourceDurationUs()
  {
    return (long)getDoubleValue("clipSourceDuration").getOptValue(0, 0.0D);
  }

  public long getTrimInUs()
  {
    // clipTrimInOut keeps trim-in at slot 0 and trim-out at slot 1, the same layout that
    // setTrimInOut writes.
    return (long)getDoubleValue("clipTrimInOut").getOptValue(0, 0.0D);
  }

  public long getTrimOutUs()
  {
    return (long)getDoubleValue("clipTrimInOut").getOptValue(1, 0.0D);
  }

  public float getVolume()
  {
    return mEffectVolume.getFloatValue("volume").getOptValue(1.0F);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(id);
  }

  public void moveToIndex(int index) {
    Native.nMoveClipIdToIndex(mNativeHandle.value, id.trackId, id.clipId, index);
  }

  public void remove(boolean flag) {
    Native.nRemoveClipId(mNativeHandle.value, id.trackId, id.clipId, flag);
  }

  public void setFadeInDurationUs(long durationUs) {
    ValueD value = new ValueD("fadeDuration", 3);
    value.setValue(0, durationUs);
    mEffectFadeIn.setValue(value);
  }

  public void setFadeOutDurationUs(long durationUs) {
    ValueD value = new ValueD("fadeDuration", 3);
    value.setValue(0, durationUs);
    mEffectFadeOut.setValue(value);
  }




  public void setSource(String source) {
    ValueS value = new ValueS("clipSource", 1);
    value.setValue(0, source);
    setStringValue(value);
  }

  public void setTrimIn(long trimInUs, boolean flag)
  {
    ValueD value = new ValueD("clipTrimIn", 2);
    value.setValue(0, trimInUs);
    // The boolean travels as a double in slot 1, with 1.0 for true and 0.0 for false.
    value.setValue(1, flag ? 1.0D : 0.0D);
    setDoubleValue(value);
  }

  public void setTrimInOut(long trimInUs, long trimOutUs, boolean flag)
  {
    ValueD value = new ValueD("clipTrimInOut", 3);
    value.setValue(0, trimInUs);
    value.setValue(1, trimOutUs);
    value.setValue(2, flag ? 1.0D : 0.0D);
    setDoubleValue(value);
  }

  public void setTrimOut(long trimOutUs, boolean flag)
  {
    ValueD value = new ValueD("clipTrimOut", 2);
    value.setValue(0, trimOutUs);
    value.setValue(1, flag ? 1.0D : 0.0D);
    setDoubleValue(value);
  }

  // The same volume is applied to both channels
  public void setVolume(float volume) {
    ValueF value = new ValueF("volume", 2);
    value.setValue(0, volume);
    value.setValue(1, volume);
    mEffectVolume.setValue(value);
  }


}
