/*
 * Checks each cached path on disk, then returns the missing ones and also appends them to the
 * engine's removed list.
 */
package app.scanner

import request.ScanRequest
import java.io.File

/** The known paths whose files are gone. */
internal class DiffCoroutine(
    private val engine: ScannerEngine,
    private val request: ScanRequest,
    private val cached: Collection<String>
) : suspend () -> List<String> {
    override suspend fun invoke(): List<String> {
        val gone = cached.toList().filter { !File(it).exists() }
        engine.removed.addAll(gone)
        return gone
    }
}
