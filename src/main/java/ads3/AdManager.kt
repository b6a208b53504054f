/*
 * Watches network changes and, five seconds after a network becomes available, tries to load the
 * shared interstitial ad into the activity that the foreground tracker currently holds. The
 * network callbacks do no work themselves. They only post message codes to a handler on the main
 * looper, so the online flag and the ad work change on the main thread. A load goes ahead only
 * when the device is still online, there is a current activity, no ad is showing or pending for
 * it, and a shared ad exists. The listener clears the shared ad whether the load succeeds or
 * fails.
 */
package ads3

import adsdk.AdLog
import adsdk.AdState
import adsdk.InterstitialAd
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.os.Message
import coroutines.CoroutineScope
import coroutines.createScope
import kotlin.coroutines.CoroutineContext
import listeners.AdLoadListener
import logging.Logger
import strings.StringDecoder
import tracking.ForegroundTracker

class AdManager {

    companion object {
        @JvmField
        var interstitialAd : InterstitialAd? = null
    }

    /**
     * Handles the result of one load. Both outcomes set the shared ad to null, so later checks
     * skip loading until something assigns a new ad.
     */
    class InterstitialListener(activity : Activity) : AdLoadListener{
        init {
            StringDecoder.decode("", "")
        }

        val appContext: Context = activity

        override fun onAdLoaded() {
            interstitialAd = null
            AdLog.log("", "", Logger.getInstance())
        }

        override fun onAdFailed(message : String) {
            interstitialAd = null
            Logger.getInstance()
            Logger.d(StringDecoder.decode("", "") + message)
        }
    }

    class NetworkWatcher : ConnectivityManager.NetworkCallback(), CoroutineScope {
        private val scope = createScope()
        override val coroutineContext: CoroutineContext
            get() = scope.coroutineContext
        /**
         * Read and written only inside the main-looper handler. The callbacks change it only by
         * posting messages.
         */
        var online = false
        /**
         * Message codes for the handler. They only need to differ from each other.
         */
        private val availableWhat = 1
        private val lostWhat = 3
        private val checkWhat = 8

        private val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == availableWhat) {
                    online = true
                    Logger.getInstance()
                    Logger.d(StringDecoder.decode("", ""))
                    // Each availability event schedules its own check. For example, two
                    // onAvailable calls 1000 ms apart produce two checks, 5000 ms after each call.
                    sendEmptyMessageDelayed(checkWhat, 5000)
                } else if (msg.what == lostWhat) {
                    // A check that is already scheduled is not removed. It still runs, but it sees
                    // offline and only logs. For example, if onLost comes 2000 ms after
                    // onAvailable, the check at 5000 ms logs and loads nothing.
                    online = false
                    AdLog.log("", "", Logger.getInstance())
                } else if(msg.what == checkWhat) {
                    Logger.getInstance()
                    Logger.d(StringDecoder.decode("", ""))

                    // Null when the tracker holds no reference or when the referenced activity is
                    // no longer available.
                    val currentActivity = ForegroundTracker.getInstance().activityRef?.get() as Activity?
                    if (currentActivity != null && online) {
                            val listener = InterstitialListener(currentActivity)

                            // Skips loading when an ad is already showing or pending for this
                            // activity, so a second ad is not started on top of it.
                            if (AdState.findShowing(currentActivity) != null || AdState.findPending(currentActivity) != null) {
                                AdLog.log("", "", Logger.getInstance())
                            } else {
                                System.currentTimeMillis()
                                if (interstitialAd == null) {
                                    AdLog.log("", "", Logger
                                        .getInstance())
                                } else {
                                    Logger.getInstance()
                                    Logger.d(StringDecoder.decode("", "") + interstitialAd?.describe() + StringDecoder.decode("", ""))
                                    // The listener built above clears the shared ad when this load
                                    // finishes or fails.
                                    interstitialAd?.load(currentActivity, listener)
                                }
                        }
                    } else {
                        AdLog.log("", "", Logger.getInstance())
                    }
                }
            }
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Posting moves the state change onto the main-looper handler instead of running it
            // inside the callback.
            handler.sendEmptyMessage(availableWhat)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            handler.sendEmptyMessage(lostWhat)
        }
    }
}
