package comparator

import dev.audio.timeruler.player.mergin.FadeableExoPlayer

/** Orders the merge preview's players by the place of their song in the list. */
class PlayerComparator : Comparator<FadeableExoPlayer> {
    override fun compare(a: FadeableExoPlayer, b: FadeableExoPlayer): Int =
        (a.currentSong?.indexInList ?: Int.MAX_VALUE).compareTo(b.currentSong?.indexInList ?: Int.MAX_VALUE)
}
