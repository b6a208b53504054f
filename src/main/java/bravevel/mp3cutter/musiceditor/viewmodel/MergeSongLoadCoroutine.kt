/*
 * Turns the path of a finished merge into a Song through ReInitSongInfoCoroutine. On success it
 * records the Song in RecentFiles, opens AudioSaveActivity with "from_merge" and starts
 * AudioSyncService. It then marks the view model as merged and dirty and fires SaveEvents.onSaved.
 * Finally it logs analytics events: a first-or-later save event with the save title, the number of
 * songs, and a bucket for the total merged duration. A null Song reports error -1 through
 * handleMergeError.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context
import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.activity.AudioSaveActivity
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService
import bravevel.mp3cutter.musiceditor.storage.RecentFiles
import app.ui.util.Analytics
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import events.SaveEvents
import strings.StringDecoder
import kotlin.math.roundToInt

suspend fun MergeSongLoadCoroutine(context: Context, filePath: String, handler: MergeHandler, viewModel: AudioMergeViewModel) {
    val allowDropSessionsWhileShowingDialogs = ReInitSongInfoCoroutine(context, filePath, handler)
    if (allowDropSessionsWhileShowingDialogs != null) {
        RecentFiles.add(allowDropSessionsWhileShowingDialogs.path)
        AudioSaveActivity.start(context, allowDropSessionsWhileShowingDialogs, "from_merge")
        AudioSyncService.controller.start(AppContextHolder.context)
        viewModel.hasMerged = true
        SaveEvents.onSaved()
        val title = viewModel.getSaveTitle()
        // isFirstSave selects which event is logged and is then cleared, so only the first save
        // takes this branch.
        if (viewModel.isFirstSave) {
            Analytics.logEvent(StringDecoder.decode("", ""), title + StringDecoder.decode("", ""))
            viewModel.isFirstSave = false
        } else {
            Analytics.logEvent(StringDecoder.decode("", ""), title + StringDecoder.decode("", ""))
        }
        viewModel.isDirty = true
        // The song count is sent as its decimal string.
        Analytics.logEvent(StringDecoder.decode("", ""), viewModel.songList.size.toString())
        // Total merged duration in seconds, reported as a bucket
        val total = (MultiTrackPlayer.getTotalDuration() / 1000f).roundToInt()
        // The first matching upper bound wins and bounds are inclusive: 91 falls in the 120
        // bucket, 10 in the first and 11 in the second. The steps are 60 s up to 600 s, then 300 s
        // up to 1800 s; anything above 7200 goes to else.
        val textId = when {
            total <= 10 -> StringDecoder.decode("", "")
            total <= 30 -> StringDecoder.decode("", "")
            total <= 60 -> StringDecoder.decode("", "")
            total <= 120 -> StringDecoder.decode("", "")
            total <= 180 -> StringDecoder.decode("", "")
            total <= 240 -> StringDecoder.decode("", "")
            total <= 300 -> StringDecoder.decode("", "")
            total <= 360 -> StringDecoder.decode("", "")
            total <= 420 -> StringDecoder.decode("", "")
            total <= 480 -> StringDecoder.decode("", "")
            total <= 540 -> StringDecoder.decode("", "")
            total <= 600 -> StringDecoder.decode("", "")
            total <= 900 -> StringDecoder.decode("", "")
            total <= 1200 -> StringDecoder.decode("", "")
            total <= 1500 -> StringDecoder.decode("", "")
            total <= 1800 -> StringDecoder.decode("", "")
            total <= 3600 -> StringDecoder.decode("", "")
            total <= 5400 -> StringDecoder.decode("", "")
            total <= 7200 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        Analytics.logEvent(StringDecoder.decode("", ""), textId)
    } else {
        viewModel.handleMergeError(-1, context)
    }
}
