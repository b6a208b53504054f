/*
 * Collects several songs picked from search results into an AudioStore, enforces a selection cap,
 * and reports each change to the view through sendEvent as a StateEvent with code 11 carrying a
 * SongQuery. restoreState must run first, because it creates the lateinit songStore and reads the
 * cap, start offset, sort status, selection mode and any saved songs from the bundle.
 * onSongSelected picks one of two rule sets by comparing pickType with a decoded key. One uses
 * maxCount. The other, which getAudioFilterType reports as MERGE, also checks file extensions and
 * caps at a fixed 50. buildButtonState turns the current selection count into the button flags
 * sent with each event.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.toast.ToastCompat

import androidx.datastore.preferences.protobuf.w0
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import aj.PickCallback
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.AudioMergeActivity
import bravevel.mp3cutter.musiceditor.storage.AudioStore
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import strings.StringDecoder
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Song
import appcontext.AppContextHolder
import sorting.SortDefaults
import base.BaseViewModel
import app.ringtone.SearchViewModel
import app.ringtone.ViewCallback
import app.query.FilterOptions
import app.query.SongQuery
import app.query.SortOrder
import app.util.FileUtils

import java.util.ArrayList

class AudioPickMultiSearchViewModel : SearchViewModel(), DefaultLifecycleObserver {

    /**
     * Offset added to the selection count, so count + startPosition - 1 is the total checked
     * against the cap. With the default 1 the count is used alone; 3 selected with startPosition 5
     * counts as 7.
     */
    var startPosition = 1
    /**
     * Cap for the branch where pickType matches. Both alert messages show it, and restoreState may
     * replace it from the bundle.
     */
    var maxCount = 50

    /**
     * Stays null unless the bundle holds a value; getSortStatus then falls back to SortDefaults.
     */
    private var pickSortStatus: SortStatus? = null
    var multiSelect = false

    /** Run once the user is pro (set when a locked action waits for the purchase). */
    var pendingAction: (() -> Unit)? = null

    /** Which screen opened the pick search. */
    val liked: String get() = pickType

    override val selectionMode: Boolean get() = multiSelect
    private var callback: ViewCallback? = null
    /**
     * Assigned only in restoreState; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var songStore: AudioStore

    /**
     * When pickType does not match, the first two flags are true only if at least one song is
     * selected. The third value drops to 0.4 once the offset total passes 50, for example 48
     * selected with startPosition 4 gives 51. The last flag needs a total above 2 and w0.i()
     * returning false. A matching pickType always yields true, true, 1.0, false.
     */
    fun buildButtonState(): FilterOptions {
        return if (pickType != StringDecoder.decode("", "")) {
            val count = songStore.selectedSongs().value.size
            val hasConfirm = count > 0
            val showSelect = count > 0
            w0.i()
            FilterOptions(hasConfirm, showSelect, if (count + startPosition - 1 > 50) 0.4f else 1.0f, !w0.i() && count + startPosition - 1 > 2)
        } else {
            FilterOptions(true,
                true, 1.0f, false)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * An unavailable song is refused before any cap check. On success the song is added, and the
     * event's SortOrder carries the tapped position.
     */
    override fun onSongSelected(context: Context, position: Int, song: Song) {
        if (!song.isAvailable()) {
            ToastCompat.c(context, false, context.getString(R.string.no_file_with_filename)).d()
            return
        }

        if (pickType == StringDecoder.decode("", "")) {
            // Fires when this pick will exactly fill the cap; SortOrder(-1) refreshes the buttons
            // without naming a row. With maxCount 50, startPosition 1 and 49 selected, the event
            // is sent, the check below sees 49 >= 50 as false, and the song is added.
            if (songStore.selectedSongs().value.size + startPosition == maxCount) {
                sendEvent(
                    BaseViewModel.StateEvent(
                        SongQuery(
                            sortOrder = SortOrder(-1, null),
                            filter = buildButtonState(),
                            pinned = songStore.selectedSongs().value.isNotEmpty()
                        ), 11
                    )
                )
            }

            // With 50 already counted, 50 >= 50 holds, so the toast shows and the song is not
            // added.
            if (songStore.selectedSongs().value.size + startPosition - 1 >= maxCount) {
                ToastCompat.c(context, false, context.getString(R.string.maxcount_alert, maxCount.toString())).d()
                return
            }
        } else {
            if (!FileUtils.isSupportedExtension(AppContextHolder.application, song.path)) {
                ToastCompat.c(context, false, context.getText(R.string.audio_type_unsupported)).d()
                return
            }
            if (songStore.selectedSongs().value.size + startPosition == 50) {
                sendEvent(
                    BaseViewModel.StateEvent(
                        SongQuery(
                            sortOrder = SortOrder(-1, null),
                            filter = buildButtonState(),
                            pinned = songStore.selectedSongs().value.isNotEmpty()
                        ), 11
                    )
                )
            }

            // Unlike the other branch, a rejection here also sends a state event, so the view
            // refreshes even though nothing was added.
            if (songStore.selectedSongs().value.size + startPosition - 1 >= 50) {
                ToastCompat.c(
                    context,
                    false,
                    context.getString(R.string.merge_selection_maxcount_alert, maxCount.toString())
                ).d()
                sendEvent(
                    BaseViewModel.StateEvent(
                        SongQuery(sortOrder = SortOrder(-1, null),
                            filter = buildButtonState(),
                            pinned = songStore.selectedSongs().value.isNotEmpty()
                        ), 11
                    )
                )
                return
            }
        }

        songStore.addSong(song)
        sendEvent(
            BaseViewModel.StateEvent(
                SongQuery(sortOrder = SortOrder(position, null),
                    filter = buildButtonState(),
                    pinned = songStore.selectedSongs().value.isNotEmpty()
                ), 11
            )
        )
    }

    fun pickSongAt(
        context: FragmentActivity,
        position: Int,
        song: Song,
        onResult: PickCallback
    ) {
        onSongSelected(context, position, song)
    }

    /**
     * On every resume, only the button state is sent again, with no pinned flag or row.
     */
    override fun onResume(owner: LifecycleOwner) {
        sendEvent(
            BaseViewModel.StateEvent(
                SongQuery(filter = buildButtonState()),
                11
            )
        )
    }

    override fun getAudioFilterType(): AudioSyncUtil.AudioFilterType {
        return if (pickType == StringDecoder.decode("", "")) AudioSyncUtil.AudioFilterType.NONE
        else AudioSyncUtil.AudioFilterType.MERGE
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun getSourceType(): BaseAudioItemView.Source {
        return BaseAudioItemView.Source.SOURCE_SEARCH_PICK_MULTI
    }

    override fun getSortStatus(): SortStatus {
        return pickSortStatus ?: SortDefaults.defaultStatus()
    }

    override fun restoreState(bundle: Bundle?) {
        super.restoreState(bundle)
        // If the bundle is null or the key is missing, maxCount keeps its current value, but
        // startPosition is reset to 1.
        this.maxCount = bundle?.getInt(StringDecoder.decode("", ""), maxCount) ?: maxCount
        this.startPosition = bundle?.getInt(StringDecoder.decode("", ""), 1) ?: 1
        this.pickSortStatus = bundle?.getParcelable(StringDecoder.decode("", ""))
        // Each call builds a new store, replacing any earlier one; the saved songs are then loaded
        // into it.
        this.songStore = AudioStore.Provider.create(StringDecoder.decode("", ""), true)
        this.multiSelect = bundle?.getBoolean(StringDecoder.decode("", ""), multiSelect) ?: multiSelect

        bundle?.getParcelableArrayList<Song>(StringDecoder.decode("", ""))?.let {
            songStore.restoreSongs(it)
        }

        sendEvent(
            BaseViewModel.StateEvent(
                SongQuery(pinned = songStore.selectedSongs().value.isNotEmpty()),
                11
            )
        )
    }

    /**
     * Falls back to defaultKeyword for a null bundle or a missing key.
     */
    override fun restoreKeyword(bundle: Bundle?) = bundle?.getString(StringDecoder.decode("", ""), defaultKeyword) ?: defaultKeyword

    /**
     * Starts AudioMergeActivity with a copy of the selection and also sets RESULT_OK with that
     * list as an extra. The activity is not finished here.
     */
    fun returnSelection(activity: Activity) {
        val songs = songStore.selectedSongs().value
        AudioMergeActivity.start(activity, ArrayList(songs), StringDecoder.decode("", ""))
        activity.setResult(Activity.RESULT_OK, Intent().apply {
             this.putParcelableArrayListExtra(StringDecoder.decode("", ""), ArrayList(songs))
        })
    }

    /**
     * Returns a new AudioPickMultiSearchViewModel whatever modelClass is requested.
     */
    class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return AudioPickMultiSearchViewModel() as T
        }
    }
}
