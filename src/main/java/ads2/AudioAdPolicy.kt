/*
 * Decides whether an audio ad is shown, skipped or replaced by a launch, and builds a one-entry
 * map for an activity. showAdOrProceed reads enabled and minIntervalMs from AdTimingConfig and the
 * last shown time from ConsentManager before handing off to the base class. routeByActivity picks
 * its branch from the activity's type.
 */
package ads2

import android.app.Activity
import bravevel.mp3cutter.musiceditor.activity.AudioMergeActivity
import bravevel.mp3cutter.musiceditor.activity.AudioSaveActivity
import ads.AdLauncher
import ads.BaseAdConfig2
import com.google.common.collect.t1_2
import config.Constants
import app.ui.util.ConsentManager
import items.ListItem
import keys.PairKey
import kotlin.collections.s_2
import listeners.AdShowListener
import listitems.TextItem
import logging.AdLogger
import state.AppState
import strings.StringDecoder

object AudioAdPolicy : BaseAdConfig2() {
    override fun getAdUnitId(): String =
        StringDecoder.decode("", "")

    override fun getAdTag(): String =
        StringDecoder.decode("", "")

    override fun createEntryItem(entry: Map.Entry<*, *>): ListItem =
        TextItem(entry.value as String)

    /**
     * A null activity gives an empty map; otherwise the map holds exactly one entry, keyed by a
     * PairKey built from a decoded string.
     */
    override fun buildFileMap(activity: Activity?): LinkedHashMap<PairKey, String> {
        if (activity == null) return LinkedHashMap()
        val key = PairKey(StringDecoder.decode("", ""))
        Constants.MODE
        // When t1_2.b(activity) is true the value is empty; otherwise it comes from the logged
        // entries, and is empty when there are none.
        val value = if (t1_2.b(activity)) {
            ""
        } else {
            AppState.status
            // Both levels read the first stored entry
            if (AppState.getLevel() >= 1) {
                val entries = AdLogger.getEntries(activity, "")
                if (entries.isNotEmpty()) s_2.B(entries.values) else ""
            } else {
                val entries = AdLogger.getEntries(activity, "")
                if (entries.isNotEmpty()) s_2.B(entries.values) else ""
            }
        }
        return linkedMapOf(key to value)
    }

    /**
     * Returns true after calling onSkipped when ads are disabled or shown too recently. For
     * example, last shown 300000 ms ago with minIntervalMs at 600000 counts as too soon and is
     * skipped.
     */
    override fun showAdOrProceed(activity: Activity, listener: AdShowListener): Boolean {
        val config = AdTimingConfig
        if (!config.enabled) {
            listener.onSkipped(getAdUnitId() + StringDecoder.decode("", ""))
            return true
        }
        ConsentManager.getInstance(activity)
        val lastShownTime = ConsentManager.getLastShownTime()
        if (System.currentTimeMillis() - lastShownTime < config.minIntervalMs) {
            listener.onSkipped(getAdUnitId() + StringDecoder.decode("", ""))
            return true
        }
        return super.showAdOrProceed(activity, listener)
    }

    /**
     * Merge screens show an ad only when ads are enabled and available, and otherwise launch with
     * code 4. Save screens always launch with code 6, and any other activity does nothing.
     */
    fun routeByActivity(activity: Activity) {
        when (activity) {
            is AudioMergeActivity -> {
                if (AdTimingConfig.enabled && isAvailable(activity))
                    showAd(activity, null)
                else AdLauncher.launch(activity, StringDecoder.decode("", ""), 4)
            }
            is AudioSaveActivity -> AdLauncher.launch(activity, null, 6)
        }
    }
}
