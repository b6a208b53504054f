/*
 * Gives every audio row one inflated layout and a fixed binding sequence. setData stores the song,
 * position and listener and fills the title and duration. When there is a listener it then calls
 * bind, which wires the row, cover and more-button clicks, followed by eight empty hooks for
 * subclasses. setHolder runs three more hooks, each given the listener cast to the interface it
 * needs. The nested interfaces are chains of default methods in which each name forwards to the
 * next, so an implementer overrides one link and every name reaches it.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.ui2.AudioItemAdapter
import databinding.ViewAudioItemBinding
import dev.android.player.framework.data.model.Song
import format.DurationFormatter
import listeners.ActionClickListener
import listeners.CoverClickListener
import listeners.ItemClickListener

/**
 * One row of an audio list. [setData] shows the song's title and duration, wires the row's clicks to the
 * [ItemListener] and then runs the hooks that each kind of row overrides.
 */
open class BaseAudioItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Inflated with attachToRoot true, so the layout's views are children of this FrameLayout from
     * construction.
     */
    @JvmField
    val mBinding: ViewAudioItemBinding = ViewAudioItemBinding.inflate(LayoutInflater.from(context), this, true)

    @JvmField
    var song: Song? = null

    fun getMBinding(): ViewAudioItemBinding = mBinding

    fun getSong(): Song? = song

    /**
     * Set only by setData; play reads it, so play does nothing until setData has been given a
     * listener.
     */
    internal var rowListener: ItemListener? = null
        private set

    internal var position: Int = 0
        private set

    open fun setData(song: Song, position: Int, listener: ItemListener?) {
        this.song = song
        this.position = position
        rowListener = listener
        mBinding.tvTitle.text = song.title
        mBinding.songDuration.text = DurationFormatter.format(song.duration.toLong())
        // A null listener stops after the text, so the views keep whatever click listeners an
        // earlier setData gave them.
        if (listener == null) {
            return
        }
        // The hooks run in this order on every setData, so any later hook can rely on bind having
        // wired the clicks.
        bind(song, position, listener)
        bind(song, listener)
        updateItemState(song, listener)
        updateView(song, listener)
        updateSelectedState(song, listener)
        showSelection(song, listener)
        hideExtras(song, listener)
        bindPlayingState(song, listener)
        bindSongInfo(song, listener)
    }

    /** Binds the hooks that need the adapter's holder. */
    open fun setHolder(listener: ItemListener?, holder: AudioItemAdapter.ItemViewHolder) {
        // These are safe casts: a listener that lacks an interface gives that hook null, as
        // SelectedPanelManager does for ItemData and EffectsListener.
        bindSelection(listener as? SelectionItemListener, holder)
        bindItemState(listener as? ItemData, holder)
        bindActions(listener as? EffectsListener, holder)
    }

    fun play(song: Song) {
        val listener = rowListener ?: return
        // Goes through onPlayClick, which by default reaches previewSong through
        // onSongPlayRequested.
        listener.onPlayClick(position, song)
    }

    /**
     * An override that does not call super skips bindItem and leaves the row's clicks unwired.
     */
    open fun bind(item: Song, position: Int, listener: ItemListener) {
        bindItem(item, position, listener)
    }

    open fun bindItem(song: Song, position: Int, listener: ItemListener) {
        // Each click object captures the song and position at bind time, so a row that moves must
        // be bound again.
        mBinding.itemRoot.setOnClickListener(ItemClickListener(song, position, listener))
        mBinding.cover.setOnClickListener(CoverClickListener(song, position, listener))
        mBinding.moreButton.setOnClickListener(ActionClickListener(song, position, listener))
    }

    open fun bind(song: Song, listener: ItemListener) {}

    open fun updateItemState(song: Song, listener: ItemListener) {}

    open fun updateView(song: Song, listener: ItemListener) {}

    open fun updateSelectedState(song: Song, listener: ItemListener) {}

    open fun showSelection(song: Song, listener: ItemListener) {}

    open fun hideExtras(song: Song, listener: ItemListener) {}

    open fun bindPlayingState(song: Song, listener: ItemListener) {}

    open fun bindSongInfo(song: Song, listener: ItemListener) {}

    open fun bindSelection(selectionItemListener: SelectionItemListener?, holder: AudioItemAdapter.ItemViewHolder) {}

    open fun bindItemState(itemData: ItemData?, holder: AudioItemAdapter.ItemViewHolder) {}

    open fun bindActions(effectsListener: EffectsListener?, holder: AudioItemAdapter.ItemViewHolder) {}

    /** Which list a row belongs to; picks the row's view. */
    enum class Source {
        /**
         * SOURCE_PICK is also what ItemListener reports when getSourceType is not overridden.
         */
        SOURCE_PICK,
        SOURCE_PICK_MULTI,
        SOURCE_SEARCH_PICK,
        SOURCE_SEARCH_PICK_MULTI,
        SOURCE_SELECTED,
        SOURCE_MERGE,
        SOURCE_MULTI_MANAGER,
        SOURCE_OUTPUT_ALL,
        SOURCE_OUTPUT_MERGER,
        SOURCE_OUTPUT_MIX,
        SOURCE_OUTPUT_TRIMMER,
        SOURCE_SEARCH_OUTPUT_ALL,
        SOURCE_SEARCH_OUTPUT_MERGE,
        SOURCE_SEARCH_OUTPUT_MIX,
        SOURCE_SEARCH_OUTPUT_TRIMMER,
        SOURCE_RINGTONE_DEVICE,
        SOURCE_RINGTONE_OUTPUTS,
        SOURCE_SEARCH_RINGTONE_DEVICE,
        SOURCE_SEARCH_RINGTONE_OUTPUTS,
        SOURCE_SEARCH_PICK_RINGTONE_DEVICE,
        SOURCE_SEARCH_PICK_RINGTONE_OUTPUTS,
    }

    /**
     * What a list does with its rows. The lists name the same event in different ways; each name hands
     * on to the next one, so a list answers under the name it uses.
     */
    interface ItemListener {
        /**
         * getSource forwards to getSourceType, so SelectedPanelManager's override of getSourceType
         * answers both with SOURCE_SELECTED.
         */
        fun getSource(): Source = getSourceType()
        fun getSourceType(): Source = Source.SOURCE_PICK

        /**
         * onItemClick hands on to onSongSelected, which hands on to selectSong; overriding one
         * link hides the later ones from callers of the earlier names.
         */
        fun onItemClick(position: Int, song: Song) = onSongSelected(position, song)
        fun onSongSelected(position: Int, song: Song) = selectSong(position, song)
        fun selectSong(position: Int, song: Song) {}

        fun onPlayClick(position: Int, song: Song) = onSongPlayRequested(position, song)
        fun onSongPlayRequested(position: Int, song: Song) = previewSong(position, song)
        fun previewSong(position: Int, song: Song) {}

        /**
         * The more-button chain ends in onSongAction, whose song parameter, unlike the others, is
         * nullable.
         */
        fun onItemMore(position: Int, song: Song) = onMoreClick(position, song)
        fun onMoreClick(position: Int, song: Song) = onSongAction(position, song)
        fun onSongAction(position: Int, song: Song?) {}

        /**
         * From here on nothing forwards: each default does nothing or returns false or null.
         */
        fun onItemLongClick(position: Int, song: Song) {}
        fun onItemAction(position: Int, song: Song) {}
        fun onApplyClick(position: Int, song: Song) {}
        fun addSongToSelection(position: Int, song: Song) {}
        fun removeSong(position: Int, song: Song) {}
        fun replaceSongItem(position: Int, song: Song) {}

        fun invoke() {}
        fun pausePlayback() {}
        fun isPlaying(): Boolean = false
        fun refreshPlayback() {}
        fun onRefreshStart() {}
        fun refreshIfReady() {}
        fun reloadIfReady() {}
        fun refreshData() {}
        fun resetPlayback() {}
        fun getSearchKeyword(): String? = null
        fun getSearchQuery(): String? = null
        fun getTitle(): String? = null
        fun getSelectedPath(): String? = null
        fun showApplyButton(): Boolean = false
        fun isEmptyState(): Boolean = false
        fun isSelectionMode(): Boolean = false
    }

    /** A list that numbers the songs chosen in it. */
    interface SelectionItemListener {
        /**
         * getSelectedNumber and selectedNumberOf go through getSelectedIndex to selectionNumber,
         * so overriding selectionNumber answers all four, as SelectedPanelManager does, returning
         * null for songs that are not picked.
         */
        fun getSelectedIndex(song: Song): Int? = selectionNumber(song)
        fun selectionNumber(song: Song): Int? = null
        fun getSelectedNumber(song: Song): Int? = getSelectedIndex(song)
        fun selectedNumberOf(song: Song): Int? = getSelectedIndex(song)

        /**
         * Both alias names end at getMaxSelectCount, whose default Int.MAX_VALUE sets no practical
         * limit.
         */
        fun getMaxSelectable(): Int = getMaxSelectCount()
        fun getMaxCount(): Int = getMaxSelectCount()
        fun getMaxSelectCount(): Int = Int.MAX_VALUE

        /**
         * getSelectedCount ends at getLastIndex, which defaults to 0.
         */
        fun getSelectedCount(): Int = getLastIndex()
        fun getLastIndex(): Int = 0
    }

    /** A list that picks one song (and, in multi mode, a pending one). */
    interface OnItemSelectionListener {
        /**
         * The defaults describe single selection, with nothing selected or pending.
         */
        fun isMultiSelect(): Boolean = false
        fun selectedPath(): String? = null
        fun pendingPath(): String? = null
    }

    /** A list whose rows carry fade/overlap effects. */
    interface EffectsListener {
        fun onEffectsChanged(song: Song, fadeIn: Float, fadeOut: Float, overlap: Float)
    }

    /** The state of an editable list (the merge list). */
    interface ItemData {
        fun isEditMode(): Boolean
        fun itemCount(): Int
    }
}
