/*
 * Forwards a failed merge to the view model's error handler, passing -1.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context

suspend fun EditorFailureCoroutine(viewModel: AudioMergeViewModel, context: Context) {
    viewModel.handleMergeError(-1, context)
}
