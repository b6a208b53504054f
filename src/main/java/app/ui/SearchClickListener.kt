/*
 * Click handler that acts only when the fragment's view model is an AudioCutViewModelBase. It logs
 * an analytics event, then launches SearchActivity through the fragment's pickerLauncher. The
 * intent carries the current directory, a copy of the audio list, and the view model's sort
 * status, mode, title and extras.
 */
package app.ui

import android.os.Environment
import android.view.View
import strings.StringDecoder
import app.ui.util.Analytics
import app.util.FileUtils
import app.ringtone.AudioCutViewModelBase
import bravevel.mp3cutter.musiceditor.activity.SearchActivity
import java.util.ArrayList

class SearchClickListener(
    private val fragment: RingtoneDeviceFragment
) : Function1<View, Unit> {
    override fun invoke(p1: View) {
        val d1 = fragment
        val vm = d1.viewModel
        if (vm != null && vm is AudioCutViewModelBase) {
            Analytics.logEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            // Falls back to the external storage root when no directory is set.
            val path = (d1.viewModel as AudioCutViewModelBase).directory?.path
                ?: Environment.getExternalStorageDirectory().absolutePath
            // The ArrayList constructor copies the list, so the intent gets its own snapshot of
            // the tracks.
            val tracks = ArrayList((d1.viewModel as AudioCutViewModelBase).audioList)
            val intent = SearchActivity.Launcher.createIntent(
                d1.requireContext(),
                StringDecoder.decode("", ""),
                path,
                d1.viewModel!!.sortStatus,
                FileUtils.musicDir,
                tracks,
                d1.viewModel!!.mode,
                d1.viewModel!!.title,
                d1.viewModel!!.extras
            )
            d1.pickerLauncher.launch(intent)
        }
    }
}
