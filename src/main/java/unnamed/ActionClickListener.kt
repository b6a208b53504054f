/*
 * One click listener class serves three screens. It picks its behaviour by mode and casts the
 * target to match, so a target of the wrong type for its mode throws ClassCastException on click.
 * Mode 0 closes a FadeDialogFragment after notifying its dismiss listener. Mode 1 records
 * analytics and opens the track picker for the fragment's selected track. Every other mode shows a
 * loading state on a FaqAnswerDeletePart and loads a Lottie animation from its URL.
 */
package unnamed

import android.view.View
import app.ui.util.Analytics
import app.ui.util.AnalyticsTracker
import animation.AnimationFailedListener
import animation.AnimationLoadedListener
import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.view.FaqAnswerDeletePart
import com.airbnb.lottie.LottieCompositionFactory
import databinding.AudioTracksBinding
import strings.StringDecoder
import app.ui.AudioTracksFragment

class ActionClickListener(private val target: Any, private val mode: Int) : View.OnClickListener{

    override fun onClick(view: View?) {
        when(mode) {
            0 -> {
                val dialog = target as FadeDialogFragment
                // The listener runs before dismiss(), while the dialog is still showing.
                dialog.dismissListener?.onDismiss()
                dialog.dismiss()
            }
            1 -> {
                val fragment = target as AudioTracksFragment
                AnalyticsTracker.getInstance(AppContextHolder.context).track(StringDecoder.decode("", ""))
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                // Throws NullPointerException if the fragment's binding has already been cleared.
                val trackIndex = (fragment.binding!! as AudioTracksBinding).trackList.selectedIndex()
                val viewModel = fragment.viewModel
                val activity = fragment.requireActivity()
                val source = StringDecoder.decode("", "")
                viewModel.openTrackPicker(activity, source, fragment.pickAudioLauncher, trackIndex, -1)
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            else -> {
                val part = target as FaqAnswerDeletePart
                val source = part.resUrl
                // With no URL the click does nothing and the visibility of the views is left
                // unchanged.
                if (source != null) {
                    val partBinding = part.binding
                    val animationView = partBinding.animationView
                    part.setSpacing(com.android.billingclient.api.m0_2.h(40))
                    // Show the loading state until the animation is loaded
                    partBinding.loadingBackground.visibility = View.VISIBLE
                    partBinding.loadingIndicator.visibility = View.VISIBLE
                    partBinding.contentGroup.visibility = View.GONE
                    // Loading runs asynchronously, and the result reaches the two listeners added
                    // next, both of which receive the part.
                    val task = LottieCompositionFactory.fromUrl(part.context, source)
                    task.addListener(AnimationLoadedListener(part, animationView))
                    task.addFailureListener(AnimationFailedListener(part))
                }
            }
        }
    }
}
