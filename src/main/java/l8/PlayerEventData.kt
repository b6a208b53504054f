package l8

/* Shrunk ExoPlayer 2 name under another spelling: CueGroup, the cues a listener's onCues event carries. */
typealias PlayerEventData = com.google.android.exoplayer2.text.CueGroup
