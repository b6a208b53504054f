package bravevel.mp3cutter.musiceditor.storage

/** The paths the folder scan has accepted. */
class PathCollector {
    val paths = ArrayList<String>()
}
