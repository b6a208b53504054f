/*
 * Tries the ad slots one after another until one fills, and decides when a filled ad may be shown.
 * load drops slots with empty ids and passes an iterator to loadNext, which makes one AdSource per
 * slot and moves on after each failure, so slots are tried in map order and the first fill wins.
 * The filled source and its load time are kept in source and loadedAt. canShow checks them against
 * the expiry and against the last show time kept in ConsentManager. show clears source before
 * showing, so a loaded ad is shown only once.
 */
package adconfig

import adsource.AdSource
import adtype.PairKey
import android.app.Activity
import app.ui.util.ConsentManager
import listeners.AdLoadListener
import listeners.AdResultListener
import listeners.AdShowListener

/**
 * A full-screen ad placement: a waterfall of ad ids ([getAdUnitIds]) loaded in turn until one fills,
 * shown once, no sooner than [getShowInterval] after the last full-screen ad (-1: no limit), and
 * dropped [getExpiryMillis] after loading (-1: never).
 */
abstract class BaseAdConfig2 {
    abstract fun createAdSource(entry: Map.Entry<*, *>): AdSource
    abstract fun getShowInterval(): Long
    abstract fun getStartDelay(): Long
    abstract fun getExpiryMillis(): Long
    abstract fun getName(): String
    abstract fun getLogTag(): String
    abstract fun getAdUnitIds(activity: Activity?): LinkedHashMap<PairKey, String>

    /**
     * Set only when a slot fills, and cleared by show or by canShow on expiry; null means there is
     * nothing to show.
     */
    private var source: AdSource? = null
    private var loadedAt = 0L

    fun load(activity: Activity, listener: AdLoadListener) {
        loadNext(activity, getAdUnitIds(activity).entries.filter { it.value.isNotEmpty() }.iterator(), listener)
    }

    private fun loadNext(activity: Activity, entries: Iterator<Map.Entry<PairKey, String>>, listener: AdLoadListener) {
        // The slots ran out, or none had an id: the caller gets one failure carrying the placement
        // name, not the last slot's message.
        if (!entries.hasNext()) {
            listener.onAdFailed(getName())
            return
        }
        val next = createAdSource(entries.next())
        next.load(activity, object : AdLoadListener {
            override fun onAdLoaded() {
                source = next
                loadedAt = System.currentTimeMillis()
                listener.onAdLoaded()
            }

            // Each failure moves the shared iterator on, so a waterfall of three ids ends after at
            // most three loads.
            override fun onAdFailed(message: String) = loadNext(activity, entries, listener)
        })
    }

    fun canShow(activity: Activity): Boolean {
        val ad = source ?: return false
        val now = System.currentTimeMillis()
        // Example: with expiry 3600000 and the ad loaded 4000000 ms ago, 4000000 > 3600000, so the
        // ad is dropped and a new load is needed.
        if (getExpiryMillis() >= 0 && now - loadedAt > getExpiryMillis()) {
            source = null
            return false
        }
        val lastShown = ConsentManager.getInstance(activity).getLastShowTime()
        // Example: with interval 30000 and the last show 20000 ms ago, 20000 < 30000 gives false.
        // Every instance of this class stamps the same ConsentManager time in show.
        return ad.isLoaded() && (getShowInterval() < 0 || now - lastShown >= getShowInterval())
    }

    fun show(activity: Activity, listener: AdResultListener) {
        val ad = source ?: return listener.onAdClosed()
        source = null
        // The time is stamped before the ad is shown, so the interval counts from this attempt
        // even if the ad then fails to show.
        ConsentManager.getInstance(activity).setLastShowTime(System.currentTimeMillis())
        ad.show(activity, listener)
    }

    /** Shows the ad when it can, else tells [listener] why not; true: the show was dealt with. */
    open fun tryShow(activity: Activity, listener: AdShowListener): Boolean {
        // Both branches return true. The listener hears only of the failure, and the result
        // callbacks of the show are ignored.
        if (!canShow(activity)) {
            listener.onAdFailed(getName())
            return true
        }
        show(activity, object : AdResultListener {
            override fun onRewardResult(granted: Boolean) {}

            override fun onAdClosed() {}
        })
        return true
    }
}
