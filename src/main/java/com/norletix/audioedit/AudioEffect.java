/*
 * Effect whose track, clip and effect IDs are passed, in that order, to the inherited
 * attachNativeId.
 */
package com.norletix.audioedit;

class AudioEffect extends KeyValue {
    public final AudioEffectID id;

    public AudioEffect(AudioEffectID id) {
        this.id = id;
        super.attachNativeId(id.trackId, id.clipId, id.effectId);
    }
}
