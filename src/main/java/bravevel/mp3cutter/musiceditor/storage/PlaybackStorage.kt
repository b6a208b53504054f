package bravevel.mp3cutter.musiceditor.storage

import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import dev.android.player.framework.data.model.Song

/** Which list the playing song belongs to, and its row there (and the one played before it). */
object PlaybackStorage {
    var source: BaseAudioItemView.Source? = null
    var playingSong: Song? = null
    var playingPosition: Int? = null
    var lastSong: Song? = null
    var lastPosition: Int? = null
}
