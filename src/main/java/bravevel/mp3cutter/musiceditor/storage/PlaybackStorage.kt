package bravevel.mp3cutter.musiceditor.storage

import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import dev.android.player.framework.data.model.Song

/** Which list is previewing a song, and its playing and last played rows. */
object PlaybackStorage {
    var source: BaseAudioItemView.Source? = null
    var playingPosition: Int? = null
    var playingSong: Song? = null
    var lastPosition: Int? = null
    var lastSong: Song? = null
}
