/*
 * Holds one app-open ad loader in process-wide fields and decides when to load it and when to show
 * it. tryShowAd runs a chain of gates (w0.j(), the enabled flag, the show interval, the reload age
 * and readiness), and it returns true only when every gate passes and no loader is held. loadAd
 * creates the loader with an ActivityAdCallbacks listener, which updates isShowing,
 * lastLoadTimeMillis and the callbacks.
 */
package app.ads2

import android.app.Activity
import android.view.MotionEvent

import app.adconfig.BaseAdConfig
import app.adlistener.AdLoadListener
import app.adlistener.AdResultListener
import app.adlistener.AdShowListener
import app.adlistener.BraveVel
import adlog.AdLogger
import app.openad.OpenAdLoader
import kotlinx.serialization.descriptors.SerialDescriptor
import strings.StringDecoder
import app.ui.util.Analytics
import app.util.Utils

import androidx.datastore.preferences.protobuf.w0

import kotlinx.serialization.MissingFieldException

object AdManager {
    var appOpenAd: OpenAdLoader? = null
    var isShowing = false
    var adsEnabled = true
    /**
     * This stays 0 until the first completed load, and isAdAvailable treats 0 as never expired.
     */
    var lastLoadTimeMillis: Long = 0
    var loadCallback: AdLoadListener? = null
    var showCallback: AdResultListener? = null

    val adUnitId: String
        get() = StringDecoder.decode("", "")

    fun isAdAvailable(activity: Activity): Boolean {
        if (appOpenAd == null || !appOpenAd!!.isLoaded()) return false

        if (lastLoadTimeMillis == 0L) return true

        val now = System.currentTimeMillis()

        // Example: if expireMillis were 14,400,000 and the load finished at t, a check at t +
        // 14,400,001 releases the loader and returns false.
        if ((now - lastLoadTimeMillis) > AdConfig.instance.expireMillis) {
            releaseAd(activity)
            return false
        }

        return true
    }

    fun tryShowAd(
        activity: Activity,
        appInitListener: AdListeners.CheckListener?,
    ): Boolean {

        if (w0.j()) {
            appInitListener?.onAdFailed(
                adUnitId
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
            )
            return false
        }
        // Check if ads are disabled
        if (!AdConfig.instance.enabled) {
            appInitListener?.onAdFailed(
                adUnitId
                    + StringDecoder.decode("", "")
                    + adUnitId
                    + StringDecoder.decode("", "")
            )
            return false
        }

        // When Utils.isShortIntervalEnabled() is true, the companion interval (120000 ms once
        // seeded) is used instead of the instance's show interval.
        val interval =
            if (Utils.isShortIntervalEnabled()) {
                AdConfig.intervalMillis
            } else { AdConfig.instance.showIntervalMillis }

        val prefs = AdConfig.instance.prefs()
        if (prefs.getLong(BaseAdConfig.KEY_LAST_LOAD, 0) == 0L) {
            AdConfig.instance.prefs().getLong(BaseAdConfig.KEY_LAST_LOAD, 0)
        }

        val lastShown = AdConfig.instance.prefs().getLong(BaseAdConfig.KEY_LAST_SHOW, 0)
        val now = System.currentTimeMillis()

        // Example: with an interval of 120000, a last show at 1,000,000 and now at 1,100,000, the
        // gap is 100000 < 120000, so the call fails. With no recorded show, lastShown is 0 and the
        // gap is the whole clock value.
        if ((now - lastShown) < interval) {
            appInitListener?.onAdFailed(
                adUnitId
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
            )
            return false
        }
        val lastLoadTime = AdConfig.instance.prefs().getLong(BaseAdConfig.KEY_LAST_LOAD, 0)
        // A held loader older than reloadMillis is reported as failed and released, but the method
        // continues. The checks below therefore see appOpenAd as null.
        if (appOpenAd != null && now - lastLoadTime > AdConfig.instance.reloadMillis) {
            appInitListener?.onAdFailed(
                adUnitId
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
            )
            releaseAd(activity)
        }
        // A ready ad is reported through onAdLoaded, and the call still ends with false.
        if (isAdAvailable(activity)) {
            AdLogger.getInstance().log(
                adUnitId
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
            )
            appInitListener?.onAdLoaded()
            return false
        }

        if (appOpenAd != null) {
            AdLogger.getInstance().log(
                adUnitId
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
                    + StringDecoder.decode("", "")
            )
            return false
        }
        return true
    }

    /**
     * This is true only when every bit of source is also set in event.source. For example, source
     * 6 against an event source of 4 gives 4 and 6 = 4, which is not 6, so the result is false.
     */
    fun hasSource(
        event: MotionEvent,
        source: Int,
    ): Boolean = (event.source and source) == source

    /**
     * The listener is detached before the loader is destroyed, and then the reference is dropped;
     * with no loader held, the call does nothing.
     */
    fun releaseAd(activity: Activity) {
        appOpenAd?.listener = null
        appOpenAd?.destroy(activity)
        appOpenAd = null
    }

    fun loadAd(
        activity: Activity,
        appInitListener: AdListeners.LoadListener?,
    ) {
        // The load callback is wrapped before the loader is created, so the listener can report
        // the result. The KEY_LAST_LOAD time is written when loading is requested, not when it
        // completes, and tryShowAd's reload check reads it.
        loadCallback = AdShowListener(appInitListener)
        appOpenAd =
            OpenAdLoader().apply {
                listener = ActivityAdCallbacks(activity)
            }
        appOpenAd?.load(activity)
        AdConfig.instance
            .prefs()
            .edit()
            .putLong(
                BaseAdConfig.KEY_LAST_LOAD,
                System.currentTimeMillis(),
            ).apply()
    }

    fun showAd(
        activity: Activity,
        appInitListener: AdResultListener?,
    ) {
        // When no ad is available, onAdShown(false) is reported directly and isShowing is left
        // unchanged.
        showCallback = BraveVel(appInitListener)
        if (isAdAvailable(activity)) {
            appOpenAd?.show(activity)
        } else {
            showCallback?.onAdShown(false)
        }
    }

    /**
     * Bits set in newFields but not in oldFields mark missing elements. For example, oldFields
     * 0b101 and newFields 0b111 give bm 0b010, so only element 1's name is collected; all 32 bits
     * are scanned.
     */
    fun throwMissingFields(oldFields: Int, newFields: Int, descriptor: SerialDescriptor): Nothing {
        val missingFields = ArrayList<String>()
        var bm = newFields and oldFields.inv()
        for (index in 0 until 32) {
            if (bm and 1 != 0) {
                missingFields.add(descriptor.getElementName(index))
            }
            bm = bm ushr 1
        }
        throw MissingFieldException(missingFields, descriptor.serialName)
    }

    fun reportAdError(
        adaptiveInfo: Int,
        isAppOpenClick: Boolean,
    ) {
        // Only non-click reports log an event. Codes 1, 2 and 4 each pick their own scene name,
        // and every other code shares one. When isAppOpenClick is true, nothing happens.
        if (!isAppOpenClick) {
            val scene =
                when (adaptiveInfo) {
                    1 -> {
                        StringDecoder.decode("", "")
                    }
                    2 -> {
                        StringDecoder.decode("", "")
                    }
                    4 -> StringDecoder.decode("", "")
                    else -> {
                        StringDecoder.decode("", "")
                    }
                }
            Analytics.logEvent(
                StringDecoder.decode("", ""),
                scene,
            )
            return
        }
    }
}
