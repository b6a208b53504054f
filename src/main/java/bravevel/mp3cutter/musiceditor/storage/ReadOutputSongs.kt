package bravevel.mp3cutter.musiceditor.storage

import app.util.FileUtils
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.CoroutineScope

/** The songs the app wrote into [dir] (or below it), newest first. */
private fun outputSongs(songs: List<Song>?, dir: String): List<Song> =
    songs.orEmpty().filter { it.path.startsWith(dir) }.sortedByDescending { it.dateAdded }

/** Everything the app wrote: trimmed, merged and mixed audio. */
fun ReadAllOutputSongs(songs: List<Song>?): suspend CoroutineScope.() -> List<Song> =
    { outputSongs(songs, FileUtils.musicDir) }

fun ReadTrimmerOutputSongs(songs: List<Song>?): suspend CoroutineScope.() -> List<Song> =
    { outputSongs(songs, FileUtils.trimDir) }

fun ReadMergerOutputSongs(songs: List<Song>?): suspend CoroutineScope.() -> List<Song> =
    { outputSongs(songs, FileUtils.mergeDir) }

fun ReadMixerOutputSongs(songs: List<Song>?): suspend CoroutineScope.() -> List<Song> =
    { outputSongs(songs, FileUtils.mixDir) }
