/*
 * One click listener serves three screens: the action code picks the branch and decides which type
 * target must be. Code 0 saves an audio merge. Code 1 deletes the track selected in the editor,
 * both from the view model and from the editor view. Any other code starts loading a Lottie
 * animation from the FAQ view's resUrl. A target that does not match its code's expected type
 * throws ClassCastException on click.
 */
package app.ui

import app.ui.util.Analytics
import app.ui.util.AnalyticsTracker
import bravevel.mp3cutter.musiceditor.view.FaqAnswerTextAndImage
import appcontext.AppContextHolder
import strings.StringDecoder
import u4.FaqAnimationFailedListener
import u4.FaqAnimationLoadedListener

class MultiActionClickListener(
    private val target: Any,
    private val action: Int,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        val mode = action
        val source = target
        when (mode) {
            0 -> {
                val merge = source as AudioMergeFragment
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                merge.saveMerge()
            }
            1 -> {
                val fragment = source as AudioTracksFragment
                val application = AppContextHolder.application
                AnalyticsTracker.getInstance(application).track(StringDecoder.decode("", ""))
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                // When no fragment is selected, or the selected one has no trackData, only the
                // first two analytics calls run.
                val selectedFragment = fragment.binding!!.trackEditor.getSelectedFragment()
                selectedFragment?.let { audioFragment ->
                    val trackData = audioFragment.trackData
                    trackData?.let { data ->
                        AnalyticsTracker.getInstance(application).track(StringDecoder.decode("", ""))
                        val viewModel = fragment.viewModel
                        viewModel.removeTrack(data)
                        // drop the deleted fragment from the editor view and redraw
                        val binding = fragment.binding!!
                        val container = binding.trackEditor
                        // Removing the selected fragment from audioFragments before invalidate
                        // keeps the requested redraw from drawing it. The draw listener and
                        // refreshTrackList then run even if nothing was selected at this point.
                        val currentFragment = container.getSelectedFragment()
                        currentFragment?.let { frag ->
                            container.audioFragments.remove(frag)
                            container.invalidate()
                            container.notifyAudioAddAvailability()
                        }
                        val listener = container.drawListener
                        if (listener != null) {
                            listener.onDraw()
                        }
                        fragment.refreshTrackList()
                    }
                }
            }
            else -> {
                val faqView = source as FaqAnswerTextAndImage
                val url = faqView.resUrl
                // A null resUrl makes the click do nothing. Otherwise the loading mask and
                // progress bar are shown (0 == View.VISIBLE) and the play group is hidden (8 ==
                // View.GONE) before the load starts. The success and failure listeners then handle
                // the result.
                url?.let { urlStr ->
                    val bind = faqView.binding
                    val flAnimationView = bind.animationView
                    val flProgress = bind.loadingMask
                    flProgress.setVisibility(0)
                    val progressBar = bind.progressBar
                    progressBar.setVisibility(0)
                    val llPlay = bind.playGroup
                    llPlay.setVisibility(8)
                    val task = com.airbnb.lottie.LottieCompositionFactory.fromUrl(faqView.context, urlStr)
                    task.addListener(FaqAnimationLoadedListener(faqView, flAnimationView))
                    task.addFailureListener(FaqAnimationFailedListener(faqView))
                }
            }
        }
        return
    }
}
