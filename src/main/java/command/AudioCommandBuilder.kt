package command

import java.util.Locale

/** Builds the ffmpeg argument lists for cutting segments out of a song and for merging songs. */
object AudioCommandBuilder {

    private fun sec(value: Float): String = String.format(Locale.US, "%.3f", value)

    /** Filters that cut each [start s, duration s] segment of input [index] and join them into [label]. */
    private fun segmentChain(index: Int, segments: Array<FloatArray>?, label: String): String {
        if (segments.isNullOrEmpty()) return "[$index:a]anull[$label]"
        val parts = segments.mapIndexed { k, seg ->
            "[$index:a]atrim=start=${sec(seg[0])}:duration=${sec(seg[1])},asetpts=PTS-STARTPTS[${label}_$k]"
        }
        val inputs = segments.indices.joinToString("") { "[${label}_$it]" }
        return parts.joinToString(";") + ";" + inputs + "concat=n=${segments.size}:v=0:a=1[$label]"
    }

    private fun extraArgs(extra: String): List<String> = extra.split(' ').filter { it.isNotBlank() }

    /** Cuts the [start s, duration s] segments out of [input] and writes them one after another to [output]. */
    @JvmStatic
    fun build(input: String, segments: Array<FloatArray>, output: String, extra: String): Array<String> {
        return (listOf("-y", "-i", input, "-filter_complex", segmentChain(0, segments, "out"), "-map", "[out]")
                + extraArgs(extra) + output).toTypedArray()
    }

    /**
     * Merges [inputs] in order: each song cut to its segments (null = whole song), faded in and out
     * (seconds, 0 = none), and overlapping the next song by overlaps[i] seconds (both heard there).
     */
    @JvmStatic
    fun buildMerge(
        inputs: List<String>,
        segments: Array<Array<FloatArray>?>,
        fadeIns: List<Float>,
        fadeOuts: List<Float>,
        overlaps: List<Float>,
        output: String
    ): Array<String> {
        val chains = ArrayList<String>()
        inputs.indices.forEach { i ->
            chains += segmentChain(i, segments.getOrNull(i), "c$i")
            var song = "[c$i]aformat=sample_rates=44100:channel_layouts=stereo"
            val fadeIn = fadeIns.getOrElse(i) { 0f }
            val fadeOut = fadeOuts.getOrElse(i) { 0f }
            if (fadeIn > 0f) song += ",afade=t=in:st=0:d=${sec(fadeIn)}"
            // fade-out without knowing the length: reverse, fade in, reverse back
            if (fadeOut > 0f) song += ",areverse,afade=t=in:st=0:d=${sec(fadeOut)},areverse"
            chains += "$song[s$i]"
        }
        var joined = "s0"
        for (i in 1 until inputs.size) {
            val overlap = overlaps.getOrElse(i - 1) { 0f }
            chains += if (overlap > 0f) {
                "[$joined][s$i]acrossfade=d=${sec(overlap)}:c1=nofade:c2=nofade[m$i]"
            } else {
                "[$joined][s$i]concat=n=2:v=0:a=1[m$i]"
            }
            joined = "m$i"
        }
        val args = arrayListOf("-y")
        inputs.forEach { args += listOf("-i", it) }
        args += listOf("-filter_complex", chains.joinToString(";"), "-map", "[$joined]", output)
        return args.toTypedArray()
    }
}
