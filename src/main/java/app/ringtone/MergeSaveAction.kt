/*
 * Callback that starts merging the given songs through AudioMergeViewModel.startMerge, passing
 * false as its third argument.
 */
package app.ringtone

import android.content.Context
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMergeViewModel
import dev.android.player.framework.data.model.Song

class MergeSaveAction(val viewModel: AudioMergeViewModel, val context: Context, val songs: List<Song>) : Function0<Unit> {
    override fun invoke() {
        viewModel.startMerge(context, songs, false)
    }
}
