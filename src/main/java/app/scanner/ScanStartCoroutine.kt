/*
 * Drives one scan: notifies the listener, collects paths, gets cached entries, diffs them, adds
 * the merged output to engine.results, then either completes at once or hands off to
 * WalkScanCoroutine.
 */
package app.scanner

import android.util.Log
import request.ScanRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ScanStartCoroutine(
    private val engine: ScannerEngine,
    private val request: ScanRequest
) : suspend () -> Unit {
    override suspend fun invoke() {
        engine.listener?.onStart()

        val scan = withContext(Dispatchers.IO) {
            CollectPathsCoroutine(engine, request)()
        }
        // Cached entries already in the store are reused; they are loaded only when the store
        // holds none.
        val cached = engine.store.cached.ifEmpty {
            withContext(Dispatchers.IO) {
                LoadCachedCoroutine(engine, request)()
            }
        }
        val removed = withContext(Dispatchers.IO) {
            DiffCoroutine(engine, request, cached)()
        }
        engine.results.addAll(withContext(Dispatchers.IO) {
            MergeCoroutine(engine, removed, scan)()
        })
        // With nothing to scan, onComplete fires here and no walk starts.
        if (engine.results.isEmpty()) {
            Log.d("ScannerEngine", "getDiff IsEmpty")
            engine.listener?.onComplete(engine.context, engine.results, engine.removed)
            return
        }
        withContext(engine.scanState.value) {
            WalkScanCoroutine(engine)()
        }
    }
}
