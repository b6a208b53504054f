/*
 * Coroutine body that ignores its scope and calls refreshExportState on the held
 * AudioTracksFragment.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

class ExportCoroutine(
    private val fragment: AudioTracksFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val t = AudioTracksFragment.tag
        fragment.refreshExportState()
    }
}
