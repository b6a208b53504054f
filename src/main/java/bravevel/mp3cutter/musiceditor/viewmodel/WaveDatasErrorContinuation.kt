/*
 * Emits an ErrorMessageEvent on x whose text is the failed_to_get_wave_data string resolved
 * through context.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context
import bravevel.mp3cutter.musiceditor.R

internal suspend fun AudioTracksViewModel.WaveDatasError(context: Context) {
    x.emit(AudioTracksViewModel.TrackEvents.ErrorMessageEvent(context.getString(R.string.failed_to_get_wave_data)))
}
