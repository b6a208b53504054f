/*
 * Runs the launch screen: it checks Decoder.isLoaded and several signature guards, starts the ad
 * SDKs, then waits for readiness signals before opening either LanguageActivity or the main
 * screen. Lifecycle callbacks and SplashHost callbacks post message codes to a main-looper
 * DispatcherHandler, which keeps flags for resumed, fragment ready, data ready, ad closed and
 * timed out. Each MSG_TRY_JUMP re-checks those flags, and the timeout armed in onCreate lets the
 * jump happen even if the other signals never arrive. The launched flag makes navigation happen at
 * most once per handler.
 */
package bravevel.mp3cutter.musiceditor.activity

import adsdk.AdSdk
import altads.AltBackupInterstitial
import altads.AltSplashAdConfig
import altads.AltSplashInterstitial
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.datastore.preferences.protobuf.w0
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.R
import base.BaseActivity
import callbacks.AdInitCallback
import check.SignatureChecker
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import config.RemoteConfigUtils
import app.ui.util.ConsentManager
import defaultads.DefaultBackupInterstitial
import defaultads.DefaultSplashAdConfig
import defaultads.DefaultSplashInterstitial
import dev.android.player.framework.utils.bindWindowFocusFix
import dialog.NegativeClickListener
import dialog.PositiveClickListener
import guard.SignatureGuard
import java.util.Arrays
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.AdInitListener
import locale.LocaleHelper
import ltd.inston.decode.Decoder
import mediation.MediationSetup
import navigation.OpenMainAction
import navigation.SplashNavigator
import preload.AdPreloader
import settings.AppSettings
import splash.SplashHost
import strings.StringDecoder
import ui.SplashFragment
import utils.AnalyticsUtils
import utils.MD5Utils
import verify.SignatureVerifier

class SplashActivity : BaseActivity(), SplashHost {

    /**
     * Set in onCreate to true only on first launch in the alt consent flow; when the jump happens
     * it selects LanguageActivity instead of the main screen, and isLoadSplashAd reports it to the
     * host.
     */
    var needLoadSplashAd = false

    /**
     * Lazy, so ConsentManager is first asked when DispatcherHandler's constructor reads it in
     * onCreate, and the answer is kept for the activity's life.
     */
    private val useAltFlow by lazy { ConsentManager.getInstance(this).isAltFlow() }

