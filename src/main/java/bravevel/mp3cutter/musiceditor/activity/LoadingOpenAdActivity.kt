/*
 * Shows a loading screen with a logo and a Lottie progress animation while an app-open ad is
 * awaited. onCreate inflates the layout, checks that each required child exists, builds the
 * binding, lifts the logo and starts the animation. With the ad config enabled the animation loops
 * with no time limit; otherwise a countdown timer bounded by the fetch timeout is started with
 * this activity. showAd then either hides the progress or finishes the screen, and onDestroy
 * cancels any timer still running.
 */
package bravevel.mp3cutter.musiceditor.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import bravevel.mp3cutter.musiceditor.R
import strings.StringDecoder
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.imageview.ShapeableImageView
import views.ViewFinder as ViewBindings
import kotlinx.coroutines.flow.internal.setLottieAnimation
import m3.AdResultListener
import app.ads2.AdConfig
import utils.DeviceUtils
import base.BaseActivity
import y3.LoadingAdBinding
import app.listeners.AdCountdownTimer

class LoadingOpenAdActivity : BaseActivity(), AdResultListener {
    companion object {
        private val TAG: String = StringDecoder.e("", "")
    }
    
    private lateinit var binding: LoadingAdBinding
    
    /**
     * Only created when the ad config is disabled; hideProgress and onDestroy both null it, so
     * cancelling twice is harmless.
     */
    private var timer: AdCountdownTimer? = null
    
    private var adShown = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to this activity's lifecycle, so the callback is dropped automatically when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback())
        
        val view = layoutInflater.inflate(R.layout.activity_loading_open_ad_layout, null, false)
        // Each required child is looked up in turn; the first missing one is reported by its resource name
        var missingId = R.id.app_name
        if ((ViewBindings.findChildViewById(R.id.app_name, view) as ImageView?) != null) {
            missingId = R.id.logo
            val logo = ViewBindings.findChildViewById(R.id.logo, view) as ShapeableImageView?
            if (logo != null) {
                missingId = R.id.logo_bg
                if ((ViewBindings.findChildViewById(R.id.logo_bg, view) as ImageView?) != null) {
                    missingId = R.id.progress
                    val progress = ViewBindings.findChildViewById(R.id.progress, view) as LottieAnimationView?
                    if (progress != null) {
                        // Throws ClassCastException if the layout's root is not a
                        // ConstraintLayout.
                        val root = view as ConstraintLayout
                        val newBinding = LoadingAdBinding(root, logo, progress)
                        StringDecoder.e("", "")
                        binding = newBinding
                        setContentView(root)
                        
                        StringDecoder.e("", "")
                        val params = binding.logo.layoutParams as ViewGroup.MarginLayoutParams
                        // A fifth of the screen height, for example 400 px on a 2000 px tall
                        // display.
                        params.bottomMargin = resources.displayMetrics.heightPixels / 5
                        binding.logo.layoutParams = params
                        
                        binding.progress.visibility = View.VISIBLE
                        StringDecoder.e("", "")
                        // The animation asset is chosen by whether the device is a tablet.
                        binding.progress.setLottieAnimation(
                            if (DeviceUtils.isTablet(this)) StringDecoder.e(
                                "",
                                ""
                            ) else StringDecoder.e("", "")
                        )
                        val enableAd: Boolean = AdConfig.isConfigEnabled
                        // Looping keeps the animation running until showAd arrives, since no timer
                        // limits the wait in this branch.
                        if (enableAd) {
                            binding.progress.loop(true)
                        } else {
                            timer = AdCountdownTimer(AdConfig.fetchTimeoutMillis, this)
                            timer?.start()
                        }
                        binding.progress.playAnimation()
                        // Returning here skips the exception below, which is reached only when a
                        // lookup failed.
                        return
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.e("", "") + resourceName)
    }
    
    override fun onDestroy() {
        timer?.cancel()
        timer = null
        
        super.onDestroy()
        overridePendingTransition(-1, -1)
    }
    
    override fun hasAdOnLaunch(): Boolean = false
    
    inner class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // While the ad config is enabled, back presses are consumed and ignored, so the user
            // stays on this screen until the ad result arrives.
            if (!AdConfig.isConfigEnabled) finish()
        }
    }
    
    override fun showAd(adLoaded: Boolean) {
        // A loaded ad leaves the activity open with only the progress hidden; no ad closes the
        // screen.
        if (adLoaded) {
            hideProgress()
        } else finish()
    }
    
    private fun hideProgress() {
        // The timer is cancelled first so it cannot fire after the ad result. INVISIBLE keeps the
        // animation's layout space, so the logo does not move.
        timer?.cancel()
        timer = null
        StringDecoder.e("", "")
        binding.progress.visibility = View.INVISIBLE
    }
}
