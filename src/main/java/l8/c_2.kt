package l8

/* Shrunk ExoPlayer 2 name: CueGroup. */
typealias c_2 = com.google.android.exoplayer2.text.CueGroup
