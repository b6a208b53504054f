package app.ringtone

import bravevel.mp3cutter.musiceditor.viewmodel.AudioMergeViewModel
import base.BaseViewModel
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.query.SongQuery

/**
 * Runs the storage check in the background, publishes its result to the state and
 * pauses the merge player when the check is positive. Returns the inverse of the check.
 */
suspend fun AudioMergeViewModel.checkStorage(): Boolean {
    val hasResult = withContext(Dispatchers.IO) {
        isStorageFull()
    }
    val data = SongQuery(local = hasResult)
    val event = BaseViewModel.StateEvent(data)
    launchCoroutine {
        if (hasResult)
            MultiTrackPlayer.pause()
    }
    sendEvent(event)
    return !hasResult
}
