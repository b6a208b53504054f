/*
 * Lets the user pick audio from a list, either one song (handed to the view model as the current
 * index) or several songs up to a limit, with a collapsible panel of the chosen songs and an OK
 * button that dispatches the view model's action. onCreate reads the fragment arguments into
 * AudioPickViewModel and builds its song repository. setupViews wires the list adapter, the folder
 * popup, the sort sheet, search and the selection panel. Item views call back into the listener
 * methods, which change the repository and push a StateEvent with code 11 through the view model;
 * observeViewModel then updates loading, the button and the empty view. onPause resets
 * AudioPlayer, and onResume attaches the view model to it again.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.toast.ToastCompat
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.protobuf.w0
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBinding
import adapter.TypedListAdapter
import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.AudioPickActivity
import bravevel.mp3cutter.musiceditor.activity.FAQActivity
import bravevel.mp3cutter.musiceditor.activity.SearchActivity
import bravevel.mp3cutter.musiceditor.databinding.FragmentMediaPickBinding
import bravevel.mp3cutter.musiceditor.delete.DeleteHelper
import bravevel.mp3cutter.musiceditor.storage.AudioStore
import app.ringtone.PickedSongsHandler
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.view.FolderSelectedView
import bravevel.mp3cutter.musiceditor.view.SelectedPanelManager
import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickViewModel
import base.BaseFragment
import base.BaseViewModel
import app.ui2.AudioItemAdapter
import app.ui2.OutputEmptyAdapter
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityContract
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Directory
import dev.android.player.framework.data.model.Song
import utils.DeviceUtils
import app.ui.util.Analytics
import app.ui.util.onClick as click
import ext.inset
import app.ui.util.isFragmentUnusable
import app.flags.SkipFlags as ReturnFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pick.PickListener
import app.query.FilterOptions as ButtonState
import app.query.SongQuery as SettingsContainerProviderArray
import app.query.SortOrder as SortOrderArray
import player.AppConfig as AudioPlayer
import widget.FolderPopupWindow
import scroll.setupFastScroll
import strings.StringDecoder

/**
 * Implements the item, selection and pick listener interfaces, so the item views and
 * SelectedPanelManager call back into this fragment.
 */
