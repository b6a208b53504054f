/*
 * Runs a timed, four-phase loading animation on a main-looper handler, then either shows a
 * loading-screen ad or closes the activity. Once MSG_START reaches the handler, MessageCallback
 * steps progress 0→30→60→90→100 using the four step-delay fields. AdCallback's load or failure
 * callback calls finishLoading(), which marks loading done and jumps straight to the finish phase.
 * State changes are published through emit() with a StateEvent code of 11, and the dismissed flag
 * keeps closeAdActivity() from closing more than once.
 */
package app.loading

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import strings.StringDecoder
import listeners.AdLoadListener
import listeners.AdResultListener
import ads.control.AdActivityCloser
import ads.AdManagerProvider
import java.lang.ref.WeakReference
import viewmodel.BaseViewModel

class LoadingViewModel : BaseViewModel<LoadingViewModel.UiState>() {

    /**
     * Holds the UI state of the loading screen.
     */
    data class UiState(
        val title: String? = null,
        var progress: Int = INITIAL_STEP,
        var statusText: String? = null,
        val showProgress: Boolean? = null,
        val isComplete: Boolean? = null
    )

    // --- Constants ---
    companion object {
        /**
         * A new UiState starts at this progress. The progress and statusText fields are vars,
         * changed in place on the current state object and then re-emitted.
         */
        private const val INITIAL_STEP = 0
        /**
         * Message.what codes that MessageCallback switches on.
         */
        const val MSG_START = 1
        const val MSG_STEP2 = 2
        const val MSG_STEP3 = 3
        const val MSG_FINISH = 4
        const val MSG_ANIM_PROGRESS = 5
        const val MSG_AD_DELAY_FINISH = 6

        init {
            StringDecoder.decode("", "")
        }

        // Shows the given string resource as the status text, if the activity is still alive.
        @JvmStatic
        fun showStatus(viewModel: LoadingViewModel, message: Int) {
            // The status string is resolved through the callback's activity, so nothing is shown
            // when no callback is attached or its activity has been collected.
            val activity = viewModel.adCallback
            if (activity != null) {
                activity.activityRef.get()?.let { context ->
                    val currentState = viewModel.state
                    currentState.statusText = context.getString(message)
                    viewModel.emit(BaseViewModel.StateEvent(currentState, 11))
                }
            }
        }
    }

    // --- State ---
    val handler: Handler by lazy { Handler(Looper.getMainLooper(), MessageCallback(this)) }

    // Animation steps (in ms)
    @JvmField
    var firstStepDelay: Long = 0

    /**
     * All four phase delays start at 0, so unless they are set first, each phase animates and
     * advances to the next immediately.
     */
    @JvmField
    var secondStepDelay: Long = 0

    @JvmField
    var thirdStepDelay: Long = 0

    @JvmField
    var finalStepDelay: Long = 0
    /**
     * Set only by finishLoading(). The finish phase reads it after its animation to decide between
     * showing the ad and closing the activity.
     */
    @JvmField
    var finished: Boolean = false
    /**
     * Once true, phases stop scheduling their next step.
     */
    @JvmField
    var stopped: Boolean = false
    /**
     * While true, the finish phase neither shows the ad nor closes the activity.
     */
    @JvmField
    var isAdPending: Boolean = false
    @JvmField
    var adCallback: AdCallback? = null
    /**
     * Added to the delays before STEP2 and STEP3 are scheduled, but not before FINISH.
     */
    @JvmField
    var delayOffset: Long = 0
    @JvmField
    var startTime: Long = 0
    @JvmField
    var dismissed = false

    override fun onCleared() {
        // Cancels every pending phase, progress frame and posted onEnd runnable, so none of them
        // runs against a cleared ViewModel.
        handler.removeCallbacksAndMessages(null)
        adCallback = null
        dismissed = false
    }

    // Повертає поточний стан або новий UiState, якщо поточний відсутній
    val state: UiState
        get() = stateData.value?.data ?: UiState()

    // --- Helper Functions ---

    fun finishLoading() {
        finished = true
        stopped = true
        handler.removeMessages(6) // Видаляємо pending повідомлення про затримку
        // Clearing the whole queue cancels the remaining phase steps and progress frames, so the
        // finish phase starts from the last progress actually emitted.
        handler.removeCallbacksAndMessages(null)
        handler.sendEmptyMessage(4) // MSG_FINISH
    }

    fun closeAdActivity() {
        // Makes closing happen at most once until onCleared() resets the flag.
        if (dismissed) {
            return
        }
        // Get activity from ref and return if null
        val adCb = adCallback ?: return
        val activityCtx = adCb.activityRef.get() ?: return
        
        // Set before closing, so a re-entrant call such as one from onAdClosed returns early.
        dismissed = true
        handler.removeCallbacksAndMessages(null)
        (AdManagerProvider.get() as AdActivityCloser).close(activityCtx)
    }

    // --- Ad Callbacks ---
    /**
     * Bridges ad callbacks to the ViewModel.
     */
    class AdCallback
        (activity: FragmentActivity, viewModel: LoadingViewModel) :
        AdLoadListener,
        AdResultListener {
        // Weak references keep this callback from holding the activity or ViewModel alive, so
        // every use must handle a null referent.
        @JvmField
        val activityRef: WeakReference<Activity?> = WeakReference<Activity?>(activity)
        @JvmField
        val viewModelRef = WeakReference<LoadingViewModel?>(viewModel)

        override fun onRewardResult(granted: Boolean) {
        }

        // Load success and failure end loading the same way; the finish phase then decides whether
        // an ad is shown.
        override fun onAdLoaded() {
            viewModelRef.get()?.finishLoading()
        }

        override fun onAdFailed(errorMessage: String?) {
            viewModelRef.get()?.finishLoading()
        }

        override fun onAdClosed() {
            val activity = activityRef.get() ?: return
            // If the ViewModel is gone, the activity is closed directly instead of through
            // closeAdActivity().
            val viewModel = viewModelRef.get() ?: run { // Ensure ViewModel is available
                (AdManagerProvider.get() as AdActivityCloser).close(activity)
                return
            }

            viewModel.closeAdActivity()
        }
    }

    // --- Animation Logic ---
    /**
     * Animates the progress bar from [from] to [to] over [durationMs].
     * Sends updates via the handler and calls [onEnd] when animation completes.
     */
    fun animateProgress(from: Int, to: Int, durationMs: Long, onEnd: (() -> Unit)?) {
        val diff = to - from
        // When to <= from, nothing is scheduled and onEnd runs synchronously.
        if (diff <= 0) {
            onEnd?.invoke()
            return
        }
        // Integer division: 30 steps over 1000 ms gives 33 ms per step, so frames run from 0 to
        // 957 ms and the final message at 1000 ms lands on exactly `to`. A duration of 0 fires
        // every frame at once.
        val delayPerStep = durationMs / diff
        for (i in 0 until diff) {
            val msg = handler.obtainMessage(MSG_ANIM_PROGRESS).apply {
                arg1 = from + i
            }
            StringDecoder.decode("", "")
            handler.sendMessageDelayed(msg, i * delayPerStep)
        }
        val finalMsg = handler.obtainMessage(MSG_ANIM_PROGRESS).apply {
            arg1 = to
        }
        handler.sendMessageDelayed(finalMsg, durationMs)
        // onEnd is posted after the final frame with the same delay, so it runs only after
        // progress has reached `to`.
        if (onEnd != null) handler.postDelayed(
            Runnable { onEnd.invoke() },
            durationMs
        )
    }
}
