/*
 * Mirrors the audio timeline's state into the view model's timelineState and changes only its
 * playing flag.
 */
package app.ringtone

import bravevel.mp3cutter.musiceditor.viewmodel.AudioTracksViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.PlayingState
import com.norletix.audioedit.AudioTimeline

/** 从 AudioTracksViewModel 提取的时间线状态监听 */
class TimelineStateListener(private val viewModel: AudioTracksViewModel) : AudioTimeline.OnStateListener {
    override fun onState(timeline: AudioTimeline, state: Int) {
        val tag = AudioTracksViewModel.TAG
        // States 2 and 3 count as playing, and every other value counts as stopped.
        val isPlaying = state == 2 || state == 3
        val mutableLiveData = this.viewModel.timelineState
        val timelineState = mutableLiveData.value
        val newTimelineState = timelineState.copy(playing = PlayingState(isPlaying))
        // Assigns only when the copy differs, so observers see no update for an unchanged state.
        if (newTimelineState != mutableLiveData.value) {
            mutableLiveData.value = newTimelineState
        }
    }
}
