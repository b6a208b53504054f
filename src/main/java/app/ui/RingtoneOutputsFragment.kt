/*
 * Shows the ringtone outputs of one folder as a selectable list, and lets the user change folders
 * through a drop-down popup, search, and change the sort order. setupViews wires the adapter and
 * buttons. initViewModel copies the fragment arguments and the host activity's intent into the
 * RingtoneOutputsViewModel, then starts folder counting and song observation. observeViewModel
 * turns the view model's items, progress, toast and focus streams into view updates, and the first
 * items delivery also picks the parent pager page once. onResume attaches the view model to
 * AppConfig and onPause releases it, so the two pair up across each resume/pause cycle.
 */
package app.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.toast.ToastCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.MultiTypeAdapter
import player.AppConfig
import strings.StringDecoder
import app.databinding.FragmentRingtoneOutputsBinding
import app.popup.DropDownPopup
import app.ringtone.RingtoneOutputsViewModel as RingtoneViewModel
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.activity.SearchActivity
import app.ui.util.Analytics
import app.ui.util.isFragmentUnusable
import app.ui.util.onClick
import app.ui2.AudioItemAdapter
import app.ui2.OutputEmptyAdapter
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.view.FolderSelectedView
import dev.android.player.framework.data.model.Directory
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RingtoneOutputsFragment : BaseRingtoneFragment<FragmentRingtoneOutputsBinding>(), BaseAudioItemView.OnItemSelectionListener {

    /**
     * Set on the first items delivery, so the parent's page is chosen once per fragment instance
     * and not on every later list update.
     */
    private var hasNotifiedParent = false
    /**
     * Created on first access and kept for the fragment's lifetime, so a recreated view reattaches
     * this same adapter instance.
     */
    val adapter by lazy { MultiTypeAdapter() }
    /**
     * Kept so onDestroy can clear the binder's owner link to this fragment.
     */
    private var songItemBinder: AudioItemAdapter? = null
    /**
     * Display name of the shown folder: it is matched against Directory names to mark the current
     * popup entry, and it is passed to search.
     */
    internal var selectedFolder: String? = null
    /**
     * Non-null only while a popup exists; the popup's dismiss listener resets it, and
     * showFolderPopup uses it as an open/close toggle.
     */
    internal var folderPopup: DropDownPopup? = null

    companion object {
        /**
         * Argument key for the position int that initViewModel reads, defaulting to 1.
         */
        val ARG_POSITION = StringDecoder.decode("", "")
        /**
         * Argument key for the folder title that initViewModel reads into selectedFolder.
         */
        val ARG_TITLE = StringDecoder.decode("", "")
    }

    override fun getSource(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_RINGTONE_OUTPUTS

    // The rows mark the sound the asked slot has now, and the song waiting for a permission
    override fun selectedPath(): String? = getCurrentPath()
    /**
     * Null when there is no view model or no pending song.
     */
    override fun pendingPath(): String? = viewModel?.pendingSong?.path

    override fun setupViews() {
        songItemBinder = AudioItemAdapter(this)
        // Items can mix two row types: Song rows bind through AudioItemAdapter with this fragment
        // as the selection listener, and EmptyState rows have their own binder.
        adapter.register(Song::class.java, songItemBinder!!)
        adapter.register(OutputEmptyAdapter.EmptyState::class.java, OutputEmptyAdapter())
        binding.rvAudios.adapter = adapter
        binding.rvAudios.layoutManager = LinearLayoutManager(requireContext())
        // Stays hidden until observeViewModel receives a non-empty list.
        binding.functionTop.visibility = View.GONE
        binding.folderSelected.onClick {
            showFolderPopup()
        }
        binding.arrow.setOnClickListener(DismissClickListener(this)::invoke)
        // The label is only written while the fragment and binding are still usable.
        if (!isFragmentUnusable(this, binding)){
            binding.folderSelected.text = selectedFolder
        }
        binding.search.onClick {
            // The viewModel!! assumes initViewModel has run before any click. Search opens scoped
            // to the current folder, the music directory and the current sort status.
            SearchActivity.start(requireContext(), selectedFolder, FileUtils.musicDir, viewModel!!.sortStatus)
        }
        binding.sort.onClick {
            // Falls back to SORT_DEFAULT when no sort state is published yet, so the sheet always
            // has a preselected type.
            val selectedSortType = viewModel?.sortState?.value?.selectedType ?: SORT_DEFAULT
            SongSortBottomSheet.create(
                modules = listOf(Module.RINGTONE_OUTPUTS),
                arrangement = selectedSortType
            ) { newType ->
                viewModel?.updateSortArrangement(newType)
            }.show(childFragmentManager, null)
        }
    }

    override fun createBinding(layoutInflater: LayoutInflater): FragmentRingtoneOutputsBinding {
        return FragmentRingtoneOutputsBinding.inflate(layoutInflater)
    }

    override fun initViewModel(savedInstanceState: android.os.Bundle?) {
        viewModel = ViewModelProvider(this)[RingtoneViewModel::class.java]
        // With no arguments bundle, position falls back to 1 and the folder to the audio1 string.
        val position = arguments?.getInt(ARG_POSITION, 1) ?: 1
        selectedFolder = arguments?.getString(ARG_TITLE, getString(R.string.audio1)) ?:  getString(R.string.audio1)

        val intent = activity?.intent
        val sourcePath = intent?.getStringExtra(StringDecoder.decode("", ""))
        val sourceName = intent?.getStringExtra(StringDecoder.decode("", ""))

        (viewModel as? RingtoneViewModel)?.let { ringtoneViewModel ->
            val context = requireContext()
            // Cannot be null here, because the line that set selectedFolder always assigns a
            // value.
            val folder = selectedFolder!!
            ringtoneViewModel.position = position
            ringtoneViewModel.ringtoneType = arguments?.getInt(RingtoneDeviceFragment.typeArgKey, 1) ?: 1
            ringtoneViewModel.folderName = folder
            ringtoneViewModel.sourcePath = sourcePath
            ringtoneViewModel.sourceName = sourceName
            // The spinner shows before loading starts. The empty toast value is ignored by the
            // toast observer, so nothing is shown for it.
            ringtoneViewModel.mutableProgressVisible.value = true
            ringtoneViewModel.mutableToastMessage.value = ""
            // Observed with the view lifecycle, so the observer ends when the view is destroyed.
            AudioSyncUtil.syncedAudios.observe(viewLifecycleOwner) { ringtoneViewModel.onAudioSyncChanged(it) }
            // Counts are computed on IO in the view model's scope, so they are not cancelled with
            // the view. showFolderPopup later reads the result from folderState.
            ringtoneViewModel.viewModelScope.launch(Dispatchers.IO) {
                ringtoneViewModel.loadFolderCounts(context)
            }
            ringtoneViewModel.songList.observe(viewLifecycleOwner) { ringtoneViewModel.onSongListChanged(it) }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        (viewModel as? RingtoneViewModel)?.items?.observe(viewLifecycleOwner) { list ->
            if (isFragmentUnusable(this, binding)) return@observe

            // An empty list is replaced by a single EmptyState row, and the sort/search bar is
            // hidden.
            if (list.isEmpty()) {
                val emptyState = OutputEmptyAdapter.EmptyState(getString(R.string.ringtones_not_found),
                    false, true)
                adapter.items = mutableListOf(emptyState)
                // The whole list is redrawn, because the items reference is swapped outright.
                adapter.notifyDataSetChanged()
                binding.functionTop.visibility = View.GONE
            } else {
                binding.functionTop.visibility = View.VISIBLE
                adapter.items = list
                adapter.notifyDataSetChanged()
            }
            // Both loading indicators are cleared after every delivery, whether it is empty or
            // not.
            hideLoading()
            binding.progressBar.visibility = View.GONE

            // Switch the parent's tab only once
            if (!hasNotifiedParent) {
                hasNotifiedParent = true
                val hasRingtones = list.isNotEmpty()
                try {
                    val parentTab = parentFragment as? RingtoneTabsFragment
                    if (parentTab != null && !isFragmentUnusable(parentTab, parentTab.binding)) {
                        // For example, a non-empty first list selects page 0 and an empty one
                        // selects page 1. The pager moves without animation, and only when it is
                        // not already on that page.
                        val tabIndex = if (hasRingtones) 0 else 1
                        if (parentTab.binding.viewPager.currentItem != tabIndex) {
                            parentTab.binding.viewPager.setCurrentItem(tabIndex, false)
                        }
                    }
                } catch (e: Exception) {
                    // The failure is only printed. hasNotifiedParent is already true, so the tab
                    // switch is not retried.
                    e.printStackTrace()
                }
            }
        }

        (viewModel as? RingtoneViewModel)?.progressVisible?.observe(viewLifecycleOwner) { visible ->
            if (!isFragmentUnusable(this, binding)) {
                binding.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }

        (viewModel as? RingtoneViewModel)?.toastMessage?.observe(viewLifecycleOwner) { msg ->
            if (!isFragmentUnusable(this, binding)&& msg.isNotEmpty()) {
                // Reached only for non-empty text while the view is usable.
                ToastCompat.a(requireContext(), msg).d()
            }
        }
        (viewModel as? RingtoneViewModel)?.isFocus?.observe(viewLifecycleOwner) { state ->
            lifecycleScope.launch {
                // Runs in lifecycleScope, so handleFocusState may suspend and is tied to the
                // fragment lifecycle rather than the view.
                handleFocusState(state)
            }
        }
    }

    // Analytics for the selected folder
    fun logFolderSelection() {
        // Runs on every resume. It always logs this general event, then at most one
        // folder-specific event chosen by matching selectedFolder; with no match, only the general
        // event is logged.
        Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        when (selectedFolder) {
            StringDecoder.decode("", "") -> {
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            StringDecoder.decode("", "") -> {
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            StringDecoder.decode("", "") -> {
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            StringDecoder.decode("", "") -> {
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }
    }

    override fun reloadData() {
        viewModel?.refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the binder's back-reference so it no longer holds this destroyed fragment.
        songItemBinder?.owner = null
        songItemBinder = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The popup is closed together with the view it is anchored to.
        folderPopup?.dismiss()
        folderPopup = null
    }

    override fun onResume() {
        super.onResume()
        logFolderSelection()
        // Refresh runs off the main thread on each resume.
        lifecycleScope.launch(Dispatchers.IO) {
            (viewModel as? RingtoneViewModel)?.refreshOnResume()
        }

        (viewModel as? RingtoneViewModel)?.let { AppConfig.attach(it) }
    }

    override fun onPause() {
        super.onPause()
        // Undoes the attach made in onResume and clears the pending listener as well.
        AppConfig.release()
        AppConfig.pendingListener = null
    }

    internal fun showFolderPopup() {
        try {
            // If the popup already exists, just dismiss it
            if (folderPopup != null) {
                // A second tap only closes the popup. The dismiss listener nulls folderPopup, so
                // the next tap builds a fresh one.
                folderPopup?.dismiss()
                return
            }

            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

            // Get anchor Y
            val anchorY = IntArray(2)
            // Index 1 receives the label's on-screen Y, which is passed to FolderSelectedView.
            binding.folderSelected.getLocationOnScreen(anchorY)
            // A missing folder state becomes an empty map, so the popup is not shown until folder
            // counts have been published.
            val counts = (viewModel as? RingtoneViewModel)?.let { it.folderState.value?.counts ?: emptyMap() }
            if (counts != null && counts.isEmpty()) {
                return
            }
            val directories = counts!!

            // Builds four fixed entries. Each count is looked up by key, and a missing key counts
            // as 0.
            val dbFolders = arrayOf(
                Directory().apply {
                    name = getString(R.string.audio1)
                    path = StringDecoder.decode("", "")
                    isShowTime = false
                    songCount = directories[StringDecoder.decode("", "")] ?: 0
                },
                Directory().apply {
                    name = StringDecoder.decode("", "")
                    path = StringDecoder.decode("", "")
                    isShowTime = false
                    songCount = directories[StringDecoder.decode("", "")] ?: 0
                },
                Directory().apply {
                    name = StringDecoder.decode("", "")
                    path = StringDecoder.decode("", "")
                    isShowTime = false
                    songCount = directories[StringDecoder.decode("", "")] ?: 0
                },
                Directory().apply {
                    name = StringDecoder.decode("", "")
                    path = StringDecoder.decode("", "")
                    isShowTime = false
                    songCount = directories[StringDecoder.decode("", "")] ?: 0
                }
            )


            // Keep the fixed entry and every folder that has songs
            val directoryList = dbFolders.filter { it.name == StringDecoder.decode("", "") || it.songCount > 0 }
            // Null when the current folder was filtered out or matches no entry; the view then
            // gets no preselected directory.
            val selected = directoryList.find { it.name == selectedFolder }

            // Create custom view
            val customView = FolderSelectedView(
                requireContext(),
                anchorY[1],
                directoryList
            ).apply {
                // Item clicks and outside clicks go to listener objects that hold this fragment.
                setData(
                    selectedDirectory = selected,
                    onClick = FolderItemClickListener(this@RingtoneOutputsFragment),
                    outSideClick = FolderOutsideClickListener(this@RingtoneOutputsFragment)
                )
            }

            folderPopup = DropDownPopup(requireContext()).apply {
                contentView = customView
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isOutsideTouchable = true
                isFocusable = true
                // Dismissal clears the reference and returns the arrow to unselected with 0°
                // rotation, undoing the flip done after showing.
                setOnDismissListener { folderPopup = null; binding.arrow.isSelected = false; binding.arrow.rotation = 0f }
                // The popup drops below the folder label, start-aligned, with no horizontal shift
                // and a vertical offset taken from the dp_8 dimension.
                showAsDropDown(
                    binding.folderSelected,
                    0,
                    com.google.android.material.internal.g_2.c(this@RingtoneOutputsFragment, R.dimen.dp_8),
                    Gravity.START
                )
            }
            if (!isFragmentUnusable(this, binding)) {
                // The arrow is flipped 180° to mark the popup as open.
                binding.arrow.isSelected = true
                binding.arrow.rotation = 180f
            }
        } catch (e: Exception) {
            // Any failure while building the popup is printed and also reported through Analytics.
            e.printStackTrace()
            Analytics.logError(e)
        }

    }
}
