package app.progress

import com.google.android.exoplayer2.ExoPlaybackException
import dev.android.player.framework.data.model.Song

/** The preview player's callbacks to the screen that shows it. */
interface PlaybackController {
    interface Listener {
        fun onPlayerError(error: ExoPlaybackException)

        fun onIsPlayingChanged(isPlaying: Boolean, song: Song)

        fun onRepeatModeListenerAdded()
    }
}
