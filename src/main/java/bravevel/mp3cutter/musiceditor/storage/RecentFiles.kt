package bravevel.mp3cutter.musiceditor.storage

/** The files the app has just written, newest last. */
object RecentFiles {
    val paths = ArrayList<String>()

    fun add(path: String) {
        paths.add(path)
    }
}
