package bravevel.mp3cutter.musiceditor.storage

/** A file path handed over by the folder scan. */
data class SongLookUp(val path: String)
