/*
 * Recursively lists the external storage root and returns the absolute path of every file whose
 * lower-cased extension is included and not excluded and that the filter's own check accepts.
 * Symbolic links are skipped unless the filter follows them.
 */
package app.scanner

import android.os.Environment
import request.ScanRequest
import java.io.File
import java.nio.file.Files

/** Walks the storage root down to the request's depth and collects the files the filter takes. */
internal class CollectPathsCoroutine(
    private val engine: ScannerEngine,
    private val request: ScanRequest
) : suspend () -> List<String> {
    override suspend fun invoke(): List<String> {
        val found = ArrayList<String>()
        walk(Environment.getExternalStorageDirectory(), 0, found)
        return found
    }

    private fun walk(dir: File, level: Int, found: MutableList<String>) {
        val filter = request.fileFilter
        // An unreadable folder or a non-directory gives null and is skipped.
        val children = dir.listFiles() ?: return
        for (file in children) {
            if (!filter.followLinks && Files.isSymbolicLink(file.toPath())) continue
            if (file.isDirectory) {
                // The root is level 0. With depth 1 the walk enters the root's direct subfolders
                // and stops there, and with depth 0 only files directly in the root are kept.
                if (level < request.depth) walk(file, level + 1, found)
                continue
            }
            val ext = file.extension.lowercase()
            if (ext in filter.includes && ext !in filter.excludes && filter.accepts(file.absolutePath)) {
                found.add(file.absolutePath)
            }
        }
    }
}
