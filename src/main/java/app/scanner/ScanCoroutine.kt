/*
 * Starts a scan by switching to the main dispatcher and running ScanStartCoroutine there with the
 * same engine and request.
 */
package app.scanner

import request.ScanRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ScanCoroutine(
    private val engine: ScannerEngine,
    private val request: ScanRequest
) : suspend () -> Unit {
    override suspend fun invoke() {
        withContext(Dispatchers.Main) {
            ScanStartCoroutine(engine, request)()
        }
    }
}
