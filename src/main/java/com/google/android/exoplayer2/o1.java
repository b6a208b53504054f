package com.google.android.exoplayer2;

/**
 * Shrunk ExoPlayer 2 names under their second spelling: o1 = Player, o1.b = Player.Listener, the same listener as
 * {@link o1_2.b_2} (j = onCues).
 */
public interface o1 {
    interface b extends o1_2.b_2 {
    }
}