class AudioPickFragment2 : BaseFragment<ViewBinding>(),
    BaseAudioItemView.ItemListener,
    BaseAudioItemView.SelectionItemListener,
    PickListener {

    companion object {
        /**
         * The position of a key in this array is the sort type used by the sort sheet: type 1 maps
         * to "title", and indexOf maps the current key back to a type.
         */
        val SORT_KEYS = arrayOf("dateAdded", "title", "duration")
        /**
         * Applied in onCreate before the arguments are read, so every new fragment starts from
         * this sort with direction -1.
         */
        val DEFAULT_SORT = SortStatus(StringDecoder.decode("", ""), -1)
    }

    /**
     * Set by initViewModel from onCreate; refreshIfReady, resetPlayback and onResume check
     * isInitialized so they do nothing before it exists.
     */
    lateinit var viewModel: AudioPickViewModel

    /**
     * Built on first access in setupViews and kept in a fragment field, so the same adapter and
     * its registrations outlive a recreated view.
     */
    private val adapterLazy = lazy { TypedListAdapter(null) }
    val adapter: TypedListAdapter get() = adapterLazy.value

    /**
     * Renders Song rows; its host is set in setupViews and cleared in onDestroyView and onDestroy
     * so it drops the fragment with the view.
     */
    private val songBinder = AudioItemAdapter(this, listener = this)

    /**
     * Limits the observer registration in onResume to the first resume of this instance.
     */
    private var isFirstResume = true
    private var isPanelOpen = false
    /**
     * Set in onPause and consumed on the next onResume, which then requests a new layout of the
     * view.
     */
    private var needsLayout = false
    /**
     * Tells hideLoading whether to end the first-load spinner or the swipe-refresh spinner.
     */
    private var isLoading = false

    internal var folderPopup: FolderPopupWindow? = null
    private var selectedPanelManager: SelectedPanelManager? = null

    /**
     * Casts the base binding, and throws if it is null, so it can only be read while the view
     * exists.
     */
    private val popupViewHolder: FragmentMediaPickBinding
        get() = binding!! as FragmentMediaPickBinding

    /**
     * Counts the selected songs plus pageNumber minus one, the same formula as the limit check in
     * selectSong: 3 selected with pageNumber 1 gives 3, and with pageNumber 2 it gives 4.
     */
    override val selectableCount: Int
        get() {
            val songs = viewModel.songRepository?.songListState?.value ?: emptyList()
            return songs.size + viewModel.pageNumber - 1
        }

    override val maxSelection: Int
        get() = viewModel.pageSize

    /**
     * On RESULT_OK it passes the returned data on as the hosting activity's result and finishes
     * the activity; any other result code is ignored.
     */
    private val pickLauncher = registerForActivityResult(StartActivityContract()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            requireActivity().setResult(Activity.RESULT_OK, result.data)
            requireActivity().finish()
        }
    }

    /**
     * Registered as enabled, so back always lands here: an expanded selection panel is collapsed
     * first, and any other state finishes the activity.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val mgr = selectedPanelManager
            if (mgr != null && mgr.panelState == SelectedPanelManager.PanelState.EXPANDED) {
                mgr.collapse()
            } else {
                requireActivity().finish()
            }
        }
    }

    /**
     * On RESULT_OK it re-sorts the list and refreshes the selection panel; the returned Intent
     * itself is not read.
     */
    private val searchLauncher = registerForActivityResult(StartActivityContract()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.sort()
            selectedPanelManager?.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Passing the fragment as owner ties the callback to this fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)

        initViewModel(savedInstanceState)
        viewModel.sortStatus = DEFAULT_SORT

        val vm = viewModel
        val args = arguments
        if (args != null) {
            vm.multiSelect = args.getBoolean(StringDecoder.decode("", ""), false)
            // When no page size is given the default depends on w0.i(): 50 when it returns true,
            // otherwise 2.
            vm.pageSize = args.getInt(StringDecoder.decode("", ""), if (w0.i()) 50 else 2)
            // The default 1 makes the offset pageNumber minus one equal zero in the selection
            // counts.
            vm.pageNumber = args.getInt(StringDecoder.decode("", ""), 1)

            val action = args.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                ?: StringDecoder.decode("", "")
            vm.action = action

            // showHints is true when the action equals any one of three values.
            vm.showHints = action == StringDecoder.decode("", "") ||
                vm.action == StringDecoder.decode("", "") ||
                vm.action == StringDecoder.decode("", "")

            // The repository is built only when arguments exist; without them songRepository stays
            // null, and the null-safe reads below treat the selection as empty.
            vm.songRepository = AudioStore.Provider.create(vm.action, vm.showHints)
            // PickedSongsHandler is bound to the view model and observes the synced audio list for
            // as long as the fragment's lifecycle lasts.
            AudioSyncUtil.audiosLiveData.observe(this, PickedSongsHandler(vm))
        }
        // The view model receives lifecycle events until onDestroy removes it.
        lifecycle.addObserver(vm)
    }

    override fun createBinding(inflater: LayoutInflater): ViewBinding =
        FragmentMediaPickBinding.inflate(inflater)

    override fun setupViews() {
        // The loading state is shown only for a usable binding, and isLoading records it so the
        // first hideLoading call reveals the list.
        if (!isFragmentUnusable(binding)) {
            isLoading = true
            popupViewHolder.recycleview.visibility = View.GONE
            popupViewHolder.headerGroup.visibility = View.GONE
            popupViewHolder.lvLoading.visibility = View.VISIBLE
        }

        popupViewHolder.recycleview.setupFastScroll()
        popupViewHolder.recycleview.inset()

        songBinder.host = this
        // Registers one binder per item class: Song rows use songBinder, and EmptyState rows use
        // OutputEmptyAdapter.
        adapter.register(Song::class.java, songBinder)
        adapter.register(OutputEmptyAdapter.EmptyState::class.java, OutputEmptyAdapter())

        popupViewHolder.recycleview.setAdapter(adapter)

        // The folder label, the arrow and the recent-folder view all open the same popup; only the
        // arrow click also logs an event.
        popupViewHolder.folderSelected.setOnClickListener { showFolderPopup() }

        popupViewHolder.arrow.click {
            Analytics.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            showFolderPopup()
        }

        popupViewHolder.sort.click {
            Analytics.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            val sortStatus = viewModel.sortStatus
            // indexOf gives -1 when the current key is not in SORT_KEYS, and coerceAtLeast lifts
            // that to SORT_DEFAULT before it becomes the sheet's initial type.
            SongSortBottomSheet.create(listOf(Module.AUDIO_PICK), SORT_KEYS.indexOf(sortStatus.key).coerceAtLeast(SORT_DEFAULT)) { type ->
                viewModel.sortStatus = SortStatus(SORT_KEYS[type], if (type == SORT_NAME) 1 else -1)
                viewModel.sort()
            }.show(childFragmentManager, null)
        }

        popupViewHolder.search.click {
            Analytics.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            val vm = viewModel
            // In multi-select mode the search screen gets a snapshot of the current folder, sort,
            // limits and selection and is opened for a result; in single-select mode it gets only
            // the folder and sort and no result is awaited.
            if (vm.multiSelect) {
                val clickName = if (vm.isSpecialAction()) StringDecoder.decode("", "") else StringDecoder.decode("", "")

                val maxFileCount = vm.pageSize
                val ctx = requireActivity()
                val curPath = viewModel.currentDirectory?.path ?: StringDecoder.decode("", "")
                val ssd = viewModel.sortStatus
                // Copied into an ArrayList because putParcelableArrayListExtra accepts only that
                // type.
                val filterList = ArrayList<Song>(viewModel.songRepository?.songListState?.value ?: emptyList())
                val pageNum = viewModel.pageNumber
                val shouldShowHint = viewModel.showHints

                val intent = Intent(ctx, SearchActivity::class.java)
                intent.putExtra(StringDecoder.decode("", ""), clickName)
                intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                intent.putExtra(StringDecoder.decode("", ""), curPath)
                intent.putExtra(StringDecoder.decode("", ""), ssd)
                intent.putExtra(StringDecoder.decode("", ""), shouldShowHint)
                intent.putExtra(StringDecoder.decode("", ""), maxFileCount)
                intent.putParcelableArrayListExtra(StringDecoder.decode("", ""), filterList)
                intent.putExtra(StringDecoder.decode("", ""), pageNum)

                searchLauncher.launch(intent)
            } else {
                val ctx = requireContext()
                val clickName = StringDecoder.decode("", "")
                val path = viewModel.currentDirectory?.path ?: StringDecoder.decode("", "")
                val ssd = viewModel.sortStatus
                SearchActivity.start(ctx, clickName, path, ssd)
            }
        }

        popupViewHolder.recentFolder.setOnClickListener { showFolderPopup() }

        popupViewHolder.btnOk.click {
            Analytics.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            viewModel.dispatchAction(requireContext())
        }

        popupViewHolder.swipeRefreshLayout.setOnRefreshListener(SyncRefreshListener(this))

        // The panel gets two callbacks, one that logs an event and one that dispatches the view
        // model's action like the OK button.
        val panelMgr = SelectedPanelManager(
            requireContext(),
            popupViewHolder.panelRoot,
            this,
            this,
            { Analytics.log(StringDecoder.decode("", ""), StringDecoder.decode("", "")) },
            { viewModel.dispatchAction(requireContext()) },
            StringDecoder.decode("", "")
        )
        selectedPanelManager = panelMgr

        // Keeps isPanelOpen in step with the panel, true only while it is EXPANDED.
        panelMgr.onPanelStateChanged = { state ->
            isPanelOpen = state == SelectedPanelManager.PanelState.EXPANDED
        }

        // Any change of the panel's selection re-renders the OK button from the view model's
        // current button state.
        panelMgr.onSelectionChanged = {
            renderButtonState(viewModel.buildButtonState())
        }

        val act = activity
        // When the host is AudioPickActivity, the panel's storage is built from the activity
        // Intent's action rather than from the fragment arguments.
        if (act is AudioPickActivity) {
            val action = act.intent.getStringExtra(StringDecoder.decode("", "")) ?: StringDecoder.decode("", "")
            panelMgr.storage = AudioStore.Provider.create(action, viewModel.showHints)
        }

        // Every emission of the selection flow refreshes the panel; if songRepository is null the
        // collector ends at once.
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.songRepository?.songListState?.collect {
                selectedPanelManager?.refresh()
            }
        }

        // A second collector on the same flow scrolls to the last row whenever isLastSongVisible
        // reports that the newest selection sits at the end.
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.songRepository?.songListState?.collect {
                if (isLastSongVisible()) {
                    popupViewHolder.recycleview.scrollToPosition(adapter.itemCount - 1)
                }
            }
        }
    }

    override fun observeViewModel() {
        // PickObserverCoroutine runs first for every state event; only events whose data is a
        // SettingsContainerProviderArray then go on to hide loading, render the button and show
        // the empty view when no rows remain.
        viewModel.state.observe(viewLifecycleOwner) { stateEvent ->
            lifecycleScope.launch {
                PickObserverCoroutine(stateEvent, this@AudioPickFragment2).invokeSuspend()
                val uiState = stateEvent.data as? SettingsContainerProviderArray ?: return@launch
                hideLoading()
                uiState.filter?.let { renderButtonState(it) }
                if (adapter.itemCount == 0) showEmptyView()
            }
        }
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, AudioPickViewModel.Factory()).get(AudioPickViewModel::class.java)
    }

    private fun showFolderPopup() {
        val vm = viewModel
        val dirs = vm.directories
        // With no known directories the popup is not opened at all.
        if (dirs.isNullOrEmpty()) return

        // Dismisses any popup still open so that only one exists at a time.
        folderPopup?.dismiss()

        val arr = IntArray(2)
        popupViewHolder.folderSelected.getLocationOnScreen(arr)

        // The label's screen y position is passed to the folder view along with the directory
        // list.
        val folderView = FolderSelectedView(requireContext(), arr[1], viewModel.directories!!)

        folderView.setData(
            viewModel.currentDirectory,
            { dir: Directory ->
                val pickViewModel = viewModel
                // The folder change and re-sort run in viewModelScope on IO, so the work is not
                // tied to the popup being dismissed on the next line.
                pickViewModel.viewModelScope.launch(Dispatchers.IO) {
                    pickViewModel.currentDirectory = dir
                    pickViewModel.sort()
                }
                folderPopup?.dismiss()

                popupViewHolder.folderSelected.text = dir.name

                // Playback is kept only when the playing path starts with the chosen folder's path
                // (case-sensitive) or the folder path equals the decoded value; for example
                // "/a/b/x.mp3" survives choosing "/a/b" but is reset by "/c".
                if (AudioPlayer.isAvailable()) {
                    val rPath = AudioPlayer.currentPath
                    if (rPath != null) {
                        val dirPath = dir.path
                        val confirmNoChange =
                            if (dirPath == StringDecoder.decode("", "")) true else rPath.startsWith(dirPath, false)
                        if (!confirmNoChange) {
                            AudioPlayer.reset()
                            viewModel.resetPlayback()
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            },
            { -> folderPopup?.dismiss() }
        )

        val popup = FolderPopupWindow(requireContext())
        popup.contentView = folderView
        // A transparent background, touch outside and focus let a tap outside the popup dismiss
        // it.
        popup.setBackgroundDrawable(ColorDrawable(0))
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.setOnDismissListener {
            val arrow = popupViewHolder.arrow
            // On dismiss a selected arrow is deselected and b0_2.a is called with 180f then 0f,
            // the reverse of the values used when opening.
            if (arrow.isSelected) {
                arrow.isSelected = false
                com.android.billingclient.api.b0_2.a(arrow, 180f, 0f)
            }
        }

        val offsetY = com.google.android.material.internal.g_2.c(this, R.dimen.dp_8)
        popup.showAsDropDown(popupViewHolder.folderSelected, 0, offsetY, Gravity.START)

        // Toggles the arrow's selected state, and the values passed to b0_2.a follow the new
        // state.
        popupViewHolder.arrow.isSelected = !popupViewHolder.arrow.isSelected
        if (popupViewHolder.arrow.isSelected) {
            com.android.billingclient.api.b0_2.a(popupViewHolder.arrow, 0f, 180f)
        } else {
            com.android.billingclient.api.b0_2.a(popupViewHolder.arrow, 180f, 0f)
        }

        // Stored so that the next open, a folder choice or a cancel can dismiss it.
        folderPopup = popup
    }

    /**
     * Takes the last song in the selection, finds its index in the view model's songs, and returns
     * true when that index is at or beyond the adapter's last position: with 10 rows, index 9
     * passes. An empty selection returns false, and with zero rows an index of -1 also passes.
     */
    fun isLastSongVisible(): Boolean {
        val vm = viewModel
        val song = (vm.songRepository?.songListState?.value ?: emptyList()).lastOrNull()
        val lastIdx = song?.let { vm.songs.indexOf(it) }
        if (lastIdx == null) return false
        return lastIdx >= adapter.itemCount - 1
    }

    /**
     * Replaces every row with a single EmptyState built from a string resource and hides the
     * header.
     */
    fun showEmptyView() {
        popupViewHolder.arrow.clearAnimation()
        popupViewHolder.headerGroup.visibility = View.GONE
        adapter.items = listOf(
            OutputEmptyAdapter.EmptyState(getString(2131952118), false, true)
        )
        adapter.notifyDataSetChanged()
    }

    /**
     * The first call after setupViews reveals the list and clears isLoading; later calls end the
     * swipe-refresh spinner instead.
     */
    fun hideLoading() {
        if (isLoading) {
            if (!isFragmentUnusable(binding)) {
                isLoading = false
                popupViewHolder.recycleview.visibility = View.VISIBLE
                popupViewHolder.lvLoading.visibility = View.GONE
            }
        } else {
            popupViewHolder.swipeRefreshLayout.isRefreshing = false
            popupViewHolder.lvLoading.visibility = View.GONE
        }
    }

    fun renderButtonState(state: ButtonState) {
        // Null fields fall back to a disabled button at alpha 0.5.
        popupViewHolder.btnOk.isEnabled = state.enabled ?: false
        popupViewHolder.btnOk.alpha = state.ratio ?: 0.5f
        if (state.locked == true) {
            // A locked state adds a badge whose bounds and padding are computed by m0_2.h; any
            // other state removes all compound drawables.
            val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_pro_20)
            drawable?.setBounds(
                0,
                0,
                com.android.billingclient.api.m0_2.h(21),
                com.android.billingclient.api.m0_2.h(20)
            )
            val btnOk = popupViewHolder.btnOk
            // The pro badge sits at the end of the text, which is the left side in RTL layouts
            if (DeviceUtils.isRtl(requireContext())) {
                btnOk.setCompoundDrawables(null, null, drawable, null)
            } else {
                btnOk.setCompoundDrawables(drawable, null, null, null)
            }
            btnOk.compoundDrawablePadding = com.android.billingclient.api.m0_2.h(6)
        } else {
            popupViewHolder.btnOk.setCompoundDrawables(null, null, null, null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume registers the sync observer, which resets playback on every
        // change, and only it re-sorts on IO when a saved state exists.
        if (isFirstResume) {
            isFirstResume = false

            val vm = viewModel
            AudioSyncUtil.syncState.observe(this) {
                vm.resetPlayback()
            }

            if (savedState != null) {
                val pickViewModel = viewModel
                pickViewModel.viewModelScope.launch(Dispatchers.IO) {
                    pickViewModel.sort()
                }
            }
        }

        if (needsLayout) {
            view?.requestLayout()
            needsLayout = false
        }

        // When either skip flag is set, both are cleared and the pause and playback reset are left
        // out for this one resume.
        if (ReturnFlags.skipNextRefresh || DeleteHelper.skipRefresh) {
            ReturnFlags.skipNextRefresh = false
            DeleteHelper.skipRefresh = false
        } else {
            refreshIfReady()
            resetPlayback()
        }

        selectedPanelManager?.refresh()

        // A pending action runs only when w0.i() returns true, but it is cleared in both cases, so
        // it runs at most once.
        if (getContext() != null) {
            val vm = viewModel
            if (w0.i()) {
                vm.currentAction?.invoke()
            }
            vm.currentAction = null
        }

        if (::viewModel.isInitialized) {
            AudioPlayer.attach(viewModel)
        }
    }

    /**
     * Leaving the screen stops the shared player, clears its current path and marks the view for a
     * new layout on the next resume.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayer.reset()
        AudioPlayer.currentPath = null
        needsLayout = true
    }

    /**
     * The entry position becomes -1 when pageSize equals the selection size plus one, otherwise it
     * is the item position: with pageSize 5 and 4 songs in the selection it is -1.
     */
    override fun addSongToSelection(position: Int, song: Song) {
        viewModel.songRepository?.updateSelection(song)
        val vm = viewModel

        var selSize = (vm.songRepository?.songListState?.value)?.size ?: 0
        selSize += 1
        val mx = vm.pageSize
        val i = if (mx == selSize) -1 else position

        val sArray = SortOrderArray(i, null)
        var minVal = vm.buildButtonState()
        val n = (vm.songRepository?.songListState?.value)?.size ?: 0

        val sState = SettingsContainerProviderArray(sortOrder = sArray, filter = minVal, maxYear = n)
        // Code 11 sends the new position, button state and selection size through the view model
        // to observeViewModel.
        vm.updateState(BaseViewModel.StateEvent(sState, 11))
    }

    /**
     * Removing a song refreshes the panel directly instead of going through a state event.
     */
    override fun removeSong(position: Int, song: Song) {
        viewModel.songRepository?.remove(song)
        val mgr = selectedPanelManager
        mgr?.refresh()
        Analytics.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    override fun previewSong(position: Int, song: Song) {
        viewModel.playSong(position, song)
    }

    override fun selectSong(position: Int, song: Song) {
        val vm = viewModel
        if (vm.multiSelect) {
            val ctx = requireContext()
            val selInt2 = maxSelection
            // A song that is not available is refused with a toast before any limit is checked.
            if (!song.isAvailable()) {
                val appContext = AppContextHolder.context
                ToastCompat.c(
                    appContext,
                    false,
                    appContext.getString(R.string.selection_failed_file_not_available)
                ).d()
                return
            }

            val currentCount = vm.songRepository?.songListState?.value ?: emptyList()
            val totalCount = currentCount.size + vm.pageNumber - 1
            // With pageSize 2, pageNumber 1 and 2 songs already selected, 2 >= 2 blocks the pick;
            // the toast text depends on isSpecialAction.
            if (totalCount >= vm.pageSize) {
                if (vm.isSpecialAction()) {
                    val c = ctx.getString(R.string.selection_limit_reached, vm.pageSize.toString())
                    ToastCompat.c(ctx, false, c).d()
                } else {
                    val c = ctx.getString(R.string.common_selection_limit, vm.pageSize.toString())
                    ToastCompat.c(ctx, false, c).d()
                }
                return
            }

            vm.songRepository?.selectSong(song)

            val currentSelectionSize = (vm.songRepository?.songListState?.value)?.size ?: 0
            // The limit is read before the song is added, so reaching it exactly sends -1 instead
            // of the row position.
            val currMin = if (currentSelectionSize == selInt2) -1 else position

            val x = vm.buildButtonState()
            val o = vm.songRepository?.songListState?.value?.size ?: 0
            val state = SettingsContainerProviderArray(
                sortOrder = SortOrderArray(currMin, null),
                filter = x,
                maxYear = o
            )
            vm.updateState(BaseViewModel.StateEvent(state, 11))
        } else {
            Analytics.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            val ctx = requireContext()
            vm.setCurrentIndex(ctx, position, song)
        }
    }

    /**
     * Returns the song's selection number only in multi-select mode and only when it is above
     * zero; a null repository counts as zero and gives null.
     */
    override fun getSelectedIndex(song: Song): Int? {
        val vm = viewModel
        if (vm.multiSelect) {
            val index = vm.songRepository?.selectionNumber(song) ?: 0
            if (index > 0) {
                return index
            }
        }
        return null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_audio_pick, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The question item opens the FAQ screen; the call still falls through to the super
        // implementation.
        if (item.itemId == R.id.action_question) {
            FAQActivity.start(requireContext(), StringDecoder.decode("", ""), 3)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        songBinder.host = null
        super.onDestroyView()
    }

    /**
     * Undoes onCreate's observer registration and releases the selection panel so that it no
     * longer refers to this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        needsLayout = false
        lifecycle.removeObserver(viewModel)
        songBinder.host = null
        selectedPanelManager?.release()
        selectedPanelManager = null
    }

    override fun getTitle(): String? = null

    /**
     * Only pauses a playing song; it does not reload the list.
     */
    override fun refreshIfReady() {
        if (::viewModel.isInitialized) {
            viewModel.pauseIfPlaying()
        }
    }

    override fun resetPlayback() {
        if (::viewModel.isInitialized) {
            viewModel.resetPlayback()
        }
    }

    /**
     * Tells the item views whether rows belong to a multi-select or a single-select pick.
     */
    override fun getSource(): BaseAudioItemView.Source =
        if (viewModel.multiSelect) BaseAudioItemView.Source.SOURCE_PICK_MULTI else BaseAudioItemView.Source.SOURCE_PICK

    /**
     * Reads the view model's full song list, not the adapter's rows.
     */
    override fun isEmptyState(): Boolean = viewModel.songs.isEmpty()
}
