/*
 * Key holds string keys sent as-is to the native keyed get and set calls. AudioTrack uses
 * CLIP_COUNT, SPACE_BEHIND_TIME, MOVE_CLIP_SPACE_AT_TIME, DURATION, INDEX, CLIP_ID,
 * CLIP_ID_AT_TIME and CLIP_SPLIT.
 */
package com.norletix.audioedit;

final class Key {

    static final String CLIP_COUNT = "clipCount";
    static final String TRACK_ID = "aTrackId";
    /**
     * AudioTrack reads this with a time as the extra parameter.
     */
    static final String SPACE_BEHIND_TIME = "spaceBehindTime";

    static final String MOVE_CLIP_SPACE_AT_TIME = "moveClipSpaceAtTime";

    static final String DURATION = "duration";

    static final String CLIP_SOURCE = "clipSource";
    static final String CLIP_SOURCE_DURATION = "clipSourceDuration";
    static final String INDEX = "index";
    static final String CLIP_ID ="clipId";
    /**
     * The time argument travels as the lookup timestamp.
     */
    static final String CLIP_ID_AT_TIME = "clipIdAtTime";
    static final String TIME_RANGE = "timeRange";
    static final String LIFE_TIME = "lifeTime";
    static final String CLIP_TRIM_IN = "clipTrimIn";
    static final String CLIP_TRIM_OUT = "clipTrimOut";
    static final String CLIP_TRIM_INOUT = "clipTrimInOut";
    static final String CLIP_TRIM_OFFSET = "clipTrimOffset";
    /**
     * AudioTrack.splitClip writes this as a two-element double value: clip index, then frame
     * offset.
     */
    static final String CLIP_SPLIT = "clipSplit";
    static final String EFFECT_VOLUME = "volume";
    static final String EFFECT_FADE_DURATION = "fadeDuration";

    static final String CURRENT_TIME = "currentTime";

    public Key() {
    }
}
