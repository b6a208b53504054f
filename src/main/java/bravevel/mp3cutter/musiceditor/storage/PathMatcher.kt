package bravevel.mp3cutter.musiceditor.storage

import java.io.File

/** Accepts paths outside hidden folders and collects them. */
class PathMatcher(private val collector: PathCollector) {
    fun matches(path: String): Boolean {
        val hidden = path.split(File.separatorChar).any { it.startsWith(".") }
        if (!hidden) collector.paths.add(path)
        return !hidden
    }
}
