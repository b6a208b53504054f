/*
 * Shows one list's songs in a RecyclerView backed by a MultiTypeAdapter and keeps their selection
 * in a BaseAudioMultiManagerViewModel that the subclass supplies. initViewModel must set viewModel
 * before onViewCreated reads it. From then on the state LiveData replaces the rows and the
 * selectedIds LiveData redraws their selection marks. Selection changes, select all and initial
 * data loading run in the view model's scope. Delete goes through a confirmation dialog and then
 * deletes and resyncs on the IO dispatcher, while share and merge act on the songs selected at
 * that moment.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.delete.dialog.DeleteSongDialog
import app.ui2.AudioItemAdapter
import bravevel.mp3cutter.musiceditor.config.ShareProvider
import bravevel.mp3cutter.musiceditor.delete.DeleteHelper
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.viewmodel.BaseAudioMultiManagerViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.InitDataLambda
import bravevel.mp3cutter.musiceditor.viewmodel.selectAll
import bravevel.mp3cutter.musiceditor.viewmodel.toggleSelection
import com.drakeet.multitype.MultiTypeAdapter
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * A page of the multi-manager: the songs of one list with their selection; select, select all,
 * delete, share and merge the selected ones.
 */
abstract class BaseAudioFragment : Fragment(), BaseAudioItemView.ItemListener, BaseAudioItemView.SelectionItemListener,
    DeleteSongDialog.DeleteListener {

    var viewModel: BaseAudioMultiManagerViewModel? = null

    val adapter = MultiTypeAdapter()

    abstract fun initViewModel()

    /**
     * It throws if called before initViewModel has set the model.
     */
    fun requireViewModel(): BaseAudioMultiManagerViewModel = viewModel!!

    override fun getSelectedCount(): Int = requireViewModel().getSelectedCount()

    /** The songs shown, as the view model last set them. */
    val songs: List<Song>
        get() = ((requireViewModel().state.value?.content as? BaseAudioMultiManagerViewModel.SongListState)?.songs).orEmpty()

    /**
     * The result keeps the list's order, not the order of selection, and leaves out selected ids
     * that are no longer in the shown list.
     */
    fun getSelectedSongs(): List<Song> {
        val ids = requireViewModel().selectedIds.value.orEmpty()
        return songs.filter { ids.contains(it.id) }
    }

    override fun getSourceType(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_MULTI_MANAGER

    /** A selected row's number: its place in the selection, from 1. */
    override fun getSelectedIndex(song: Song): Int? =
        requireViewModel().selectedIds.value.orEmpty().indexOf(song.id).takeIf { it >= 0 }?.plus(1)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        adapter.register(Song::class.java, AudioItemAdapter(this))
        // The page's view is just the list, built in code with no layout file.
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@BaseAudioFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must come first, because the observers below need the model it sets.
        initViewModel()
        val model = requireViewModel()
        model.state.observe(viewLifecycleOwner) {
            // Each state update replaces all items and redraws every row.
            adapter.items = songs
            adapter.notifyDataSetChanged()
        }
        model.selectedIds.observe(viewLifecycleOwner) { adapter.notifyDataSetChanged() }
        // Initial loading runs on the IO dispatcher in the model's scope, which is not tied to
        // this view.
        model.viewModelScope.launch(Dispatchers.IO) { InitDataLambda(model).invoke() }
    }

    override fun selectSong(position: Int, song: Song) {
        val model = requireViewModel()
        // Toggling runs in the model's scope, and the row marks follow once selectedIds changes.
        model.viewModelScope.launch { model.toggleSelection(song) }
    }

    fun selectAll(select: Boolean) {
        val model = requireViewModel()
        model.viewModelScope.launch { model.selectAll(select) }
    }

    fun deleteSelected() {
        val selected = getSelectedSongs()
        // With nothing selected, no dialog opens.
        if (selected.isEmpty()) return
        DeleteSongDialog.show(requireActivity() as AppCompatActivity, ArrayList(selected), this)
    }

    override fun onDeleteClick(song: List<Song>) {
        // Only the application context is kept, so the IO work holds no reference to the activity.
        val context = requireContext().applicationContext
        (requireActivity().supportFragmentManager
            .findFragmentByTag(DeleteSongDialog::class.java.simpleName) as? DeleteSongDialog)?.dismiss()
        // Deletion and the resync after it run in order on the IO dispatcher, inside the
        // fragment's lifecycle scope.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                DeleteHelper.delete(context, song)
                AudioSyncUtil.sync(context)
            }
        }
    }

    fun shareSelected() {
        val context = requireContext()
        // Each selected file becomes a content uri from the app's share provider, and the
        // read-permission flag lets the receiving app open them.
        val uris = ArrayList<Uri>(getSelectedSongs().map { ShareProvider.getFileUri(context, File(it.path)) })
        // With nothing selected, no chooser opens.
        if (uris.isEmpty()) return
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "audio/*"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // A null title leaves the chooser with the system's default title.
        startActivity(Intent.createChooser(intent, null))
    }

    fun mergeSelected() {
        BaseAudioMultiManagerViewModel.startMergeActivity(requireContext(), getSelectedSongs())
    }
}
