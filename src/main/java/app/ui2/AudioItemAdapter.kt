/*
 * Binds Song items for a MultiType list. Every row's view class comes from the listener's
 * getSource, so one binder serves many song lists. The same listener is handed to each row when it
 * is bound. host, owner and onItemSelectionListener are other names for listener, and setting any
 * of them replaces the single shared listener. The source is read only when a holder is created,
 * so rows already made keep their view class after the listener changes.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView.Source
import bravevel.mp3cutter.musiceditor.view.MergeAudioItemView
import bravevel.mp3cutter.musiceditor.view.MultiManagerAudioItemView
import bravevel.mp3cutter.musiceditor.view.OutputAllAudioItemView
import bravevel.mp3cutter.musiceditor.view.OutputMergerAudioItemView
import bravevel.mp3cutter.musiceditor.view.OutputMixAudioItemView
import bravevel.mp3cutter.musiceditor.view.OutputTrimmerAudioItemView
import bravevel.mp3cutter.musiceditor.view.PickAudioItemView
import bravevel.mp3cutter.musiceditor.view.RingtoneDeviceAudioItemView
import bravevel.mp3cutter.musiceditor.view.RingtoneOutputsAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchOutputAllAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchOutputMergeAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchOutputMixAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchOutputTrimmerAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchPickAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchPickMultiAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchPickRingDeviceAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchPickRingOutputsAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchRingDeviceAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchRingOutputAudioItemView
import bravevel.mp3cutter.musiceditor.view.SelectedAudioItemView
import com.drakeet.multitype.ItemViewBinder
import dev.android.player.framework.data.model.Song

/** The MultiType binder for songs: makes the row view that the list's source asks for and binds the song to it. */
class AudioItemAdapter(listener: BaseAudioItemView.ItemListener?) :
    ItemViewBinder<Song, AudioItemAdapter.ItemViewHolder>() {

    /**
     * Uses listener when it is non-null and host otherwise. If both are null the listener is null,
     * and onCreateViewHolder then builds PickAudioItemView rows.
     */
    constructor(host: BaseAudioItemView.ItemListener?, listener: BaseAudioItemView.ItemListener?) : this(listener ?: host)

    /**
     * May be null; the row view class depends on it each time a holder is created.
     */
    var listener: BaseAudioItemView.ItemListener? = listener

    var host: BaseAudioItemView.ItemListener?
        get() = listener
        set(value) {
            listener = value
        }

    var owner: BaseAudioItemView.ItemListener?
        get() = listener
        set(value) {
            listener = value
        }

    var onItemSelectionListener: BaseAudioItemView.ItemListener?
        get() = listener
        set(value) {
            listener = value
        }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        val context = parent.context
        // A null listener, or a source not listed below, falls through to PickAudioItemView.
        val view = when (listener?.getSource()) {
            // Picking several songs and the multi manager share one row class.
            Source.SOURCE_PICK_MULTI, Source.SOURCE_MULTI_MANAGER -> MultiManagerAudioItemView(context)
            Source.SOURCE_SEARCH_PICK -> SearchPickAudioItemView(context)
            Source.SOURCE_SEARCH_PICK_MULTI -> SearchPickMultiAudioItemView(context)
            Source.SOURCE_SELECTED -> SelectedAudioItemView(context)
            Source.SOURCE_MERGE -> MergeAudioItemView(context)
            Source.SOURCE_OUTPUT_ALL -> OutputAllAudioItemView(context)
            Source.SOURCE_OUTPUT_MERGER -> OutputMergerAudioItemView(context)
            Source.SOURCE_OUTPUT_MIX -> OutputMixAudioItemView(context)
            Source.SOURCE_OUTPUT_TRIMMER -> OutputTrimmerAudioItemView(context)
            Source.SOURCE_SEARCH_OUTPUT_ALL -> SearchOutputAllAudioItemView(context)
            Source.SOURCE_SEARCH_OUTPUT_MERGE -> SearchOutputMergeAudioItemView(context)
            Source.SOURCE_SEARCH_OUTPUT_MIX -> SearchOutputMixAudioItemView(context)
            Source.SOURCE_SEARCH_OUTPUT_TRIMMER -> SearchOutputTrimmerAudioItemView(context)
            Source.SOURCE_RINGTONE_DEVICE -> RingtoneDeviceAudioItemView(context)
            Source.SOURCE_RINGTONE_OUTPUTS -> RingtoneOutputsAudioItemView(context)
            Source.SOURCE_SEARCH_RINGTONE_DEVICE -> SearchRingDeviceAudioItemView(context)
            Source.SOURCE_SEARCH_RINGTONE_OUTPUTS -> SearchRingOutputAudioItemView(context)
            Source.SOURCE_SEARCH_PICK_RINGTONE_DEVICE -> SearchPickRingDeviceAudioItemView(context)
            Source.SOURCE_SEARCH_PICK_RINGTONE_OUTPUTS -> SearchPickRingOutputsAudioItemView(context)
            else -> PickAudioItemView(context)
        }
        // Rows are built in code rather than inflated, so layout params are set here to fill the
        // list's width and wrap their height.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: Song) {
        // The row gets the song, its current adapter position and the listener; setHolder then
        // gives it the listener together with its holder.
        holder.view.setData(item, holder.bindingAdapterPosition, listener)
        holder.view.setHolder(listener, holder)
    }

    /**
     * Keeps the row typed as BaseAudioItemView so onBindViewHolder can call setData and setHolder
     * without a cast.
     */
    class ItemViewHolder(val view: BaseAudioItemView) : RecyclerView.ViewHolder(view)
}
