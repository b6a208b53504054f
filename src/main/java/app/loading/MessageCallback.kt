/*
 * Handles the loading ViewModel's main-thread messages. START, STEP2 and STEP3 each show a status
 * string, animate a 30-point slice of progress and, unless stopped, schedule the next phase.
 * FINISH marks the state complete, animates to 100, and then shows the ad or closes the activity.
 * ANIM_PROGRESS writes one progress frame, and AD_DELAY_FINISH closes the activity when loading
 * has not finished.
 */
package app.loading

import android.os.Handler
import android.os.Message
import viewmodel.BaseViewModel

class MessageCallback(@JvmField val viewModel: LoadingViewModel) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        // --- Handle Messages ---
        when (msg.what) {
            LoadingViewModel.MSG_START -> {
                // --- Phase 1 ---
                LoadingViewModel.showStatus(viewModel, 2131952108)
                viewModel.animateProgress(0, 30, viewModel.firstStepDelay, null)
                viewModel.emit(BaseViewModel.StateEvent(LoadingViewModel.UiState(showProgress = true), 11))
                // Example: with firstStepDelay 1000 and delayOffset 200, progress reaches 30 at
                // 1000 ms and STEP2 starts at 1200 ms.
                if (!viewModel.stopped) viewModel.handler.sendEmptyMessageDelayed(LoadingViewModel.MSG_STEP2, viewModel.firstStepDelay + viewModel.delayOffset)
            }
            LoadingViewModel.MSG_STEP2 -> {
                // --- Phase 2 ---
                LoadingViewModel.showStatus(viewModel, 2131952154)
                viewModel.animateProgress(30, 60, viewModel.secondStepDelay, null)
                if (!viewModel.stopped) viewModel.handler.sendEmptyMessageDelayed(LoadingViewModel.MSG_STEP3, viewModel.secondStepDelay + viewModel.delayOffset)
            }
            LoadingViewModel.MSG_STEP3 -> {
                // --- Phase 3 ---
                LoadingViewModel.showStatus(viewModel, 2131952414)
                viewModel.animateProgress(60, 90, viewModel.thirdStepDelay, null)
                // Unlike the earlier phases, delayOffset is not added here.
                if (!viewModel.stopped) viewModel.handler.sendEmptyMessageDelayed(LoadingViewModel.MSG_FINISH, viewModel.thirdStepDelay)
            }
            LoadingViewModel.MSG_FINISH -> {
                // --- Phase 4: Finishing ---
                viewModel.emit(BaseViewModel.StateEvent(viewModel.state.copy(isComplete = true), 11))

                LoadingViewModel.showStatus(viewModel, 2131952405)
                // Starts from the last emitted progress. If finishLoading() cleared the queue at
                // 45, the bar runs from 45 to 100 over finalStepDelay.
                viewModel.animateProgress(viewModel.state.progress, 100, viewModel.finalStepDelay) {
                    val state = viewModel.state
                    state.progress = 100
                    viewModel.emit(BaseViewModel.StateEvent(state, 11))
                    // If loading has not finished by the end of this animation, the activity is
                    // closed without an ad.
                    if (viewModel.finished) {
                        // While an ad is pending or the activity has been collected, nothing
                        // happens here and the screen stays open.
                        if (!viewModel.isAdPending) {
                            val activityCtx = viewModel.adCallback?.activityRef?.get()
                            if (activityCtx != null) {
                                if (viewModel.finished) {
                                    if (LoadingAdConfig.canShow(activityCtx)) {
                                        // adCallback is non-null at this point, because its
                                        // activity was read from it just above on the same thread.
                                        LoadingAdConfig.show(activityCtx, viewModel.adCallback!!)
                                    } else {
                                        viewModel.closeAdActivity()
                                    }
                                } else {
                                    viewModel.closeAdActivity()
                                }
                            }
                        }
                    } else {
                        viewModel.closeAdActivity()
                    }
                }
            }
            LoadingViewModel.MSG_ANIM_PROGRESS -> {
                // Update progress bar.
                val state = viewModel.state
                // arg1 carries the absolute progress value for this frame, not an increment.
                state.progress = msg.arg1
                viewModel.emit(BaseViewModel.StateEvent(state, 11))
            }
            LoadingViewModel.MSG_AD_DELAY_FINISH -> {
                // After finishLoading() this message has already been removed from the queue, so
                // this branch matters only before loading finishes.
                if (!viewModel.finished) {
                    viewModel.closeAdActivity()
                }
            }
            else -> {
                // Returning false lets Handler.handleMessage process codes not listed here.
                return false
            }
        }
        return true
    }
}
