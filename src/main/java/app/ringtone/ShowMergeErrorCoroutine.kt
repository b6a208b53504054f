/*
 * Handles a failed merge by first resetting the view model's merge state and then showing a toast
 * with the cannot_generate_file string.
 */
package app.ringtone

import android.content.Context
import android.widget.toast.ToastCompat
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMergeViewModel

/** 从 AudioMergeViewModel 提取的拼接错误处理逻辑 */
class ShowMergeErrorCoroutine(
    private val viewModel: AudioMergeViewModel,
    private val context: Context
) {
    suspend fun run() {
        viewModel.resetMerge()
        ToastCompat.c(context, false, context.getString(R.string.cannot_generate_file)).d()
    }
}
