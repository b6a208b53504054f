/*
 * Service that scans storage for audio files with ScannerEngine on its own handler thread and then
 * hands off to AudioSyncService. A start intent cancels any earlier job and builds a depth-2
 * FileFilter whose path test comes from PathMatcher. It then runs the scan, broadcasts
 * ACTION_SYNC_DONE and stops itself, while onScanCompleted starts AudioSyncService. The current
 * job and engine are kept in the companion, so a later cancel intent can reach them.
 */
package bravevel.mp3cutter.musiceditor.storage

import android.app.Application
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.util.Log
import appcontext.AppContextHolder
import app.filter.FileFilter
import app.filter.PathFilter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import listener.ScanListener
import request.DeepScanRequest
import request.OneLevelScanRequest
import request.ScanRequest
import request.ShallowScanRequest
import app.scanner.ScannerEngine
import strings.StringDecoder
import app.util.FileUtils

class AudioAllFoldersSyncService : IntentService(StringDecoder.decode(
    "",
    ""
)), ScanListener {

    companion object {
        init {
            StringDecoder.decode("", "")
        }

        val TAG = StringDecoder.decode(
            "",
            ""
        )

        val ACTION_START_SYNC =
            StringDecoder.decode("", "")
        val ACTION_CANCEL_SYNC =
            StringDecoder.decode("", "")

        val launcher = SyncLauncher()

        /**
         * Static fields let a cancel intent, handled after the start intent, find the job and
         * engine that the start intent created.
         */
        private var syncJob: Job? = null
        private var syncSession: ScannerEngine? = null

        val ACTION_SYNC_DONE = AppContextHolder.appContext.packageName +
                StringDecoder.decode("", "")
    }

    /**
     * Each construction starts a new HandlerThread and binds the handler to that thread's looper.
     */
    class SyncHandler: Handler(HandlerThread(StringDecoder.decode("", ""),
        5).apply { start() }.looper)

    class SyncLauncher {
        // Exceptions from startService are printed and swallowed, so the caller gets no signal
        // that the service failed to start.
        fun start(application: Application) {
            try {
                Intent(application, AudioAllFoldersSyncService::class.java)
                    .apply { action = StringDecoder.decode("", "") }
                    .also { application.startService(it) }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
    }

    /**
     * Created lazily on the first start intent, so launched jobs run on the SyncHandler thread and
     * not on the IntentService worker.
     */
    private val handlerHolder by lazy { SyncHandler().asCoroutineDispatcher() }

    override fun onScanCompleted(context: Context, diff: java.util.ArrayList<out SongLookUp?>, result: java.util.ArrayList<out SongLookUp?>) {
        Log.i(TAG,StringDecoder.decode(
            "",
            ""
        ))
        // Every completed scan chains into AudioSyncService through its controller.
        AudioSyncService.controller.start(this)
    }

    override fun onScanStopped() {
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_START_SYNC -> {
                syncJob?.cancel()
                // launch returns at once, so onHandleIntent finishes while the scan continues on
                // the handler thread.
                syncJob = GlobalScope.launch(handlerHolder) {
                    Log.d("AAFSyncService","onHandleIntent() Start Time = ${System.currentTimeMillis()}")
                    val matcher = PathMatcher(PathCollector())
                    val fileFilter = FileFilter(
                        FileFilter.Builder()
                            .excludes(emptyList())
                            .includes(FileUtils.supportedExtensions)
                            .maxDepth(2)
                            .filter(object : PathFilter {
                                override fun accepts(path: String): Boolean = matcher.matches(path)
                            })
                            .followLinks(false)
                    )
                    // The scan request type depends on the filter's level limit
                    val request: ScanRequest = when (fileFilter.maxDepth) {
                        0 -> ShallowScanRequest(fileFilter)
                        1 -> OneLevelScanRequest(fileFilter)
                        2 -> DeepScanRequest(fileFilter)
                        else -> DeepScanRequest(fileFilter)
                    }
                    ScannerEngine(
                        this@AudioAllFoldersSyncService, fileFilter, this@AudioAllFoldersSyncService
                    ).also {
                        // Stored before scan starts so that a cancel intent arriving mid-scan can
                        // cancel the engine's scope.
                        syncSession = it
                        it.scan(request)
                    }

                    // The broadcast and stopSelf run only after the scan call returns.
                    sendBroadcast(Intent(ACTION_SYNC_DONE))
                    stopSelf()
                    Log.d("AAFSyncService","onHandleIntent() End Time = ${System.currentTimeMillis()}")
                }
            }
            ACTION_CANCEL_SYNC -> {
                // The engine scope is cancelled first, then the job, and both references are
                // nulled, so a repeated cancel does nothing.
                syncSession?.scope?.cancel()
                syncSession = null

                syncJob?.cancel()
                syncJob = null
            }
        }
    }

}
