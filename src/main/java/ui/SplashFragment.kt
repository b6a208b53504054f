/*
 * Inflates the splash layout and, once its view exists, asks the shared SplashHost instance, if
 * there is one, to go on past the splash. startAdProgress animates the bar from where it stands
 * towards 90 over 8 s, and finishProgress cancels that and sets it to 100. Both return quietly
 * after onDestroyView, which clears the bar and the animator.
 */
package ui

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import bravevel.mp3cutter.musiceditor.R
import splash.SplashHost

/** The splash screen: logo and a progress bar that runs while the splash ad loads. */
class SplashFragment : Fragment() {

    private var progress: ProgressBar? = null
    private var animator: ObjectAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_splash, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progress = view.findViewById(R.id.splash_progress)
        SplashHost.instance?.startAfterSplash()
    }

    /** Runs the bar towards its end while the splash ad loads. */
    fun startAdProgress() {
        val bar = progress ?: return
        // Cancelling first lets a repeat call restart from the current value: a bar at 40 then
        // animates 40 to 90, rather than two animators setting it at once.
        animator?.cancel()
        animator = ObjectAnimator.ofInt(bar, "progress", bar.progress, PROGRESS_WAIT).apply {
            duration = AD_PROGRESS_MILLIS
            start()
        }
    }

    fun finishProgress() {
        animator?.cancel()
        animator = null
        progress?.progress = PROGRESS_MAX
    }

    override fun onDestroyView() {
        // Stop the animator before the view goes, so it no longer writes progress into a bar that
        // is being torn down.
        animator?.cancel()
        animator = null
        progress = null
        super.onDestroyView()
    }

    private companion object {
        const val PROGRESS_WAIT = 90
        const val PROGRESS_MAX = 100
        const val AD_PROGRESS_MILLIS = 8_000L
    }
}
