/*
 * Serves either as an activity-result callback for the merge screen or as a player listener event,
 * depending on the owner's type. On an OK result it reads a Song parcelable from the returned
 * intent and adds it to the view model. A missing intent or extra adds nothing.
 */
package app.ui

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.ui.util.Analytics
import com.google.android.exoplayer2.util.ListenerSet
import dev.android.player.framework.data.model.Song
import com.google.android.exoplayer2.text.CueGroup
import strings.StringDecoder

class SongResultHandler(
    private val owner: Any,
) : ActivityResultCallback<Any?>, ListenerSet.Event<Any?> {
    override fun onActivityResult(o: Any?) {
        val fragment = owner as AudioMergeFragment
        val result = o as ActivityResult
        try {
            val activityResult = result
            // -1 == Activity.RESULT_OK
            if (activityResult.resultCode == -1) {
                val intent = activityResult.data
                val song = intent?.getParcelableExtra<Song>(StringDecoder.decode("", ""))
                song?.let {
                    fragment.viewModel.addSong(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.logError(e)
        }
        return
    }
    /**
     * The owner must be a CueGroup here; it is passed unchanged to onCues of the listener the
     * event is dispatched to.
     */
    override fun invoke(o: Any) {
        val eventData = owner as CueGroup
        (o as com.google.android.exoplayer2.Player.Listener).onCues(eventData)
    }
}
