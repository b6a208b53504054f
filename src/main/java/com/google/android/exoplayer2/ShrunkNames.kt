package com.google.android.exoplayer2

/* Shrunk ExoPlayer 2 names the decompiled code imports, as their real classes. */
typealias e2_2 = Tracks
typealias m_2 = DeviceInfo
typealias n1_2 = PlaybackParameters
typealias w0 = MediaItem
typealias x0_2 = MediaMetadata
