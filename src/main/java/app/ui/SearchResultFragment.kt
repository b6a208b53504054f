/*
 * Shows song search results in a list that a view model fills, and sends row taps either to
 * playback or to index selection. setupViews reads the fragment arguments, wires the adapter and
 * starts a first load. It also subscribes to a stream whose values become the view model's
 * keyword. observeViewModel reloads on each keyword and applies each state to the adapter: a list
 * (tags) plus a change descriptor (sortOrder) that drives single-row refreshes and scrolling.
 * setupViews and observeViewModel use viewModel without an isInitialized check, so initViewModel
 * has to run first.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import base.BaseFragment
import app.databinding.FragmentSearchBinding
import app.flags.SkipFlags
import app.query.SongQuery
import player.AppConfig as AudioPlayer
import app.ringtone.SearchViewModel
import app.rx.bindToLifecycle
import app.search.SearchFragmentListener
import app.stream.LatestStreamFactory
import strings.StringDecoder
import app.widget.ListDecorator as RecyclerViewUtil
import app.ui2.AudioItemAdapter
import app.ui2.SearchTitleAdapter
import app.ui.util.Analytics
import app.ui.util.ViewBoundsUtil
import bravevel.mp3cutter.musiceditor.delete.DeleteHelper
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.storage.PlaybackStorage as PlaybackState
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import com.drakeet.multitype.MultiTypeAdapter
import dev.android.player.framework.data.model.Song
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchResultFragment : BaseFragment<FragmentSearchBinding>(),
    BaseAudioItemView.ItemListener,
    SearchFragmentListener, () -> Unit {
    /**
     * lateinit: pausePlayback, refreshPlayback and setUserVisibleHint check isInitialized first,
     * but isPlaying and getSearchKeyword do not and throw UninitializedPropertyAccessException if
     * called before initViewModel.
     */
    lateinit var viewModel: SearchViewModel
    /**
     * Set in onPause, consumed by onResume to request one relayout of the root view, and cleared
     * in onDestroy.
     */
    private var pendingLayout = false
    /**
     * True from setupViews until the first applied state; that state swaps the loading view for
     * the list and re-enables pull-to-refresh, while later states only stop the refresh spinner.
     */
    private var isRefreshing = false
    /**
     * Replaced by the fragment argument in setupViews when present; onItemAction compares it to
     * choose what a row action does.
     */
    private var sourceType: String = StringDecoder.decode("", "")
    /**
     * Replaced by the fragment argument in setupViews and passed as the third argument to every
     * loadSearch call.
     */
    private var searchQuery: String = StringDecoder.decode("", "")

    /**
     * Binder for Song rows; its listener is set to this fragment in setupViews and cleared in
     * onDestroyView.
     */
    private val lifecycleHelper = AudioItemAdapter(this)

    private val selectionState = SearchTitleAdapter()

    /**
     * Built on first access; each registered class is mapped to its own binder, so the item list
     * may mix Song rows and title rows.
     */
    val adapter : MultiTypeAdapter by lazy {
        MultiTypeAdapter().apply {
            register(Song::class.java, lifecycleHelper)
            register(SearchTitleAdapter.SearchTitleItem::class.java, selectionState)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun getSource() = BaseAudioItemView.Source.SOURCE_SEARCH_OUTPUT_ALL

    /**
     * Logs one of three events depending on whether the tapped song's path equals the player's
     * current path and, if so, whether it is playing; then hands the tap to the view model and
     * logs one more event.
     */
    override fun onPlayClick(index: Int, item: Song) {
        if (AudioPlayer.currentPath == item.path) {
            if (AudioPlayer.isPlaying()) {
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            } else {
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        } else {
            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }

        viewModel.playSong(index, item)

        Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    /**
     * A sourceType that matches neither compared string makes the action do nothing.
     */
    override fun onItemAction(index: Int, item: Song) {
        if (sourceType == StringDecoder.decode("", "")) {
            onPlayClick(index, item)
        } else if (sourceType == StringDecoder.decode("", "")) {
            viewModel.setCurrentIndex(requireActivity(), index, item)
        }
    }

    override fun invoke() {

    }

    override fun pausePlayback() {
        if (::viewModel.isInitialized) {
            viewModel.pauseIfPlaying()
        }
    }

    override fun isPlaying(): Boolean {
        return viewModel.playing
    }

    /**
     * Returns null until the keyword has a value.
     */
    override fun getSearchKeyword(): String? {
        return (viewModel.keyword.value)
    }

    override fun createBinding(inflater: LayoutInflater): FragmentSearchBinding =
        FragmentSearchBinding.inflate(layoutInflater)

    /**
     * Runs in the view model's scope on the main dispatcher, so the update is tied to the view
     * model's lifetime rather than the view's.
     */
    private fun updateQuery(query: String) {
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            viewModel.updateKeyword(query)
        }
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, SearchViewModel.Factory())[SearchViewModel::class.java]
    }

    override fun observeViewModel() {
        viewModel.state.observe(viewLifecycleOwner) {
            // A null state skips both the list update and the row-change handling.
            val queryState = it.data as SongQuery?
            if (queryState != null) {
                // While a sync is running, an empty result does not replace an empty list
                if (!(AudioSyncService.controller.isServiceRunning && (queryState.tags.isNullOrEmpty()) && adapter.items.isEmpty())) {
                    // The first state after setupViews leaves the loading mode; any later state
                    // only ends a pull-to-refresh.
                    if (isRefreshing) {
                        isRefreshing = false
                        binding.refreshLayout.isEnabled = true
                        binding.recyclerView.visibility = View.VISIBLE
                        binding.loadingView.visibility = View.GONE
                    } else {
                        binding.refreshLayout.isRefreshing = false
                    }

                    // With null tags the list is left as it was, although the spinner has already
                    // been stopped above.
                    queryState.tags?.let {
                        adapter.items = it
                        val isEmpty = adapter.items.isEmpty()
                        // An empty result clears the stored playing song, sets the search source
                        // and, if audio is playing, pauses it and clears the current path.
                        if (isEmpty) {
                            PlaybackState.playingSong = null
                            PlaybackState.source = BaseAudioItemView.Source.SOURCE_SEARCH_OUTPUT_ALL
                            if (AudioPlayer.isPlaying()) {
                                AudioPlayer.pause()
                                AudioPlayer.currentPath = null
                            }
                            // Launched in the fragment's lifecycle scope, so it is cancelled if
                            // the fragment is destroyed first.
                            lifecycleScope.launch { binding.emptyImage.requestLayout() }
                        }

                        binding.emptyGroup.visibility = if (isEmpty) View.VISIBLE else View.GONE
                        binding.recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE

                        // The whole list was replaced, so every row is rebound.
                        adapter.notifyDataSetChanged()
                    }
                }
                // Runs even when the list update above was skipped. Example with 10 items:
                // sortField 3 rebinds row 3 with a payload, also rebinds row 7 if tieBreaker is 7
                // (a negative tieBreaker skips this), then scrolls to row 3. sortField 10 or -2
                // does nothing.
                queryState.sortOrder?.let {
                    val sortField = it.sortField
                    when {
                        // -1 refreshes every item
                        sortField == -1 -> adapter.notifyDataSetChanged()
                        sortField < 0 || sortField >= adapter.itemCount -> {}
                        else -> {
                            adapter.notifyItemChanged(sortField, StringDecoder.decode("", ""))
                            it.tieBreaker?.let { value ->
                                if (value >= 0) value else null
                            }?.let { id ->
                                adapter.notifyItemChanged(id.toInt(), StringDecoder.decode("", ""))
                            }
                            ViewBoundsUtil.scrollToPosition(sortField, binding.recyclerView)
                        }
                    }
                }
            }
        }

        viewModel.keyword.observe(viewLifecycleOwner) {
            // Every new keyword triggers a reload; a null keyword value throws at the non-null
            // assertion.
            viewModel.loadSearch(requireContext(), it!!, searchQuery)
        }
    }

    override fun onItemClick(itemId: Int, item: Song) {}

    override fun onItemMore(itemId: Int, item: Song) {
        Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

        // When the callback's flag is true, the list is copied, the entry at itemId is replaced
        // with the returned song, the copy is assigned and only that row is rebound; an
        // out-of-range itemId throws.
        viewModel.showSongDialog(requireActivity(), itemId, item) { extraData, s ->
            if (extraData) {
                val items = ArrayList(adapter.items)
                items[itemId] = s
                adapter.items = items

                adapter.notifyItemChanged(itemId)
            }
        }
    }

    override fun setupViews() {
        lifecycleHelper.listener = this
        // Starts in loading mode with pull-to-refresh disabled until the first state arrives.
        isRefreshing = true
        binding.refreshLayout.isEnabled = false
        binding.recyclerView.visibility = View.GONE
        binding.loadingView.visibility = View.VISIBLE

        // getString returns the current value when the key is missing, so the field keeps its
        // default.
        arguments?.getString(StringDecoder.decode("", ""), sourceType)?.let {
            sourceType = it
        }
        arguments?.getString(StringDecoder.decode("", ""), searchQuery)?.let {
            searchQuery = it
        }

        val context = requireContext()
        // Forwards each sync state change to the view model with the context captured above.
        AudioSyncUtil.syncState.observe(viewLifecycleOwner) {
            viewModel.onSyncStateChanged(context, it)
        }
        AudioPlayer.addListener(viewModel)

        with(binding) {
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            RecyclerViewUtil.bind(recyclerView)
            ViewBoundsUtil.configure(recyclerView)

            // First load uses an empty keyword, before the stream has emitted.
            viewModel.loadSearch(context, "", searchQuery)
            emptyImage.apply {
                viewTreeObserver.addOnGlobalLayoutListener(
                    WaveformLayoutListener(this, this@SearchResultFragment)
                )
            }

            // The stream is subscribed on the io scheduler and observed on the main thread; each
            // value goes through updateQuery to the keyword, whose observer then calls loadSearch.
            val disposable = LatestStreamFactory.create()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    this@SearchResultFragment.updateQuery(it)
                }
            bindToLifecycle(this@SearchResultFragment, disposable)

            refreshLayout.apply {
                // A manual refresh reloads the current keyword, or an empty one if none is set.
                setOnRefreshListener {
                    viewModel.loadSearch(requireContext(), viewModel.keyword.value ?: "", searchQuery)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.isVisibleToUser = true
        if (pendingLayout) {
            view?.requestLayout()
            pendingLayout = false
        }
        // Either skip flag suppresses the pause and reset once, and both flags are cleared so the
        // next resume resets again.
        if (SkipFlags.skipNextRefresh || DeleteHelper.skipRefresh) {
            SkipFlags.skipNextRefresh = false
            DeleteHelper.skipRefresh = false
        } else {
            pausePlayback()
            refreshPlayback()
        }
    }

    override fun refreshPlayback() {
        if (::viewModel.isInitialized) {
            viewModel.resetPlayback()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingLayout = false
    }

    override fun onPause() {
        super.onPause()
        // Hiding the screen marks it not visible, pauses any playing audio and schedules a
        // relayout for the next resume.
        viewModel.isVisibleToUser = false

        if (AudioPlayer.isPlaying()) {
            AudioPlayer.pause()
        }
        pendingLayout = true
    }

    override fun getTitle(): String? = null

    override fun onDestroyView() {
        super.onDestroyView()

        lifecycleHelper.listener = null
    }

    override fun setUserVisibleHint(userVisibleHint: Boolean) {
        super.setUserVisibleHint(userVisibleHint)
        // The hint can arrive before initViewModel, so it is only forwarded once viewModel exists.
        if (::viewModel.isInitialized) {
            viewModel.isVisibleToUser = userVisibleHint
        }
    }
}
