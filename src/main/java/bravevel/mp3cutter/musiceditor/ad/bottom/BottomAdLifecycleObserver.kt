/*
 * Fills the given frame with a looping loading animation, registers an AdBanner for it in
 * AdRegistry and asks the manager for an ad, all in the constructor. The first resume after
 * construction is skipped through skipNextResume, so the ad is not requested twice. Each later
 * resume either hides the container, when w0.j() returns true, or shows the loading view again and
 * registers a fresh banner and request. On construction, a cached screen height is compared with
 * the current one, so a size change drops the stored ad view and resumes both ad managers.
 * Destruction removes the layout listener and the lifecycle registration.
 */
package bravevel.mp3cutter.musiceditor.ad.bottom

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.datastore.preferences.protobuf.w0
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import bravevel.mp3cutter.musiceditor.R
import ads.AdBanner
import ads.AdViewCache
import ads.BoolCallback
import ads.FirstAdManager
import ads.SecondAdManager
import strings.StringDecoder
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import sc.AdRegistry
import app.ui.util.ScreenUtils
import app.ui.util.ViewBoundsUtil
import java.util.Locale

/**
 * Shows a loading animation in the bottom ad container and requests the banner ad
 * when created and again on every later resume.
 */
class BottomAdLifecycleObserver(
    val activity: Activity,
    frame: FrameLayout
) : DefaultLifecycleObserver, ViewTreeObserver.OnGlobalLayoutListener {

    val parent: ViewGroup = frame
    /**
     * Set at the end of init and consumed by the first onResume, which then returns without
     * requesting again.
     */
    var skipNextResume = false

    init {
        // Clears anything left in the frame before the loading view is added.
        parent.removeAllViews()
        val loadingView = LottieAnimationView(activity).apply {
            val container = this@BottomAdLifecycleObserver.parent
            // Right-to-left layouts get their own animation
            val shouldUseAltLottie = container.layoutDirection == View.LAYOUT_DIRECTION_RTL || run {
                val context = container.context
                val supportsRtl = (context.applicationInfo.flags and ApplicationInfo.FLAG_SUPPORTS_RTL) ==
                        ApplicationInfo.FLAG_SUPPORTS_RTL
                // True only if the app declares RTL support and the locale language starts with
                // one of four listed prefixes.
                supportsRtl &&
                        context.resources.configuration.locale.language.lowercase(Locale.getDefault()).let {
                            it.startsWith("") ||
                                    it.startsWith("") ||
                                    it.startsWith("") ||
                                    it.startsWith("")
                        }
            }

            if (shouldUseAltLottie) {
                setAnimation(StringDecoder.decode("", ""))
            } else {
                setAnimation(StringDecoder.decode("", ""))
            }

            repeatCount = LottieDrawable.INFINITE
            playAnimation()
            adjustViewBounds = true
            // Reserves the native banner height so the frame does not collapse while loading.
            minimumHeight = activity.resources.getDimensionPixelSize(R.dimen.ad_native_banner_height)
            id = R.id.m_ad_loading_view
        }
        val lottieParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        parent.addView(loadingView, lottieParams)

        val height = ScreenUtils.measureHeight(activity)
        // Example: a cached 2000 and a measured 2200 update the cache, drop the stored ad view and
        // resume both managers; on a first run the height is only stored.
        if (AdViewCache.cachedHeight == null) AdViewCache.cachedHeight = height
        val cached = AdViewCache.cachedHeight
        if (cached == null || cached != height) {
            AdViewCache.cachedHeight = height
            AdRegistry.adViews.remove(StringDecoder.decode("", ""))
            FirstAdManager.onResume(activity)
            SecondAdManager.onResume(activity)
        }
        AdRegistry.adViews[StringDecoder.decode("", "")] = AdBanner(activity, parent)
        AdRegistry.manager?.requestAd(StringDecoder.decode("", ""))

        parent.viewTreeObserver.addOnGlobalLayoutListener(this)
        skipNextResume = true
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
        if (skipNextResume) {
            skipNextResume = false
            return
        }

        // Any exception while checking skips this resume entirely and leaves the frame as it is.
        try {
            if (w0.j()) {
                ViewBoundsUtil.setVisible(parent, false)
                (parent.context as? BoolCallback)?.onResult(false)
                return
            }
        } catch (e: Exception) {
            return
        }

        val loadingView = parent.findViewById<View>(R.id.m_ad_loading_view)
        // Shows the frame and the loading view again only if the loading view is still inside the
        // frame.
        if (loadingView != null) {
            parent.visibility = View.VISIBLE
            loadingView.visibility = View.VISIBLE
        }
        AdRegistry.adViews[StringDecoder.decode("", "")] = AdBanner(activity, parent)
        AdRegistry.manager?.requestAd(StringDecoder.decode("", ""))
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Removes both registrations made for this observer.
        parent.viewTreeObserver.removeOnGlobalLayoutListener(this)
        owner.lifecycle.removeObserver(this)
    }

    override fun onGlobalLayout() {
    }
}