    /**
     * Flag-based state machine run on the main looper, so messages are handled one at a time and
     * the flags need no locking; the activity reference is held until the handler is dropped.
     */
    class DispatcherHandler(activity: SplashActivity) :
        Handler(Looper.getMainLooper()) {
        private val activity: SplashActivity? = activity
        /**
         * The timeout is chosen once at construction, from the flow active at that moment.
         */
        private val delayMillis =
            if (activity.useAltFlow) AltSplashAdConfig.timeoutMillis else DefaultSplashAdConfig.timeoutMillis
        /**
         * Becomes true just before navigation; after that every MSG_NEXT and MSG_TRY_JUMP returns
         * early.
         */
        private var launched = false
        private var timedOut = false
        private var resumed = false
        private var dataReady = false
        private var adLoaded = false
        private var fragmentReady = false

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val a = activity ?: return
            // Queued messages can still arrive after the activity is finishing or destroyed, so
            // they are dropped here rather than starting navigation from a dead screen.
            if (a.isDestroyed || a.isFinishing) {
                return
            }
            when (msg.what) {
                MSG_NEXT -> {
                    if (launched) {
                        return
                    }
                    // Runs in the activity's lifecycleScope so the work stops if the activity is
                    // destroyed; the config read is moved to the IO dispatcher.
                    a.lifecycleScope.launch {
                        val isNeedLoad = withContext(Dispatchers.IO) {
                            if (ConsentManager.getInstance(a).isAltFlow()) {
                                AltSplashAdConfig.needLoadSplashAd
                            } else {
                                DefaultSplashAdConfig.needLoadSplashAd
                            }
                        }
                        val isPrem = w0.j()
                        // The progress path is taken only when isNeedLoad is true, w0.j() returns
                        // false and no ad has closed yet; every other case goes straight to
                        // loadSplashAd.
                        if (isNeedLoad && !isPrem && !adLoaded) {
                            val context = AppContextHolder.application
                            val connectivityManager =
                                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                            // Both branches end by posting MSG_FRAGMENT_LOADED, directly here or
                            // through loadSplashAd, so fragmentReady is set either way; only the
                            // connected branch starts the fragment's ad progress instead of
                            // finishing it.
                            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                                val fragment = a.currentFragment as? SplashFragment
                                if (fragment != null) {
                                    fragment.lifecycleScope.launch {
                                        fragment.startAdProgress()
                                    }
                                }
                                a.dispatcher?.sendEmptyMessage(MSG_FRAGMENT_LOADED)
                            } else {
                                a.loadSplashAd()
                            }
                        } else {
                            a.loadSplashAd()
                        }
                    }
                }

                MSG_INITIAL_STATE -> {
                    // Arms the timeout: after delayMillis the jump is forced whatever the other
                    // flags say.
                    sendEmptyMessageDelayed(MSG_RELEASE_TO_NEED_SHOW_AD, delayMillis)
                }

                MSG_RELEASE_TO_NEED_SHOW_AD -> {
                    // timedOut skips every condition in MSG_TRY_JUMP, so it is the fallback when
                    // resume, data or the ad never arrive.
                    timedOut = true
                    sendEmptyMessage(MSG_TRY_JUMP)
                }

                MSG_RESUME -> {
                    resumed = true
                    // Removing any pending MSG_TRY_JUMP before re-posting collapses bursts of
                    // signals into a single check 100 ms later.
                    removeMessages(MSG_TRY_JUMP)
                    sendEmptyMessageDelayed(MSG_TRY_JUMP, 100L)
                }

                MSG_PAUSE -> {
                    // Only clears the flag; a pending MSG_TRY_JUMP still runs but returns early
                    // unless the timeout has fired.
                    resumed = false
                }
                MSG_AD_CLOSED -> {
                    // Closing the ad satisfies the same condition as data ready, so either one can
                    // unblock the jump.
                    adLoaded = true
                    removeMessages(MSG_TRY_JUMP)
                    sendEmptyMessageDelayed(MSG_TRY_JUMP, 100L)
                }
                MSG_DATA_READY -> {
                    dataReady = true
                    // loadSplashAd posts MSG_FRAGMENT_LOADED, so fragmentReady follows data ready
                    // and the jump is re-checked.
                    a.loadSplashAd()
                }
                MSG_FRAGMENT_LOADED -> {
                    fragmentReady = true
                    sendEmptyMessage(MSG_TRY_JUMP)
                }
                MSG_TRY_JUMP -> {
                    // Logs the flags once before the launched check and again after it.
                    val sb = StringBuilder()
                    sb.append(StringDecoder.decode("", ""))
                    sb.append(launched).append("").append("")
                    sb.append(timedOut).append("").append("HQNzTpmy")
                    sb.append(resumed).append("").append("")
                    sb.append(fragmentReady).append("").append("")
                    sb.append(dataReady).append("").append("")
                    sb.append(adLoaded).append(',')
                    Log.i(TAG, sb.toString())

                    if (launched) {
                        return
                    }

                    val sb2 = StringBuilder()
                    sb2.append(StringDecoder.decode("", ""))
                    sb2.append(launched).append("").append("ydjzYfoz")
                    sb2.append(timedOut).append("").append("")
                    sb2.append(resumed).append("").append("ctxfmTkx")
                    sb2.append(fragmentReady).append("").append("")
                    sb2.append(dataReady).append("").append("TfkmHF63")
                    Log.i(TAG, sb2.append(adLoaded).append(',').toString())

                    // Without a timeout, the page must be visible, the fragment ready,
                    // and either the data ready or the ad closed.
                    if (!timedOut) {
                        if (!resumed) {
                            return
                        }
                        if (!fragmentReady) {
                            return
                        }
                        // Example: not timed out, resumed and fragmentReady true, dataReady and
                        // adLoaded false, so this returns; a later MSG_AD_CLOSED sets adLoaded and
                        // the next check reaches the jump.
                        if (!dataReady && !adLoaded) {
                            return
                        }
                    }
                    // Set before navigating, so an exception caught below still leaves launched
                    // true and the jump is never retried.
                    launched = true
                    try {
                        // This call posts another MSG_FRAGMENT_LOADED, whose MSG_TRY_JUMP now
                        // returns at once because launched is true.
                        a.loadSplashAd()
                        if (a.useAltFlow) {
                            AdPreloader.start()
                        }
                        if (a.needLoadSplashAd) {
                            a.startLanguageActivity()
                        } else {
                            val nextActivity = SplashNavigator(a, useDefaultBackPress = false)
                            val nextActivityPair = OpenMainAction(nextActivity.activity)
                            val isAltFlow = ConsentManager.getInstance(nextActivity.activity).isAltFlow()
                            nextActivity.activity.bindWindowFocusFix(isAltFlow, nextActivityPair)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Drops the pending timeout so it cannot post a further MSG_TRY_JUMP after the
                    // jump.
                    removeMessages(MSG_RELEASE_TO_NEED_SHOW_AD)
                }
            }
        }

        companion object {
            val TAG = StringDecoder.decode("", "")
        }
    }

