package ffmpeg

import android.content.Context
import android.os.Environment
import android.os.Handler
import command.AudioCommandBuilder
import dev.android.player.framework.data.model.Song
import dev.audio.ffmpeglib.FFmpegCmd
import java.io.File

/**
 * Runs the merge commands and reports to [handler]: 9012 started, 1002 progress (arg1 = percent),
 * 1112 finished (obj = 0 on success, else the ffmpeg exit code).
 */
class FFmpegExecutor(private val handler: Handler) {
    /** The file the last [merge] writes. */
    var outputPath: String? = null

    /** Merges [songs] (segments, fades, overlaps) into [title] in the app's temp audio folder. */
    fun merge(context: Context, songs: List<Song>, title: String) {
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "tempAudio")
        dir.mkdirs()
        val output = File(dir, title).path
        outputPath = output
        val segments = songs.map { song ->
            val segs = song.trimSegments
            if (segs.isNullOrEmpty()) null else segs.map { seg ->
                floatArrayOf(seg.startTime / 1000f, (seg.endTime - seg.startTime) / 1000f)
            }.toTypedArray()
        }.toTypedArray()
        onResult(
            AudioCommandBuilder.buildMerge(
                songs.map { it.path }, segments, songs.map { it.fadeIn }, songs.map { it.fadeOut },
                songs.dropLast(1).map { it.overlap }, output
            )
        )
    }

    /** Runs [cmds] and reports start, progress and the result to the handler. */
    fun onResult(cmds: Array<String>) {
        handler.obtainMessage(MSG_STARTED).sendToTarget()
        var last = -1
        val code = FFmpegCmd.exec(cmds) { progress ->
            val percent = (progress * 100).toInt()
            if (percent != last) {
                last = percent
                handler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget()
            }
        }
        handler.obtainMessage(MSG_FINISHED, code).sendToTarget()
    }

    companion object {
        const val MSG_PROGRESS = 1002
        const val MSG_FINISHED = 1112
        const val MSG_STARTED = 9012

        /** Runs one command; true when ffmpeg finished it. */
        @JvmStatic
        fun execute(cmd: Array<String>): Boolean = FFmpegCmd.exec(cmd, null) == FFmpegCmd.RESULT_OK
    }
}
