/*
 * Requests the waveform of the current song through uiPoster and handles the outcome in a listener
 * callback. When loading finishes with a status of 0 or below and the left channel has samples,
 * the samples are scaled into an int array and posted as UI state together with trackIndex. A
 * positive status, missing data or any exception resets the model instead.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import appcontext.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder
import app.ui.util.Analytics
import app.scan.WaveDataLoader

/**
 * Body of AudioCutViewModel's getWaveform coroutine: loads the waveform of the current song
 * and posts it to the UI state, resetting the model on failure.
 */
fun waveformCoroutine(viewModel: AudioCutViewModel, trackIndex: Int, context: Context) {
    val application = AppContextHolder.application
    try {
        // The listener is passed with a single-path list, and its progress and path callbacks are
        // ignored.
        viewModel.uiPoster.load(object : WaveDataLoader.WaveLoadListener {
                    override fun onProgress(progress: Float, loaded: Int, total: Int) {
                    }

                    override fun onLoadFinished(result: WaveDataLoader.WaveLoadResult?) {
                        try {
                            // A positive status counts as failure: the reset is launched on the
                            // main dispatcher and the callback returns early.
                            if (result!!.status > 0) {
                                viewModel.viewModelScope.launch(Dispatchers.Main) {
                                    AudioCutViewModel.resetModel(viewModel, context)
                                }
                                return
                            }
                            // The samples are read back from uiPoster by the song's path, not from
                            // the result object.
                            val data = viewModel.uiPoster
                                .getWaveData(viewModel.inputSong.path)
                            if (data != null && data!!.getLeft() != null && data!!.getLeft()!!.isNotEmpty()) {
                                val left = data.getLeft()
                                if (left != null) {
                                    // isReady becomes true only on this path.
                                    viewModel.isReady = true
                                    val wave = IntArray(left.size)
                                    for (i in wave.indices) {
                                        // Each sample is multiplied by 25 and truncated toward
                                        // zero, so 0.4 gives 10, and 0.39 gives 9.75 and thus 9.
                                        wave[i] = (left[i] * 25).toInt()
                                    }
                                    // Event code 11 is the same one the other cut-screen states
                                    // use.
                                    viewModel.postState(
                                        BaseViewModel.StateEvent<AudioCutViewModel.UiState>(
                                            AudioCutViewModel.UiState(
                                                selectedPosition_=wave,
                                                selectedAmount=trackIndex
                                            ), 11
                                        )
                                    )
                                }
                            } else {
                                Log.e(
                                    StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")
                                            + viewModel.inputSong.path
                                )
                                viewModel.viewModelScope.launch(Dispatchers.Main) {
                                    AudioCutViewModel.resetModel(viewModel, context)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Analytics.logError(e)
                            StringDecoder.decode("", "")
                            // Here the reset runs directly on the callback's thread rather than
                            // being launched on the main dispatcher.
                            AudioCutViewModel.resetModel(viewModel, context)
                        }
                    }

                    override fun onPathLoaded(index: Int, path: String) {
                    }
        }, listOf(viewModel.inputSong.path))
    } catch (e: Exception) {
        // This only catches exceptions thrown while setting up the load; errors inside the
        // callback are handled by its own catch.
        AudioCutViewModel.resetModel(viewModel, context)
    }
}
