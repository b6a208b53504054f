package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context
import android.media.RingtoneManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.contacts.MediaUriResolver
import app.contacts.readRingtoneTitle
import app.ringtone.BasePlayerViewModel
import app.ringtone.RingtoneHelper
import appcontext.AppContextHolder
import dev.android.player.framework.data.model.Song

/**
 * A page of the ringtone selection screen: a song list to preview and pick from. A pick either sets the song as the
 * system sound of [ringtoneType] or, when the screen was opened for a source ([sourceUri], [sourceName]), goes back
 * to the caller as a path.
 */
abstract class BaseRingtoneViewModel : BasePlayerViewModel() {

    enum class ActionType { SET_RINGTONE, RETURN_RESULT }

    class ActionEvent(val status: Int, val data: ActionType)
    class SelectionEvent(val status: Int, val song: Song?, val path: String?, val mode: String?)
    class ResultEvent(val status: Int, val path: String?, val mode: String?)

    /** What a picked file came to: [code] 100 ready, 101 missing, 102 broken, 103 other. */
    open class ActionResult(val code: Int, val song: Song?)
    class RingtoneFileReadyState(song: Song) : ActionResult(100, song)

    data class TrackState(val position: Int, val error: String? = null)
    class SortState(val selectedType: Int)

    /** A RingtoneManager type. */
    var ringtoneType = RingtoneManager.TYPE_RINGTONE
    var sourceUri: String? = null
    var sourceName: String? = null

    var pendingSong: Song? = null
    var pendingPath: String? = null
    var pendingMode: String? = null
    var hasPendingSelection = false

    val actionEvent: LiveData<ActionEvent>? = MutableLiveData()
    val selectionEvent: LiveData<SelectionEvent>? = MutableLiveData()
    private val mutableResultEvent = MutableLiveData<ResultEvent>()
    val resultEvent: LiveData<ResultEvent>? = mutableResultEvent

    val x = MutableLiveData<ActionResult>()
    val trackState = MutableLiveData<TrackState>()

    /** The file path of the current sound of [ringtoneType], if it is a file MediaStore knows. */
    val currentRingtonePath: String?
        get() = currentUri()?.let { MediaUriResolver.resolveUriToPath(AppContextHolder.appContext, it) }

    val currentTitle: String?
        get() = currentUri()?.let { readRingtoneTitle(AppContextHolder.appContext, it.toString()) }

    /** What a search opened from the page is told: the slot type, and the title and path of the slot's sound now. */
    val mode: Int get() = ringtoneType
    val title: String? get() = currentTitle
    val extras: String? get() = currentRingtonePath

    private fun currentUri() = RingtoneManager.getActualDefaultRingtoneUri(AppContextHolder.appContext, ringtoneType)

    fun clearPendingState() {
        pendingSong = null
        pendingPath = null
        pendingMode = null
        hasPendingSelection = false
    }

    /** Sets [song] as the sound of [ringtoneType], then hands its uri back to the caller (status 400; 401 failed). */
    open fun setRingtone(context: Context, song: Song, isCurrent: Boolean) {
        val uri = MediaUriResolver.getUri(context, song)
        if (uri != null && RingtoneHelper.setRingtone(context, ringtoneType, uri)) {
            mutableResultEvent.value = ResultEvent(400, uri.toString(), song.title ?: "")
        } else {
            mutableResultEvent.value = ResultEvent(401, null, null)
        }
        clearPendingState()
    }

    /** A picked file could not be used: [reason] "miss", "error" or anything else. */
    fun notifyError(reason: String, message: String) {
        x.value = ActionResult(when (reason) { "miss" -> 101; "error" -> 102; else -> 103 }, null)
    }

    open fun refreshData() {}

    val sortState = MutableLiveData<SortState>()

    open fun updateSortArrangement(type: Int) {
        sortState.value = SortState(type)
    }
}
