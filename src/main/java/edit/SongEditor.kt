package edit

import dev.android.player.framework.data.model.Song

object SongEditor {
    /** Told when the song dialog closes: whether the song was changed, and the song. */
    interface Callback {
        fun onResult(isLiked: Boolean, song: Song)
    }
}
