/*
 * A base fragment that shows songs in a RecyclerView driven by a MultiTypeAdapter, and handles row
 * callbacks through the listener interfaces it implements. setupViews reads the ringtone type and
 * an optional source path from the activity intent and starts the view model loading. It also
 * forwards every value from the LatestStreamFactory stream to viewModel.search. observeViewModel
 * applies each result to the adapter, refreshes changed rows, then calls applyResult and
 * onResultLoaded for subclasses. The SourceProvider methods turn either the given source path or
 * the system default sound of ringtoneType into a Uri and a cached path, while the lifecycle
 * callbacks toggle viewModel.active and pause or reset playback. viewModel is lateinit and must be
 * assigned before setupViews or observeViewModel read it.
 */
package app.ui

import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.toast.ToastCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import app.contacts.MediaUriResolver
import app.contacts.MediaUriResolver as RingtoneUriResolver
import app.databinding.FragmentSearchBinding
import player.AppConfig
import app.query.SongQuery
import app.ringtone.SearchViewModel
import app.rx.DisposableBinder
import app.source.SourceProvider
import app.state.ReloadGuard
import app.stream.LatestStreamFactory
import app.ui.util.Analytics
import app.ui.util.ViewBoundsUtil
import app.ui2.AudioItemAdapter
import app.widget.ListDecorator
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.SearchActivity
import bravevel.mp3cutter.musiceditor.delete.DeleteHelper
import bravevel.mp3cutter.musiceditor.storage.PlaybackStorage as SourceStorage
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.view.SearchRingDeviceAudioItemView
import com.drakeet.multitype.MultiTypeAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import strings.StringDecoder
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseSearchFragment : BaseFragment<FragmentSearchBinding>(), BaseAudioItemView.ItemListener,
    SourceProvider, SearchRingDeviceAudioItemView.RingItemListener {
    /**
     * Built lazily on first read, after construction, so listenerHolder is already set when it is
     * registered as the binder for every Song item.
     */
    val adapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter().apply {
            listenerHolder.also {
                register(
                    Song::class.java,
                    it,
                )
            }
        }
    }

    /**
     * Subclass hook called for each non-null result, right after applyResult; the default does
     * nothing.
     */
    protected open fun onResultLoaded(result: SongQuery) {}

    /**
     * Set from the intent; when non-null, isExclusive is true and the source lookups resolve this
     * path instead of the default ringtone.
     */
    private var sourcePath: String? = null
    /**
     * Cache pair for getSourcePath: the last Uri looked up and the path resolved from it.
     */
    private var cachedRingtoneUri: Uri? = null
    private var cachedRingtoneName: String? = null
    /**
     * Separate cache pair for getTargetPath, so the source and target lookups never overwrite each
     * other.
     */
    private var cachedDefaultUri: Uri? = null
    private var cachedTitle: String? = null
    lateinit var viewModel: SearchViewModel
    /**
     * Set to true when the song dialog in replaceSongItem reports an update.
     */
    private var songChanged = false
    /**
     * Raised in onPause and consumed in onResume, so a layout pass is requested once after each
     * pause.
     */
    private var needsLayoutRefresh = false
    /**
     * True from setupViews until the first song list arrives; updateRefreshState uses it to choose
     * between revealing the list and stopping the swipe spinner.
     */
    private var initialLoad = false
    /**
     * Its listener is pointed at this fragment in setupViews and cleared in onDestroyView, so row
     * callbacks reach the fragment only while its view exists.
     */
    private val listenerHolder: AudioItemAdapter = AudioItemAdapter(this)
    /**
     * Used in every RingtoneManager lookup below; stays TYPE_RINGTONE when the activity, its
     * intent or the extra is absent.
     */
    private var ringtoneType = RingtoneManager.TYPE_RINGTONE
    override fun getSourceType(): BaseAudioItemView.Source {
        return viewModel.source
    }

    override fun createBinding(inflater: LayoutInflater): FragmentSearchBinding {
        return FragmentSearchBinding.inflate(layoutInflater)
    }

    override fun setupViews() {
        // With no activity or intent the block is skipped and both fields keep their defaults.
        activity?.intent?.apply {
            ringtoneType = getIntExtra(
                StringDecoder.decode("", ""),
                RingtoneManager.TYPE_RINGTONE
            )
            sourcePath = getStringExtra(StringDecoder.decode("", ""))
            getStringExtra(StringDecoder.decode("", ""))
        }
        initialLoad = true
        listenerHolder.listener = this
        // The list stays hidden behind the progress view until updateRefreshState sees the first
        // result.
        binding.apply {
            searchList.visibility = View.GONE
            progress.visibility = View.VISIBLE
            // Arguments are handed over before load so the load can use them.
            viewModel.loadArguments(arguments)
            viewModel.load()
            searchList.apply {
                adapter = this@BaseSearchFragment.adapter
                layoutManager = LinearLayoutManager(context)
                ListDecorator.apply(this)
                ViewBoundsUtil.attach(this)
            }
            bgImg.viewTreeObserver.addOnGlobalLayoutListener(
                GlobalLayoutAdjuster(
                    bgImg, this@BaseSearchFragment
                )
            )
            // The stream is subscribed on the io scheduler but observed on the main thread, so
            // viewModel.search is always called on the main thread; DisposableBinder ties the
            // subscription to this fragment.
            LatestStreamFactory.create()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { query ->
                    viewModel.search(query)
                }.also {
                    DisposableBinder.bind(this@BaseSearchFragment, it)
                }
            // The spinner this shows is cleared in updateRefreshState once the next result
            // arrives.
            swiLayout.setOnRefreshListener(RefreshListener(this@BaseSearchFragment))
        }
    }

    /**
     * Called for each non-null result before onResultLoaded, after the row refresh below and
     * before the second one.
     */
    protected abstract fun applyResult(result: SongQuery)

    override fun observeViewModel() {
        // A null event content is ignored entirely.
        viewModel.results.observe(viewLifecycleOwner) { evt ->
            val res = evt.content as SongQuery?
            res?.also {
                it.songs?.also { songs ->
                    lifecycleScope.launch(Dispatchers.Main) {
                        adapter.items = songs
                        adapter.notifyDataSetChanged()
                        updateRefreshState()
                        updateEmptyState(songs.isEmpty())
                    }
                }
                // sortField -1 rebinds everything; otherwise an index in range refreshes that row
                // and a non-negative tieBreaker row, then scrolls to it. For example, with 10
                // items, sortField 3 and tieBreaker 7 update rows 3 and 7 and scroll to 3, while
                // sortField 12 does nothing.
                it.sortOrder?.also {
                    val position = it.sortField
                    // -1 asks for a full refresh
                    if (position == -1) {
                        adapter.notifyDataSetChanged()
                    } else {
                        if ((position >= 0) && (position < adapter.itemCount)) {
                            adapter.notifyItemChanged(position)
                            it.tieBreaker?.takeIf { previous ->
                                previous >= 0
                            }?.also { previous ->
                                adapter.notifyItemChanged(previous, StringDecoder.decode("", ""))
                            }
                            binding.searchList.also { searchList ->
                                ViewBoundsUtil.scrollIntoView(position, searchList)
                            }
                        }
                    }
                }
                applyResult(it)
                onResultLoaded(it)
                (evt.content as SongQuery?)?.sortOrder?.also {
                    val position = it.sortField
                    if (position == -1) {
                        adapter.notifyDataSetChanged()
                    } else {
                        if ((position < adapter.itemCount) && (position >= 0)) {
                            adapter.notifyItemChanged(position, StringDecoder.decode("", ""))
                            it.tieBreaker?.takeIf { previous ->
                                previous >= 0
                            }?.also { previous ->
                                adapter.notifyItemChanged(previous, StringDecoder.decode("", ""))
                            }
                            binding.searchList.also { searchList ->
                                ViewBoundsUtil.scrollIntoView(position, searchList)
                            }
                        }
                    }
                }
            }
        }
        // A null query value throws here, so the query LiveData must only hold non-null strings.
        viewModel.query.observe(viewLifecycleOwner) { query ->
            viewModel.onQueryChanged(query!!)
        }
    }

    /**
     * Chooses an analytics category from sourceTag, where the first two tags also mark the source
     * as local. It logs one of three events per branch, plays the song, then logs a final event;
     * an unknown tag leads to an empty category but still logs and plays.
     */
    override fun onSongPlayRequested(
        position: Int,
        song: Song,
    ) {
        var isLocal = false
        val category: String = when (viewModel.sourceTag) {
            StringDecoder.decode("", ""), StringDecoder.decode("", "") -> {
                isLocal = true
                StringDecoder.decode("", "")
            }

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            StringDecoder.decode("", "") -> StringDecoder.decode("", "")

            else -> ""
        }
        // In each branch the event depends on whether the song is AppConfig.defaultPath and, if
        // so, whether AppConfig reports itself available.
        if (isLocal) {
            if (AppConfig.defaultPath == song.path) {
                if (AppConfig.isAvailable()) {
                    Analytics.logEvent(
                        category,
                        StringDecoder.decode("", "")
                    )
                } else {
                    Analytics.logEvent(
                        category,
                        StringDecoder.decode("", "")
                    )
                }
            } else {
                Analytics.logEvent(
                    category,
                    StringDecoder.decode("", "")
                )
            }
        } else {
            if (AppConfig.defaultPath == song.path) {
                if (AppConfig.isAvailable()) {
                    Analytics.logEvent(
                        category,
                        StringDecoder.decode("", "")
                    )
                } else {
                    Analytics.logEvent(
                        category,
                        StringDecoder.decode("", "")
                    )
                }
            } else {
                Analytics.logEvent(
                    category,
                    StringDecoder.decode("", "")
                )
            }
        }
        viewModel.playSong(position, song)
        Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    override fun onSongSelected(
        position: Int,
        song: Song,
    ) {
        //NOOP
    }

    /**
     * A null song throws at the next line. For the four listed tags, an available song becomes the
     * current index and an unavailable one shows the must-download toast; the last tag plays the
     * song, and any other tag does nothing.
     */
    override fun onSongAction(
        position: Int,
        song: Song?,
    ) {
        song!!
        when (viewModel.sourceTag) {
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "") -> {
                if (song.isAvailable) {
                    viewModel
                        .setCurrentIndex(requireActivity(), position, song)
                } else {
                    ToastCompat.c(
                        requireContext(),
                        false,
                        getString(R.string.must_download)
                    ).d()
                }
            }

            StringDecoder.decode("", "") -> {
                onSongPlayRequested(position, song)
            }
        }
    }

    override fun isSelectionMode(): Boolean {
        return viewModel.selectionMode
    }

    /**
     * Returns the system default Uri for ringtoneType, logging any exception and returning null
     * instead.
     */
    override fun getTargetUri(): Uri? {
        val context = requireContext()
        return try {
            RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType)
        } catch (e: Exception) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + ringtoneType, e)
            e.printStackTrace()
            null
        }
    }

    override fun isExclusive(): Boolean {
        return sourcePath != null
    }


    /**
     * The inner return leaves the function directly, so a set sourcePath whose resolve yields null
     * returns null without falling back to the default ringtone.
     */
    override fun getSourceUri(): Uri? {
        return sourcePath?.let {
            return RingtoneUriResolver.resolve(
                requireContext(),
                it
            )
        } ?: run {
            val context = requireContext()
            try {
                RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType)
            } catch (e: Exception) {
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + ringtoneType, e)
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Picks the Uri the same way as getSourceUri, with no fallback when sourcePath is set, then
     * maps it to a path through the cache.
     */
    override fun getSourcePath(): String? {
        val uri = if (sourcePath != null) {
            RingtoneUriResolver.resolve(
                requireContext(),
                sourcePath!!
            )
        } else {
            val context = requireContext()
            try {
                RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType)
            } catch (e: Exception) {
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + ringtoneType, e)
                e.printStackTrace()
                null
            }
        }
        // Reuse the cached name while the uri is unchanged
        if (!(uri == cachedRingtoneUri && cachedRingtoneName != null)) {
            cachedRingtoneUri = uri
            val name = uri?.let {
                return@let MediaUriResolver.resolveUriToPath(
                    requireContext(),
                    it
                )
            }
            cachedRingtoneName = name
        }
        return cachedRingtoneName
    }

    /**
     * Always uses the system default for ringtoneType, ignoring sourcePath, and caches separately
     * from getSourcePath.
     */
    override fun getTargetPath(): String? {
        val context = requireContext()
        val uri = try {
            RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType)
        } catch (e: Exception) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + ringtoneType, e)
            e.printStackTrace()
            null
        }
        // Reuse the cached name while the uri is unchanged
        if (!(uri == cachedDefaultUri && cachedTitle != null)) {
            cachedDefaultUri = uri
            val name = uri?.let {
                return@let MediaUriResolver.resolveUriToPath(
                    requireContext(),
                    it
                )
            }
            cachedTitle = name
        }
        return cachedTitle
    }

    /**
     * The list is copied before replacing the entry, so the adapter receives a new list instance;
     * position must be a valid index into the current items or the set throws.
     */
    override fun replaceSongItem(position: Int, song: Song) {
        Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        viewModel
            .showSongDialog(requireActivity(), position, song) { isUpdated: Boolean, newSong: Song ->
                if (isUpdated) {
                    songChanged = true
                    val newItems = ArrayList(adapter.items)
                    newItems[position] = newSong
                    adapter.items = newItems
                    adapter.notifyItemChanged(position)
                }
            }
    }

    /**
     * Does nothing until viewModel has been assigned, like reloadIfReady below.
     */
    override fun refreshData() {
        if (::viewModel.isInitialized) {
            viewModel.resetPlayback()
        }
    }

    override fun reloadIfReady() {
        if (::viewModel.isInitialized) {
            viewModel.pauseIfPlaying()
        }
    }

    private fun updateRefreshState() {
        if (initialLoad) {
            initialLoad = false
            binding.apply {
                searchList.visibility = View.VISIBLE
                progress.visibility = View.GONE
            }
        } else {
            binding.swiLayout.isRefreshing = false
        }
    }

    /**
     * For an empty result while the view model is active and AppConfig is available, this records
     * the current source, clears the playing song and stops playback. The empty message shows
     * recommendations when there is no SearchActivity or its query is empty, and no-results
     * otherwise.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            if (::viewModel.isInitialized && viewModel.active) {
                if (AppConfig.isAvailable()) {
                    val sourceType: BaseAudioItemView.Source = viewModel.currentSource
                    SourceStorage.playingSong = null
                    SourceStorage.source = sourceType
                    AppConfig.stop()
                }
            }
            val activity = activity
            val inputText = if (activity is SearchActivity) {
                activity.binding.query.text.toString()
            } else {
                null
            }
            if (inputText == null || inputText.isEmpty()) {
                binding.bgImg.setImageResource(R.mipmap.ic_null_photos)
                binding.emptyText.text =
                    getString(R.string.empty_recommend)
            } else {
                binding.bgImg.setImageResource(R.mipmap.ic_search_empty)
                binding.emptyText.text = getString(R.string.no_search_results)
            }
        }
        binding.emptyGroup.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.searchList.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    override fun getSearchQuery(): String? {
        return viewModel.query.value
    }

    /**
     * The fragment is queued to DisposableBinder.handler as message 0 rather than handled inline.
     */
    override fun onDestroy() {
        super.onDestroy()
        val messageFilter = DisposableBinder.handler.obtainMessage(0)
        messageFilter.obj = this
        DisposableBinder.handler.sendMessageDelayed(messageFilter, 0)
        needsLayoutRefresh = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listenerHolder.listener = null
    }

    /**
     * Playback is paused and reset only when AppConfig is available; the layout flag is raised
     * regardless.
     */
    override fun onPause() {
        super.onPause()
        if (::viewModel.isInitialized) {
            viewModel.active = false
        }
        if (AppConfig.isAvailable()) {
            AppConfig.pause()
            refreshData()
            reloadIfReady()
        }
        needsLayoutRefresh = true
    }

    /**
     * AppConfig is re-attached to the view model on every resume. If either skip flag is set, both
     * are cleared and this resume skips the refresh, so one flagged return suppresses exactly one
     * reload.
     */
    override fun onResume() {
        super.onResume()
        if (::viewModel.isInitialized) {
            viewModel.active = true
            AppConfig.attach(viewModel)
        }
        if (needsLayoutRefresh) {
            getView()?.requestLayout()
            needsLayoutRefresh = false
        }
        if (DeleteHelper.skipRefresh || ReloadGuard.skip) {
            ReloadGuard.skip = false
            DeleteHelper.skipRefresh = false
        } else {
            refreshData()
            reloadIfReady()
        }
    }

    override fun getTitle(): String? = null

    companion object {
        const val DEFAULT_POSITION: Int = 0

        /**
         * Exposes the fragment's binding to code that takes the fragment as an argument.
         */
        fun requireBinding(fragment: BaseSearchFragment): FragmentSearchBinding = fragment.binding
    }
}
