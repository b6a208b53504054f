/*
 * Wraps one audio export as a no-argument function object. The constructor captures the view
 * model, context, path, index range, limit, optional song list and four callbacks, and invoking it
 * hands them all to the view model's export call with recording turned on, so callers can pass the
 * action around and start the export later.
 */
package app.ringtone

import android.content.Context
import bravevel.mp3cutter.musiceditor.viewmodel.AudioTracksViewModel
import com.norletix.audioedit.AudioErr
import dev.android.player.framework.data.model.Song

/**
 * Runs [AudioTracksViewModel.exportAudio] with the captured arguments, always with `isRecord` set.
 *
 * The done / progress / result / error callbacks are passed straight through.
 */
internal class CutSongAction(
    private val viewModel: AudioTracksViewModel,
    private val context: Context,
    private val path: String,
    private val fromIndex: Int,
    private val toIndex: Int,
    private val limit: Int,
    private val songs: List<Song>?,
    private val onDone: () -> Unit,
    private val onProgress: (Float) -> Unit,
    private val onResult: (Boolean, String) -> Unit,
    private val onError: (AudioErr) -> Unit,
) : () -> Unit {

    /**
     * Nothing changes between calls, so each invocation starts a fresh export with identical
     * arguments.
     */
    override fun invoke() {
        viewModel.exportAudio(
            context = context,
            path = path,
            fromIndex = fromIndex,
            toIndex = toIndex,
            limit = limit,
            songs = songs,
            isRecord = true,
            onDone = onDone,
            onProgress = onProgress,
            onResult = onResult,
            onError = onError
        )
    }
}
