package y8

/* Shrunk ExoPlayer 2 name: VideoSize. */
typealias q_2 = com.google.android.exoplayer2.video.VideoSize
