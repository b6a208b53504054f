/*
 * Generates waveforms for a list of paths one at a time on the main looper and caches each result
 * by path for later lookups. load builds the per-file callback and the end-of-batch callback,
 * which share one counter, the failed list and the size map, and then posts the first step. Each
 * file that finishes or fails removes its generator, reports itself and its progress, and starts
 * the next index. When the index passes the end, the summary runs. stop sets a flag and clears
 * pending posts, so the chain ends at its next step.
 */
package app.scan

import android.os.Handler
import android.os.Looper
import com.norletix.audioedit.AudioEditKit
import com.norletix.audioedit.AudioWaveData
import com.norletix.audioedit.AudioWaveGenerator
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

typealias WaveLoadListener = WaveDataLoader.WaveLoadListener
typealias WaveLoadResult = WaveDataLoader.WaveLoadResult

/**
 * Loads the waveforms of audio files one after another with the engine's wave generator and keeps them by path.
 * Each file is reported through [WaveDataCallback], the end of the batch through [ScanSummaryReport].
 */
class WaveDataLoader {

    interface WaveLoadListener {
        fun onProgress(percent: Float, loadedCount: Int, totalCount: Int)

        fun onLoadFinished(result: WaveLoadResult?)

        fun onPathLoaded(index: Int, path: String)
    }

    /** [status] above 0: some files gave no waveform. */
    class WaveLoadResult(
        val successCount: Int,
        val failureCount: Int,
        val skippedCount: Int,
        val skippedPaths: List<String>,
        val elapsedTime: Long,
        val fileSizes: Map<String, Long>,
    ) {
        val status: Int get() = skippedCount
    }

    val handler = Handler(Looper.getMainLooper())
    /**
     * Entries are only ever added here, so a path loaded again overwrites its earlier data.
     */
    private val waveData = ConcurrentHashMap<String, AudioWaveData>()

    fun loadedData(path: String): AudioWaveData? = waveData[path]

    fun getWaveData(path: String): AudioWaveData? = loadedData(path)

    fun read(path: String): AudioWaveData? = loadedData(path)

    fun load(listener: WaveLoadListener, uris: List<String>) {
        // The same counter, list and map go into both callbacks, so the end report sees whatever
        // the per-file reports left in them.
        val loaded = Ref.IntRef()
        val failed = ArrayList<String>()
        val sizes = LinkedHashMap<String, Long>()
        val onFile = WaveDataCallback(loaded, failed, sizes, listener)
        val onEnd = ScanSummaryReport(System.currentTimeMillis(), uris, loaded, failed, sizes, listener)
        // Posting rather than calling directly starts the first file from the main looper instead
        // of from the caller's stack.
        handler.post { loadAt(0, uris, listener, onFile, onEnd) }
    }

    /**
     * It is never reset, so once stop() has run, a later load() on this instance returns at its
     * first step.
     */
    private var stopped = false

    /** Leaving the editor: the files still queued are not loaded. */
    fun stop() {
        stopped = true
        handler.removeCallbacksAndMessages(null)
    }

    private fun loadAt(index: Int, uris: List<String>, listener: WaveLoadListener, onFile: WaveDataCallback, onEnd: ScanSummaryReport) {
        if (stopped) return
        if (index >= uris.size) {
            onEnd.invoke()
            return
        }
        val path = uris[index]
        val kit = AudioEditKit.getInstance()
        // Each file gets a fresh generator, and done removes it from the kit whether the file gave
        // data or not.
        val generator = kit.createWaveGenerator()
        // Progress counts files finished out of the total. With 4 paths, finishing index 1 reports
        // 0.5, 2 and 4.
        val done = { data: AudioWaveData? ->
            kit.remove(generator)
            if (data != null) waveData[path] = data
            onFile.invoke(index, path, data, File(path).length())
            listener.onProgress((index + 1).toFloat() / uris.size, index + 1, uris.size)
            loadAt(index + 1, uris, listener, onFile, onEnd)
        }
        generator.setFinishListener { _: AudioWaveGenerator, data: AudioWaveData -> done(data) }
        generator.setErrorListener { _, _ -> done(null) }
        if (generator.load(path)) {
            generator.start()
        } else {
            // When load refuses the path, done runs from a later post, so the next file does not
            // start inside this call.
            handler.post { done(null) }
        }
    }
}
