/*
 * Resolves a Uri to a Song on the IO dispatcher. If the song is usable, it sets a
 * RingtoneFileReadyState on x; otherwise it calls notifyError, whose first argument tells the
 * cases apart while the message text is the same for all of them.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context
import android.net.Uri
import app.ui.util.UriPathUtils
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BaseRingtoneViewModel.processRingtoneFile(
    uri: Uri,
    context: Context
) {
    try {
        if (FileUtils.isAudioUri(uri)) {
            var song = withContext(Dispatchers.IO) {
                AudioSyncUtil.loadSongFromUri(context, uri)
            }
            // Fallback for when the direct load returned null: derive a media path from the Uri
            // and load by that path instead.
            if (song == null) {
                val mediaPath = UriPathUtils.getMediaPath(context, uri)
                song = withContext(Dispatchers.IO) {
                    AudioSyncUtil.loadSongFromPath(context, mediaPath)
                }
            }
            if (song != null) {
                // The checks run in order: found, then positive duration, then supported path. A
                // song with duration 0 gets "error" even if its path is also unsupported.
                if (song.duration > 0) {
                    if (FileUtils.isSupportedPath(song.path)) {
                        this.x.value =
                            BaseRingtoneViewModel.RingtoneFileReadyState(
                                song
                            )
                    } else {
                        notifyError("other", "Audio file is missing")
                    }
                } else {
                    notifyError("error", "Audio file is missing")
                }
            } else {
                notifyError("miss", "Audio file is missing")
            }
        } else {
            notifyError("other", "Audio file is missing")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        notifyError("other", "Audio file is missing")
    }
}
