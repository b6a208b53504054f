/*
 * A singleton ad configuration for the loading screen. It builds UnitAdSource objects from map
 * entries and gates tryShow() on two checks: AdTimingConfig's enabled flag and the time since the
 * last show recorded by ConsentManager. BaseAdConfig2.tryShow() runs only when both checks pass.
 * It also builds a one-entry map of ad unit IDs for a given activity.
 */
package app.loading

import adconfig.BaseAdConfig2
import adsource.AdSource
import adunits.UnitAdSource
import android.app.Activity
import androidx.datastore.preferences.protobuf.j1_2
import com.google.common.collect.t1_2
import app.ui.util.ConsentManager
import strings.StringDecoder
import adtype.PairKey
import listeners.AdShowListener
import adlog.AdLogger

object LoadingAdConfig : BaseAdConfig2() {
    override fun createAdSource(entry: Map.Entry<*, *>): AdSource {
        // The cast throws ClassCastException when the entry's value is not a String.
        return UnitAdSource(entry.value as String)
    }

    override fun getShowInterval(): Long {
        return -1L
    }

    override fun getStartDelay(): Long {
        return 0L
    }

    override fun getExpiryMillis(): Long {
        return -1L
    }

    override fun getName(): String {
        return StringDecoder.decode("", "")
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }

    override fun tryShow(activity: Activity, listener: AdShowListener): Boolean {
        // Check if the ad is disabled by remote config before showing.
        if (!AdTimingConfig.enabled) {
            // If the rule is disabled, report it to the listener.
            listener.onAdFailed(StringDecoder.decode("", ""))
            // Returns true although nothing is shown, so the refusal reaches the caller only
            // through the listener.
            return true
        }

        // Check if the last ad was shown less than the minimum interval ago.
        ConsentManager.getInstance(activity)
        val lastShowTime = ConsentManager.getLastShowTime()
        // Example: if the last show was 20000 ms ago and minIntervalMillis is 30000, then 20000 <
        // 30000 and the show is refused. A lastShowTime of 0 makes the difference the whole epoch
        // time, so that check passes.
        if ((System.currentTimeMillis() - lastShowTime) < AdTimingConfig.minIntervalMillis) {
            listener.onAdFailed(StringDecoder.decode("", ""))
            return true
        }

        // If all checks pass, call the original logic from BaseAdConfig2.
        return super.tryShow(activity, listener)
    }

    override fun getAdUnitIds(activity: Activity?): LinkedHashMap<PairKey, String> {
        val map = LinkedHashMap<PairKey, String>()
        // With a null activity the map is returned empty; otherwise it gets exactly one entry
        // under this key.
        if (activity != null) {
            // When t1_2.b(activity) is true the ID is an empty string. Otherwise the result of
            // j1_2.g(activity) is matched, and the !! throws if it is null. Each branch takes the
            // first value AdLogger.loadValues returns, or an empty string when that map is empty.
            map[PairKey(StringDecoder.decode("", ""))] = when {
                t1_2.b(activity) -> ""
                else -> when (j1_2.g(activity)!!) {
                    "" -> {
                        val ids = AdLogger.loadValues(activity, "")
                        if (ids.isNotEmpty()) ids.values.first() else ""
                    }
                    "" -> {
                        val ids = AdLogger.loadValues(activity, "")
                        if (ids.isNotEmpty()) ids.values.first() else ""
                    }
                    "" -> {
                        val ids = AdLogger.loadValues(activity, "")
                        if (ids.isNotEmpty()) ids.values.first() else ""
                    }
                    else -> {
                        val ids = AdLogger.loadValues(activity, "")
                        if (ids.isNotEmpty()) ids.values.first() else ""
                    }
                }
            }
        }
        return map
    }
}
