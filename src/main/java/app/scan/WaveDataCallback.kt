/*
 * Handles the outcome for one path during a wave load. Non-null wave data increments the shared
 * success counter, while null data adds the path to the shared skipped list, and each case sends
 * its own tracking event. In both cases the duration is stored under the path and the listener
 * learns which index finished.
 */
package app.scan

import app.ui.util.AnalyticsTracker
import appcontext.AppContextHolder
import com.norletix.audioedit.AudioWaveData
import common.NoResult
import functions.FourArgFunction
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import strings.StringDecoder

class WaveDataCallback(
    val counter: Ref.IntRef,
    val paths: MutableList<String>,
    val lengths: MutableMap<String, Long>,
    val listener: WaveLoadListener,
) : Lambda<Any>(4), FourArgFunction {
    override fun invoke(
        index: Any?,
        path: Any?,
        wavedata: Any?,
        duration: Any?,
    ): Any {
        // The arguments arrive untyped, so index and duration may be any Number and are narrowed
        // to Int and Long.
        val idx = (index as Number).toInt()
        val filePath = path as String
        val waveData = wavedata as AudioWaveData?
        val dur = (duration as Number).toLong()

        if (waveData != null) {
            counter.element++
            AnalyticsTracker.getInstance(AppContextHolder.application).track(
                StringDecoder.decode("", "") + filePath +
                    StringDecoder.decode("", "") + dur + StringDecoder.decode("", "")
            )
        } else {
            paths.add(filePath)
            AnalyticsTracker.getInstance(AppContextHolder.application).track(
                StringDecoder.decode("", "") + filePath +
                    StringDecoder.decode("", "") + dur + StringDecoder.decode("", "")
            )
        }

        // This runs for both outcomes, so a path reported twice keeps only its last duration.
        lengths[filePath] = dur
        listener.onPathLoaded(idx, filePath)
        return NoResult.INSTANCE
    }
}
