/*
 * Acts as a no-argument callback that summarizes a finished scan. It measures the time since
 * startTime and sends one tracking event with the scanned, error and skipped counts. It then sends
 * a second event that names the entry with the largest value in sizes. Last, it hands all the
 * totals to the listener as a WaveLoadResult. The counter and the collections are shared
 * references, so the report shows whatever they hold at the moment invoke runs.
 */
package app.scan

import app.ui.util.AnalyticsTracker
import appcontext.AppContextHolder
import common.NoResult
import functions.Function0
import strings.StringDecoder
import unnamed.IntAppender
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class ScanSummaryReport(
    val startTime: Long,
    val scannedPaths: List<String>,
    val errorCount: Ref.IntRef,
    val skippedPaths: MutableList<String>,
    val sizes: MutableMap<String, Long>,
    val callback: WaveLoadListener,
) : Lambda<Any>(0), Function0 {
    override fun invoke(): Any {
        // This is wall-clock milliseconds. For example, startTime 1000 and a current time of 4500
        // give 3500.
        val elapsed = System.currentTimeMillis() - startTime
        // The duration is wrapped in a Date, so it is formatted as the instant that many
        // milliseconds after the epoch, using the default locale.
        val formatted = SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault()).format(Date(elapsed))

        AnalyticsTracker.getInstance(AppContextHolder.application).track(
            StringBuilder().append(StringDecoder.decode("", "")).append(scannedPaths.size)
                .append(StringDecoder.decode("", ""))
                .also { IntAppender.appendValue(it, errorCount.element, "", "") }
                .append(skippedPaths.size).append(StringDecoder.decode("", ""))
                .append(elapsed).append(StringDecoder.decode("", "")).append(formatted).append(')').toString()
        )

        // The sort is descending by value, so the first entry holds the largest size. For example,
        // sizes {a=5, b=9} makes the event name b with 9.
        val sortedSizes = sizes.entries.sortedWith(EntryValueComparator<Long>())

        // When no sizes were recorded, the largest-entry event is skipped, but the result is still
        // delivered.
        if (sortedSizes.isNotEmpty()) {
            val largest = sortedSizes.first()
            AnalyticsTracker.getInstance(AppContextHolder.application)
                .track(
                    StringDecoder.decode("", "") + largest.key +
                        StringDecoder.decode("", "") + largest.value + StringDecoder.decode("", "")
                )
        }

        callback.onLoadFinished(
            WaveLoadResult(
                successCount = scannedPaths.size,
                failureCount = errorCount.element,
                skippedCount = skippedPaths.size,
                skippedPaths = skippedPaths,
                elapsedTime = elapsed,
                fileSizes = sizes,
            )
        )
        return NoResult.INSTANCE
    }
}
