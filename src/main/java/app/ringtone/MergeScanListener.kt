package app.ringtone

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import androidx.lifecycle.viewModelScope
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMergeViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.MergeHandler
import bravevel.mp3cutter.musiceditor.viewmodel.MergeSongLoadCoroutine
import kotlinx.coroutines.launch

/** Once the media scanner has the merged file, loads it as a song and opens it. */
class MergeScanListener(
    private val viewModel: AudioMergeViewModel,
    private val handler: MergeHandler,
    private val context: Context
) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String, uri: Uri?) {
        viewModel.viewModelScope.launch {
            MergeSongLoadCoroutine(context, path, handler, viewModel)
        }
    }
}
