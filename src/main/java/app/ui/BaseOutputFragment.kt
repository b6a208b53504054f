/*
 * Two views make up an output-tab page: a list of the songs in one output folder, and a play bar
 * below it. Each subclass supplies the list's view model through createListViewModel.
 * onViewCreated creates that model, loads it on the IO dispatcher and redraws the list each time
 * its state changes. The songs getter reads the same state, so the list and any caller of songs
 * see the same content. onResume refreshes the play state, and stopPlayback stops the shared
 * player and hides the bar.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui2.AudioItemAdapter
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.viewmodel.BaseAudioMultiManagerViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.InitDataLambda
import com.drakeet.multitype.MultiTypeAdapter
import databinding.FragmentOutputPageBinding
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import player.AppConfig

/** A page of the output tabs: the songs of one output folder, above the bar that plays one of them. */
abstract class BaseOutputFragment : androidx.fragment.app.Fragment(), BaseAudioItemView.ItemListener {

    /**
     * Set only in onCreateView and never cleared, so it can outlive the view. Code that may run
     * without a view checks view first.
     */
    lateinit var binding: FragmentOutputPageBinding

    /**
     * Stays null until onViewCreated, and songs returns an empty list while it is null.
     */
    var listViewModel: BaseAudioMultiManagerViewModel? = null

    /**
     * One adapter for the fragment's whole life. Each new view is given this same instance.
     */
    val adapter = MultiTypeAdapter()

    /** The view model that lists this page's folder. */
    abstract fun createListViewModel(): BaseAudioMultiManagerViewModel

    /** The songs shown, as the list view model last set them. */
    val songs: List<Song>
        get() = ((listViewModel?.state?.value?.content as? BaseAudioMultiManagerViewModel.SongListState)?.songs).orEmpty()

    /**
     * Builds the binding by hand from view ids rather than through an inflate helper.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_output_page, container, false)
        // The layout's root must be a LinearLayout, or the cast fails when the view is created.
        binding = FragmentOutputPageBinding(
            view as LinearLayout, view.findViewById(R.id.recycler_view), view.findViewById(R.id.play_container),
            view.findViewById<TextView>(R.id.play_title), view.findViewById<ImageView>(R.id.play_button)
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Song rows are drawn by AudioItemAdapter, and their taps come back to this fragment as
        // the ItemListener.
        adapter.register(Song::class.java, AudioItemAdapter(this))
        binding.recyclerView.layoutManager = LinearLayoutManager(view.context)
        binding.recyclerView.adapter = adapter
        // The model must be stored before its state is observed, because the observer reads it
        // back through songs.
        val model = createListViewModel()
        listViewModel = model
        // Each state change replaces the whole list and redraws every row. The viewLifecycleOwner
        // drops the observer when the view is destroyed.
        model.state.observe(viewLifecycleOwner) {
            adapter.items = songs
            adapter.notifyDataSetChanged()
        }
        // Runs in the model's own scope, so the first load carries on if the view goes away before
        // it finishes.
        model.viewModelScope.launch(Dispatchers.IO) { InitDataLambda(model).invoke() }
    }

    override fun onResume() {
        super.onResume()
        // On every return to the front, the play state is refreshed on the IO dispatcher within
        // the fragment's lifecycle.
        lifecycleScope.launch(Dispatchers.IO) { PlayStateUpdater(this@BaseOutputFragment).update() }
    }

    /** Stops the song that plays and hides the play bar. */
    open fun stopPlayback() {
        // The player stops even when there is no view. Only the bar update below needs a view.
        AppConfig.stop()
        if (view != null) binding.playContainer.visibility = View.GONE
    }

    /** The page was left for another tab. */
    open fun onPageHidden() {}
}
