/*
 * Sends each result path to the media scanner when the store accepts it, with the engine as
 * callback; other paths go straight to onScanCompleted with a null second argument.
 */
package app.scanner

import android.media.MediaScannerConnection

internal class WalkScanCoroutine(
    private val engine: ScannerEngine,
) : suspend () -> Unit {
    override suspend fun invoke() {
        engine.results.forEach { path ->
            if (engine.store.isScannable(path)) {
                MediaScannerConnection.scanFile(
                    engine.context,
                    arrayOf(path),
                    null,
                    engine
                )
            } else {
                engine.onScanCompleted(path, null)
            }
        }
    }
}
