package app.ui

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.lifecycle.viewModelScope
import bravevel.mp3cutter.musiceditor.viewmodel.processRingtoneFile
import kotlinx.coroutines.launch

/** The file picked in the system picker (device audio page): checked and, when it is usable audio, applied. */
class ResultObserver(private val fragment: RingtoneDeviceFragment) {
    fun onResult(result: ActivityResult) {
        val uri = result.data?.data
        val vm = fragment.viewModel
        if (result.resultCode != Activity.RESULT_OK || uri == null || vm == null) return
        val context = fragment.requireContext().applicationContext
        vm.viewModelScope.launch { vm.processRingtoneFile(uri, context) }
    }
}
