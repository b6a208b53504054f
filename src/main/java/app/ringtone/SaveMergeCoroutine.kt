/*
 * Builds the temporary and final output paths for merging the given songs, then gathers each
 * song's fades, overlaps and trim segments. It asks FfmpegMergeCoroutine on the IO dispatcher for
 * FFmpeg commands and hands them to the view model's ffmpegCallback. Both paths are stored on the
 * view model before the commands are built. A cancellation at either stage marks the view model
 * cancelled, then cancels and resets the merge. Any other exception goes to handleMergeError with
 * code -1.
 */
package app.ringtone

import android.content.Context
import android.util.Log
import app.contacts.FfmpegMergeCoroutine
import appcontext.AppContextHolder
import app.ui.util.AnalyticsTracker
import app.ui.util.TextFileUtils
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMergeViewModel
import dev.android.player.framework.data.model.Song
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** 从 AudioMergeViewModel 提取的拼接保存+FFmpeg执行逻辑 */
class SaveMergeCoroutine(
    private val viewModel: AudioMergeViewModel,
    private val songs: List<Song>,
    private val context: Context,
    private val coroutineScope: CoroutineScope
) {
    suspend fun run() {
        try {
            val application = AppContextHolder.application
            val tempAudioDirPath = FileUtils.tempAudioDir
            // The temp name joins the temp directory, the current time in milliseconds and the
            // first song's converted file name. The songs list must be non-empty, or songs[0]
            // throws, and the outer catch sends that to handleMergeError.
            val tempBaseName = FileUtils.uniqueFilePath(application.getString(R.string.file_name_temp), tempAudioDirPath + System.currentTimeMillis() + "_" + TextFileUtils.buildConvertedFileName(FileUtils.extensionAliases, FileUtils.supportedExtensions, songs[0].path))
            viewModel.tempPath = tempBaseName
            AnalyticsTracker.getInstance(application).log("临时文件路径: " + viewModel.tempPath)
            val tempAudioDir = File(tempAudioDirPath)
            if (!tempAudioDir.exists()) { tempAudioDir.mkdirs(); AnalyticsTracker.getInstance(application).log("创建临时目录") }
            val mergeDir = FileUtils.mergeDir
            val originalPath = mergeDir + TextFileUtils.buildConvertedFileName(FileUtils.extensionAliases, FileUtils.supportedExtensions, songs[0].path)
            AnalyticsTracker.getInstance(application).log("输出文件路径: " + originalPath)
            val outputName = FileUtils.uniqueFilePathIn(application.getString(R.string.file_name_temp), originalPath, arrayListOf<String>(FileUtils.trimDir))
            viewModel.outputPath = TextFileUtils.buildConvertedFileName(FileUtils.extensionAliases, FileUtils.supportedExtensions, outputName)
            // If isSupportedInput fails for songList[0]'s path and the chosen output path, the
            // global maxNameLength is set to 100 and the output path is rebuilt from the same
            // base. That setting is not restored here.
            if (!viewModel.isSupportedInput(viewModel.songList[0].path, viewModel.outputPath.toString())) {
                FileUtils.maxNameLength = 100
                val shortenedOutputPath = FileUtils.uniqueFilePathIn(application.getString(R.string.file_name_temp), originalPath, arrayListOf<String>(FileUtils.trimDir))
                viewModel.outputPath = TextFileUtils.buildConvertedFileName(FileUtils.extensionAliases, FileUtils.supportedExtensions, shortenedOutputPath)
            }
            viewModel.updateTitles(songs)
            AnalyticsTracker.getInstance(application).log("最终输出文件: " + viewModel.outputPath)
            val inputPaths = songs.map { song -> song.path }
            val fadeInSecondsList = songs.map { song -> song.fadeIn }
            val fadeOutSecondsList = songs.map { song -> song.fadeOut }
            // Overlaps come from every song except the last, one value per junction, so three
            // songs yield two overlap values.
            val overlapSecondsList = songs.dropLast(1).map { song -> song.overlap }
            // 各 Song 的裁剪分段转为 [开始秒, 时长秒]，无分段时为 null
            val segmentsPerSong = songs.mapIndexed { index, _ ->
                val segs = songs[index].trimSegments
                // Segment times are in milliseconds, so a segment from 2000 to 5000 becomes [2.0,
                // 3.0].
                if (segs.isNotEmpty()) segs.map { seg ->
                    floatArrayOf(
                        (seg.startTime.toFloat() / 1000f),
                        ((seg.endTime - seg.startTime).toFloat() / 1000f)
                    )
                }.toTypedArray() else null
            }.toTypedArray()
            // Cancellation while commands are built is handled here and then rethrown, so it also
            // reaches the outer catch.
            val ffmpegCommands = try {
                val tempPath = viewModel.tempPath
                kotlinx.coroutines.withContext(Dispatchers.IO) {
                    FfmpegMergeCoroutine(
                        tempPath, fadeInSecondsList, inputPaths, fadeOutSecondsList, overlapSecondsList,
                        null, coroutineScope, segmentsPerSong
                    ).run()
                }
            } catch (e: CancellationException) {
                viewModel.isCancelled = true
                viewModel.cancelMerge()
                viewModel.resetMerge()
                throw e
            }
            // A null command list is only logged: no callback runs and no error is reported.
            if (ffmpegCommands != null) {
                Log.d("MergeVM", "FFmpeg命令: " + ffmpegCommands.joinToString())
                AnalyticsTracker.getInstance(AppContextHolder.application).log("拼接 FFmpeg命令: " + ffmpegCommands.joinToString())
            } else {
                Log.e("MergeVM", "FFmpeg命令生成失败")
                AnalyticsTracker.getInstance(AppContextHolder.application).log("拼接 FFmpeg命令生成失败")
            }
            if (viewModel.ffmpegCallback != null && ffmpegCommands != null) {
                AnalyticsTracker.getInstance(AppContextHolder.application).log("开始执行FFmpeg命令")
                // 在 IO 线程执行 FFmpeg 命令
                kotlinx.coroutines.withContext(Dispatchers.IO) {
                    try {
                        viewModel.ffmpegCallback?.onResult(ffmpegCommands)
                        // Checking after the callback turns a cancellation that arrived during
                        // execution into an exception, so the completion log is skipped.
                        ensureActive()
                        AnalyticsTracker.getInstance(AppContextHolder.application).log("FFmpeg命令执行完成")
                    } catch (e: kotlinx.coroutines.CancellationException) {
                        AnalyticsTracker.getInstance(AppContextHolder.application).log("FFmpeg命令执行被取消")
                        val tag = AudioMergeViewModel.TAG
                        viewModel.cancelMerge()
                        throw e
                    }
                }
            }
        } catch (e: Exception) {
            // Cancellation is kept apart from real failures so that it never reaches
            // handleMergeError.
            if (e is kotlinx.coroutines.CancellationException) {
                viewModel.isCancelled = true
                viewModel.cancelMerge()
                viewModel.resetMerge()
            } else {
                e.printStackTrace()
                val tag = AudioMergeViewModel.TAG
                viewModel.handleMergeError(-1, context)
            }
        }
    }
}
