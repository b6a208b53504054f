package app.ui

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.lifecycle.viewModelScope
import bravevel.mp3cutter.musiceditor.activity.SearchActivity
import bravevel.mp3cutter.musiceditor.viewmodel.processRingtoneFile
import kotlinx.coroutines.launch

/** The file picked in the system picker or the song picked in the search (device audio page): checked and, when it is usable audio, applied. */
class ResultObserver(private val fragment: RingtoneDeviceFragment) {
    fun onResult(result: ActivityResult) {
        // The system picker hands back the file's uri; the search screen the picked song's uri string
        val uri = result.data?.data ?: result.data?.getStringExtra(SearchActivity.RESULT_PATH)?.let(Uri::parse)
        val vm = fragment.viewModel
        if (result.resultCode != Activity.RESULT_OK || uri == null || vm == null) return
        val context = fragment.requireContext().applicationContext
        vm.viewModelScope.launch { vm.processRingtoneFile(uri, context) }
    }
}
