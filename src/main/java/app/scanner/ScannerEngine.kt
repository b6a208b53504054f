package app.scanner

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import app.filter.FileFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import listener.ScanListener
import request.ScanRequest
import java.util.Collections
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Walks the storage folders for audio files, compares them with what MediaStore holds and hands
 * the new and the vanished paths to the media scanner.
 */
class ScannerEngine(
    val context: Context,
    val fileFilter: FileFilter,
    val listener: ScanListener?
) : MediaScannerConnection.OnScanCompletedListener {

    /** Remembers the known paths and which paths were already handed to the scanner. */
    class DefaultScanStore {
        val cached: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
        private val scanned = Collections.synchronizedSet(HashSet<String>())

        fun isScannable(path: String): Boolean = scanned.add(path)
    }

    /** The context the walk runs in, carrying its store. */
    class ScanState(val store: DefaultScanStore) : AbstractCoroutineContextElement(ScanState) {
        companion object Key : CoroutineContext.Key<ScanState>
    }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val scanState: Lazy<ScanState> = lazy(EngineStateFactory)

    val store: DefaultScanStore get() = scanState.value.store

    val results: MutableList<String> = Collections.synchronizedList(ArrayList())

    val removed: MutableList<String> = Collections.synchronizedList(ArrayList())

    private var completed = 0

    suspend fun scan(request: ScanRequest) {
        results.clear()
        removed.clear()
        completed = 0
        ScanCoroutine(this, request)()
    }

    override fun onScanCompleted(path: String, uri: Uri?) {
        val done = synchronized(this) { ++completed == results.size }
        if (done) {
            listener?.onComplete(context, results.toList(), removed.toList())
        }
    }
}