    /**
     * Prepares the locale, runs a signature check, then starts LanguageActivity as a first open
     * and finishes the splash so it is not left on the back stack.
     */
    fun startLanguageActivity() {
        val nextActivity = SplashNavigator(this, useDefaultBackPress = false)
        LocaleHelper.prepare(nextActivity.activity)
        try {
            // Compares a fixed slice of the signature string; a string too short for the slice
            // throws, and the catch routes that to fail() as well.
            val signature = SignatureChecker.getSignature(nextActivity.activity).substring(2389, 2420)
            if (!signatureMatches(signature, SignatureChecker.random)) {
                SignatureChecker.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SignatureChecker.fail()
        }
        nextActivity.activity.startActivity(
            LanguageActivity.newIntent(
                activity = nextActivity.activity,
                isFirstOpen = true,
                useDefaultBackPress = nextActivity.useDefaultBackPress
            )
        )
        nextActivity.activity.overridePendingTransition(-1, -1)
        nextActivity.activity.finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When Decoder is not loaded, an analytics event is logged if analytics is enabled and a
        // dialog is shown, and onCreate returns before the handler is created, so no splash
        // message is ever processed.
        if (!Decoder.isLoaded) {
            val appContext: Context? = applicationContext
            val values = arrayOf<Any?>("load zoe error", packageName)
            val keys = arrayOf("content_type", "item_id")
            if (appContext != null) {
                // -1 means not read yet; the remote value, defaulting to 1, is cached in
                // AnalyticsUtils for later calls.
                if (AnalyticsUtils.enableState == -1) {
                    AnalyticsUtils.enableState =
                        RemoteConfigUtils.getInt(appContext, null, "enable_analytics", 1)
                }
                if (AnalyticsUtils.enableState == 1) {
                    try {
                        val params = Bundle()
                        // keys and values are paired by index; Strings are cut to their first 100
                        // characters (a 120-character package name keeps 100), Longs go in as
                        // longs, and any other type is skipped.
                        for (index in values.indices) {
                            val value = values[index]
                            if (value is String) {
                                params.putString(
                                    AnalyticsUtils.formatKey(keys[index]),
                                    value.substring(0, minOf(100, value.length))
                                )
                            } else if (value is Long) {
                                params.putLong(AnalyticsUtils.formatKey(keys[index]), value)
                            }
                        }
                        FirebaseAnalytics.getInstance(appContext)
                            .logEvent(AnalyticsUtils.formatKey("select_content"), params)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            // Not cancelable, so the dialog closes only through one of its two buttons.
            AlertDialog.Builder(this)
                .setMessage(2131952167)
                .setPositiveButton(2131951648, PositiveClickListener(this))
                .setNegativeButton(2131951647, NegativeClickListener())
                .setCancelable(false)
                .create()
                .show()
            return
        }

        try {
            // Same check as in startLanguageActivity but with SignatureGuard and its own slice;
            // any exception also leads to fail().
            val signature = SignatureGuard.getSignature(this).substring(2747, 2778)
            if (!signatureMatches(signature, SignatureGuard.random)) {
                SignatureGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SignatureGuard.fail()
        }
        try {
            val signature = SignatureVerifier.getSignature(this).substring(1729, 1760)
            if (!signatureMatches(signature, SignatureVerifier.random)) {
                SignatureVerifier.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SignatureVerifier.fail()
        }

        // Clears anything queued on an earlier handler before replacing it; the first message then
        // arms the timeout.
        dispatcher?.removeCallbacksAndMessages(null)
        dispatcher = DispatcherHandler(this)
        dispatcher?.sendEmptyMessage(MSG_INITIAL_STATE)

        SplashHost.instance = this
        needLoadSplashAd = AppSettings.get(this).isFirstLaunch &&
            ConsentManager.getInstance(AppContextHolder.application).isAltFlow()

        val config = AdSdk.Config()
        config.key = ""
        config.code = 22
        // Debug mode follows the manifest's debuggable flag.
        config.debug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        config.enabled = true
        // Init failures are only printed, so the splash flow carries on without the SDK.
        try {
            AdSdk.init(this, config)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        val initCallback = AdInitCallback
        MediationSetup.init(this)
        try {
            // In debug builds the device is registered as an ad test device, using the uppercase
            // MD5 of its ANDROID_ID.
            if (AdSdk.isDebug) {
                val androidId: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                val md5 = MD5Utils().getMD5(androidId)
                val testDeviceIds = listOf(md5.uppercase(Locale.getDefault()))
                val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
                MobileAds.setRequestConfiguration(configuration)
            }
            MobileAds.initialize(this, AdInitListener(initCallback))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // When this activity is not the task root and the intent carries the category or action
        // compared here, the duplicate splash finishes at once.
        if (!isTaskRoot) {
            val action = intent.action
            if (intent.hasCategory(StringDecoder.decode("", "")) ||
                action != null && action == StringDecoder.decode("", "")
            ) {
                finish()
            }
        }
    }

    /**
     * Null until onCreate passes the Decoder check, so every `dispatcher?.` send before that, or
     * on the dialog path, does nothing.
     */
    private var dispatcher: DispatcherHandler? = null

    override fun onDestroy() {
        // Clears the static host reference so it does not outlive this activity; queued messages
        // are left, and handleMessage ignores them once the activity is destroyed.
        SplashHost.instance = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume only post messages; the handler decides what they mean for the jump.
        dispatcher?.sendEmptyMessage(MSG_PAUSE)
    }

    override fun onResume() {
        super.onResume()
        dispatcher?.sendEmptyMessage(MSG_RESUME)
    }

    /**
     * Finishes the fragment's progress, if a SplashFragment is current, and reports the fragment
     * as loaded; several handler branches reach the jump check this way.
     */
    fun loadSplashAd() {
        val fragment = currentFragment as? SplashFragment
        if (fragment != null) {
            fragment.lifecycleScope.launch {
                fragment.finishProgress()
            }
        }
        dispatcher?.sendEmptyMessage(MSG_FRAGMENT_LOADED)
    }

    /**
     * Compares the UTF-8 bytes of [signature] with the expected value, either completely
     * or, on even milliseconds, only up to a random index within the first half.
     */
    private fun signatureMatches(signature: String, random: Random): Boolean {
        val actual = signature.toByteArray(Charsets.UTF_8)
        val expected = "".toByteArray(Charsets.UTF_8)
        if (System.currentTimeMillis() % 2 == 0L) {
            // Example: a 31-byte slice gives actual.size / 2 = 15, so end falls in 0..14 and the
            // inclusive loop compares between 1 and 15 leading bytes.
            val end = random.nextInt(0, actual.size / 2)
            for (index in 0..end) {
                if (actual[index] != expected[index]) {
                    return false
                }
            }
            return true
        }
        return Arrays.equals(expected, actual)
    }

    /**
     * The base activity shows this fragment through createFragment, getFragmentTag and
     * showFragment.
     */
    override fun createFragment(): Fragment {
        return SplashFragment()
    }

    override fun getFragmentTag(): String = SplashFragment::class.java.simpleName

    /**
     * Exposes the first-launch flag to SplashHost callers.
     */
    override fun isLoadSplashAd(): Boolean = needLoadSplashAd

    override fun onAdClosed() {
        // Forwarded to the handler, where it sets adLoaded and schedules a jump check.
        dispatcher?.sendEmptyMessage(MSG_AD_CLOSED)
    }

    override fun showFragment(fragment: Fragment) {
        // Added to the id_frag container without a back-stack entry.
        supportFragmentManager.beginTransaction()
            .add(R.id.id_frag, fragment, null)
            .commit()
    }

    /**
     * Posts MSG_DATA_READY, then shows the primary interstitial for the current flow if it is
     * ready, or else the backup; when neither is ready no ad is shown and the data-ready path
     * alone unblocks the jump.
     */
    override fun startAfterSplash() {
        ConsentManager.getInstance(this).isAltFlow().let { isNeedLoadAd ->
            bindWindowFocusFix(isNeedLoadAd) {
                val activity = this
                dispatcher?.sendEmptyMessage(MSG_DATA_READY)
                if (isNeedLoadAd) {
                    if (AltSplashInterstitial.loader.isReady(activity)) {
                        AltSplashInterstitial.loader.show(activity, FirstAdCallback())
                    } else if (AltBackupInterstitial.loader.isReady(activity)) {
                        AltBackupInterstitial.loader.show(activity, SecondAdCallback())
                    }
                } else {
                    if (DefaultSplashInterstitial.loader.isReady(activity)) {
                        DefaultSplashInterstitial.loader.show(activity, ThirdAdCallback())
                    } else if (DefaultBackupInterstitial.loader.isReady(activity)) {
                        DefaultBackupInterstitial.loader.show(activity, FourthAdCallback())
                    }
                }
            }
        }
    }

    /** Message codes handled by [DispatcherHandler]. */
    private companion object {
        const val MSG_INITIAL_STATE = 8
        const val MSG_RELEASE_TO_NEED_SHOW_AD = 9
        const val MSG_RESUME = 1
        const val MSG_PAUSE = 2
        const val MSG_DATA_READY = 5
        const val MSG_AD_CLOSED = 4
        const val MSG_FRAGMENT_LOADED = 3
        const val MSG_NEXT = 6
        const val MSG_TRY_JUMP = 7
    }
}
