package app.contacts

import command.AudioCommandBuilder
import kotlinx.coroutines.CoroutineScope

/** Builds the ffmpeg command that merges the songs into [outputPath]; segments are [start s, duration s] per song. */
class FfmpegMergeCoroutine(
    private val outputPath: String,
    private val fadeIns: List<Float>,
    private val inputs: List<String>,
    private val fadeOuts: List<Float>,
    private val overlaps: List<Float>,
    private val extra: String?,
    private val scope: CoroutineScope,
    private val segmentsPerSong: Array<Array<FloatArray>?>
) {
    fun run(): Array<String> =
        AudioCommandBuilder.buildMerge(inputs, segmentsPerSong, fadeIns, fadeOuts, overlaps, outputPath)
}
