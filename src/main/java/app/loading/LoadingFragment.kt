/*
 * Drives the ad loading screen. The fragment observes the view model's state and writes its
 * progress and status text to the views. On the first creation only, it splits the ad timeout into
 * step delays, starts the view model's handler steps and schedules a finish message at the full
 * timeout. It then starts the ad load with a callback bound to the activity and the view model.
 */
package app.loading

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import bravevel.mp3cutter.musiceditor.R

/**
 * The full-screen ad's loading screen: a four-step progress while [LoadingAdConfig] loads the ad
 * (at most [AdTimingConfig.timeoutMillis]); [LoadingViewModel] then shows the ad or closes the screen.
 */
class LoadingFragment : Fragment(R.layout.fragment_loading) {
    private val viewModel: LoadingViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val progress = view.findViewById<ProgressBar>(R.id.loading_progress)
        val status = view.findViewById<TextView>(R.id.loading_status)
        // A null event payload is skipped, and a null status text keeps the text already shown.
        viewModel.stateData.observe(viewLifecycleOwner) { event ->
            val state = event.data ?: return@observe
            progress.progress = state.progress
            state.statusText?.let { status.text = it }
        }
        // A callback that is already set means the view model outlived a view recreation, so the
        // timers and the load are not started a second time; only the observer is attached again.
        if (viewModel.adCallback != null) return
        val activity = requireActivity()
        val callback = LoadingViewModel.AdCallback(activity, viewModel)
        viewModel.adCallback = callback
        // With a timeout of 8000 ms, the first three steps wait 2000 ms each and the final step
        // waits 500 ms.
        val step = AdTimingConfig.timeoutMillis / 4
        viewModel.firstStepDelay = step
        viewModel.secondStepDelay = step
        viewModel.thirdStepDelay = step
        viewModel.finalStepDelay = step / 4
        viewModel.startTime = System.currentTimeMillis()
        viewModel.handler.sendEmptyMessage(LoadingViewModel.MSG_START)
        viewModel.handler.sendEmptyMessageDelayed(LoadingViewModel.MSG_AD_DELAY_FINISH, AdTimingConfig.timeoutMillis)
        LoadingAdConfig.load(activity, callback)
    }
}
