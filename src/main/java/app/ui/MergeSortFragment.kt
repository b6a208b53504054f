/*
 * The merge screen keeps the picked songs in the view model's songList. The adapter always shows a
 * copy of that list, and MultiTrackPlayer's timeline is built from it. Songs come in from the
 * arguments on first creation and from the add button's picker. Dragging swaps entries in
 * songList, and dropping rebuilds the timeline. After that, view model state events update the
 * list, the player bar, the merge button and the progress text. Every view callback checks
 * binding, which exists only between onCreateView and onDestroyView.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FragmentMergeSortBinding
import app.ui.util.markShown
import app.ui.util.wasShown
import app.ui2.AudioItemAdapter
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.AudioPickActivity
import bravevel.mp3cutter.musiceditor.view.tips.MergeSortTipsView
import com.android.billingclient.api.m0_2
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMergeViewModel
import com.drakeet.multitype.MultiTypeAdapter
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import state.MergeUiState
import strings.StringDecoder
import java.util.Collections

/** The merge screen: the picked songs in merge order (drag to reorder), the preview player bar, the merge button and its progress. */
class MergeSortFragment : Fragment(), BaseAudioItemView.ItemListener, BaseAudioItemView.ItemData, BaseAudioItemView.EffectsListener {

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * Set in onCreate and also added as an observer of the fragment's lifecycle.
     */
    lateinit var viewModel: AudioMergeViewModel
    /**
     * Null before onCreateView and after onDestroyView. Callbacks return early when it is null.
     */
    var binding: FragmentMergeSortBinding? = null
    private val adapter = MultiTypeAdapter()
    var touchHelper: ItemTouchHelper? = null

    /** The player bar's add button: a song picked there joins the list (SongResultHandler). */
    @Suppress("UNCHECKED_CAST")
    val addSongLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), SongResultHandler(this) as ActivityResultCallback<ActivityResult>
    )

    /** The first-run tips on the first row's drag handle. */
    var sortTips: PopupWindow? = null

    /**
     * The view model is scoped to this fragment and follows the fragment's lifecycle events.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, AudioMergeViewModel.Factory())[AudioMergeViewModel::class.java]
        lifecycle.addObserver(viewModel)
        // Argument songs are added only on first creation. After a recreation the view model
        // already holds them, so adding again would duplicate them.
        if (savedInstanceState == null) {
            val list = arguments?.getParcelableArrayList<Song>(StringDecoder.decode("", ""))
            if (!list.isNullOrEmpty()) viewModel.addSongs(list)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentMergeSortBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        adapter.register(Song::class.java, AudioItemAdapter(this))
        // A copy of songList, so later swaps in the model do not change the adapter's list unseen.
        adapter.items = viewModel.songList.toList()
        b.mergeList.layoutManager = LinearLayoutManager(requireContext())
        b.mergeList.adapter = adapter
        touchHelper = ItemTouchHelper(DragCallback()).also { it.attachToRecyclerView(b.mergeList) }
        // The bar starts with the timeline's total duration and is reset to it whenever the song
        // list changes.
        b.playerView.setData(MultiTrackPlayer.getTotalDuration())
        b.btnMerge.setOnClickListener(MergeClickAction(this))
        b.playerView.setAddButtonClickListener {
            addSongLauncher.launch(Intent(requireContext(), AudioPickActivity::class.java).putExtra(StringDecoder.decode("", ""), true))
        }
        // Runs on every layout pass. showSortTips returns at once after the tips have been shown
        // or dismissed.
        b.mergeList.viewTreeObserver.addOnGlobalLayoutListener { showSortTips() }
        b.btnMerge.isEnabled = viewModel.canMerge()
        // A null field in MergeUiState means unchanged, so only the fields an event carries are
        // applied.
        viewModel.state.observe(viewLifecycleOwner) { event ->
            val state = event?.content as? MergeUiState ?: return@observe
            state.songs?.let {
                adapter.items = it
                adapter.notifyDataSetChanged()
                b.playerView.setData(MultiTrackPlayer.getTotalDuration())
            }
            val position = state.playDuration
            val total = state.bufferedDuration
            // Progress needs both values. An event with only one of them leaves the bar as it is.
            if (position != null && total != null) b.playerView.updateProgress(position, total)
            state.isPlaying?.let { b.playerView.updatePlayButton(it) }
            state.canMerge?.let { b.btnMerge.isEnabled = it }
            // While merging the button is off. When merging ends it comes back only if canMerge
            // holds, for example after the list has dropped to too few songs to merge.
            state.merging?.let { b.btnMerge.isEnabled = !it && viewModel.canMerge() }
            // For example, a progress of 42 shows as "42%".
            state.mergeProgress?.let { b.mergeProgress.text = "$it%" }
        }
    }

    /** Once, while the list can be sorted: tips under the first row's drag handle, its arrow on the handle. */
    fun showSortTips() {
        // No tips without a view, while tips already show, or once they have been marked as shown.
        val b = binding ?: return
        if (sortTips != null || wasShown(StringDecoder.decode("", ""))) return
        // Waits until the first row is bound and its drag handle is visible. Later layout passes
        // try again.
        val handle = b.mergeList.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.drag_handle) ?: return
        if (!handle.isShown) return
        val tips = MergeSortTipsView(requireContext(), getString(R.string.merge_sort_tips), getString(R.string.merge_tips_ok))
        tips.setAction(ParentClickListener(this))
        sortTips = PopupWindow(tips, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            // Drops below the handle, shifted left by what m0_2.h(14) returns.
            it.showAsDropDown(handle, -m0_2.h(14), 0)
        }
        // Posted to the tips view, so it runs after the popup has laid the tips out, with the
        // handle passed along.
        tips.post(DispatchRunnable(0, this, tips, handle))
    }

    /** The sort tips' action: they close and do not come back. */
    fun onActionClick() {
        // Closing alone would let the next layout pass show the tips again. markShown makes
        // wasShown stop them for good.
        sortTips?.dismiss()
        sortTips = null
        markShown(StringDecoder.decode("", ""))
    }

    /** The save button: merges the songs in the list's order. */
    fun saveMerge() = viewModel.startMerge(requireContext(), viewModel.songList, true)

    /**
     * The popup is dismissed with the view so it does not outlive it, and the binding is dropped
     * so view callbacks stop.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sortTips?.dismiss()
        sortTips = null
        binding = null
    }

    /**
     * Rows take their source from the view model.
     */
    override fun getSource(): BaseAudioItemView.Source = viewModel.getSource()

    override fun onPlayClick(position: Int, song: Song) {
        // The context is passed along so the view model can start playback at the tapped row.
        viewModel.setCurrentIndex(requireContext(), position, song)
    }

    override fun removeSong(position: Int, song: Song) {
        // Removal goes through the child fragment manager, where the view model can show its own
        // dialog.
        viewModel.removeSong(childFragmentManager, song)
    }

    /**
     * Rows show edit mode while the view model is in selection mode.
     */
    override fun isEditMode(): Boolean = viewModel.selectionMode

    /**
     * Counts the model's list, not the adapter's copy.
     */
    override fun itemCount(): Int = viewModel.songList.size

    /** Fades and overlap set in the merge settings: the timeline is built again with them. */
    override fun onEffectsChanged(song: Song, fadeIn: Float, fadeOut: Float, overlap: Float) {
        // Any overlap above zero marks the song, for example 0.5 gives true and 0 gives false.
        // updateSong then hands it on.
        song.hasOverlap = overlap > 0f
        viewModel.updateSong(song)
    }

    /** Drag a row to change the merge order; the preview timeline follows when the row is dropped. */
    inner class DragCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        /**
         * Called for each step of a drag. Each call swaps the two rows in songList and moves them
         * in the adapter, but the timeline is left as it is.
         */
        override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            val a = from.bindingAdapterPosition
            val b = to.bindingAdapterPosition
            // A holder without a bound position (-1) refuses the move.
            if (a < 0 || b < 0) return false
            Collections.swap(viewModel.songList, a, b)
            adapter.items = viewModel.songList.toList()
            adapter.notifyItemMoved(a, b)
            return true
        }

        /**
         * No swipe directions are enabled, so this is never reached by a swipe.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        /**
         * On drop, the timeline is built once from the final order and the list is refreshed,
         * rather than on every step of the drag.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            MultiTrackPlayer.buildTimeline(viewModel.songList)
            viewModel.refreshSongs()
        }
    }
}
