/*
 * Lists the device's audio files so the user can choose one as a ringtone, switch folders, search,
 * sort, or pick a file through the system picker. setupViews wires the list adapter and the
 * toolbar clicks. initViewModel configures an AudioCutViewModelBase with the ringtone type and
 * intent extras, then starts the empty check and directory loading. observeViewModel turns the
 * view model's LiveData into list rows, progress, toasts and ringtone application. onResume
 * reloads songs and attaches the view model to AppConfig, and onPause detaches it, so that link
 * lasts only while the fragment is resumed.
 */
package app.ui

import app.ui2.AudioItemAdapter
import app.ui2.OutputEmptyAdapter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.toast.ToastCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.view.FolderSelectedView
import com.drakeet.multitype.MultiTypeAdapter
import player.AppConfig
import databinding.FragmentRingtoneDeviceBinding
import strings.StringDecoder
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Directory
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.contacts.MediaUriResolver
import stats.RingtoneStats
import app.ui.util.Analytics
import util.isViewInvalid
import util.noDoubleTapEvents
import app.ringtone.AudioCutViewModelBase
import widget.FolderPopupWindow

/**
 * Implements the selection listener so AudioItemAdapter(this) can report row picks back to this
 * fragment.
 */
class RingtoneDeviceFragment : BaseRingtoneFragment<FragmentRingtoneDeviceBinding>(),
    BaseAudioItemView.OnItemSelectionListener {

    /**
     * Kept so onDestroy can clear its onItemSelectionListener and drop the reference; it is set in
     * setupViews.
     */
    private var adapterListener: AudioItemAdapter? = null
    /**
     * Holds the open folder popup so a later tap can dismiss it before showing a new one, and so
     * the popup's callbacks can close it.
     */
    internal var folderPopupWindow: FolderPopupWindow? = null
    /**
     * One lazy instance is attached to the RecyclerView and reused when observers swap its items.
     */
    private val adapter by lazy { MultiTypeAdapter() }

    /**
     * Registered as a property initializer, so it exists before the fragment starts; each result
     * goes to a new ResultObserver.
     */
    internal val pickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        ResultObserver(this).onResult(result)
    }

    companion object {
        /**
         * JvmField exposes the key as a plain static field; initViewModel reads the ringtone type
         * argument under it.
         */
        @JvmField
        val typeArgKey = StringDecoder.decode("", "")
    }

    /**
     * Marks rows from this screen as coming from the device ringtone source.
     */
    override fun getSource() =
        BaseAudioItemView.Source.SOURCE_RINGTONE_DEVICE

    // The rows mark the sound the asked slot has now
    override fun selectedPath(): String? = getCurrentPath()

    /**
     * MultiTypeAdapter chooses a binder by item class, so Song and EmptyState binders are
     * registered here before the songs observer supplies items.
     */
    override fun setupViews() {
        adapterListener = AudioItemAdapter(this)
        adapter.register(Song::class.java, adapterListener!!)
        adapter.register(OutputEmptyAdapter.EmptyState::class.java, OutputEmptyAdapter())

        binding!!.rvAudios.apply {
            adapter = this@RingtoneDeviceFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        // The functionTop group stays hidden until the songs observer receives a non-empty list.
        binding!!.functionTop.visibility = View.GONE

        // The folder label and its arrow both open the same popup.
        binding!!.folderSelected.noDoubleTapEvents {
            showFolderPopup()
        }
        binding!!.arrow.noDoubleTapEvents {
            showFolderPopup()
        }
        binding!!.folderSelected.visibility = View.VISIBLE
        binding!!.arrow.visibility = View.VISIBLE

        // Failures in the search and sort handlers are printed and logged instead of escaping the
        // click.
        binding!!.search.noDoubleTapEvents {
            try {
                SearchClickListener(this)(binding!!.search)
            } catch (e: Exception) {
                e.printStackTrace()
                Analytics.logException(e)
            }
        }

        binding!!.sort.noDoubleTapEvents {
            try {
                SortClickListener(this)(binding!!.sort)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                Analytics.logException(e)
            }
        }

        // Launches the content picker through pickerLauncher; the safe cast skips this when the
        // view model is of another type.
        binding!!.recentFolder.noDoubleTapEvents {
            try {
                (viewModel as? AudioCutViewModelBase)?.requestPickAudioContent(pickerLauncher)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                Analytics.logException(e)
            }
        }
        // Falls back to a decoded default when no current directory is set yet.
        val folderName = (viewModel as? AudioCutViewModelBase)?.currentDirectory?.name ?: StringDecoder.decode("", "")
        binding!!.folderSelected.text = folderName
    }

    /**
     * Inflates with no parent, then looks up ten required children in a fixed order, each nested
     * inside the previous success. Before each lookup, missingId is set to the id being looked up,
     * so a failed lookup leaves it naming the first absent view. For example, if arrow and
     * folder_selected exist but function_top does not, missingId is R.id.function_top when the
     * nesting falls through.
     */
    override fun createBinding(inflater: LayoutInflater): FragmentRingtoneDeviceBinding {
        val view = inflater.inflate(R.layout.fragment_ringtone_device, null, false)
        // Id of the child view that is looked up next; reported when it is missing
        var missingId = R.id.arrow
        val arrow = ViewBindings.findChildViewById<ImageView>(view, R.id.arrow)
        if (arrow != null) {
            missingId = R.id.folder_selected
            val folderSelected = ViewBindings.findChildViewById<TextView>(view, R.id.folder_selected)
            if (folderSelected != null) {
                missingId = R.id.function_top
                val functionTop = ViewBindings.findChildViewById<Group>(view, R.id.function_top)
                if (functionTop != null) {
                    missingId = R.id.progressBar
                    val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
                    if (progressBar != null) {
                        missingId = R.id.recent_folder
                        val recentFolder = ViewBindings.findChildViewById<ImageView>(view, R.id.recent_folder)
                        if (recentFolder != null) {
                            missingId = R.id.rvAudios
                            val rvAudios = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvAudios)
                            if (rvAudios != null) {
                                missingId = R.id.search
                                val search = ViewBindings.findChildViewById<ImageView>(view, R.id.search)
                                if (search != null) {
                                    missingId = R.id.sort
                                    val sort = ViewBindings.findChildViewById<ImageView>(view, R.id.sort)
                                    if (sort != null) {
                                        missingId = R.id.space_1
                                        val space1 = ViewBindings.findChildViewById<View>(view, R.id.space_1)
                                        if (space1 != null) {
                                            missingId = R.id.space_2
                                            val space2 = ViewBindings.findChildViewById<View>(view, R.id.space_2)
                                            if (space2 != null) {
                                                // Reached only when all ten children were found; the
                                                // cast requires the layout root to be a
                                                // ConstraintLayout.
                                                return FragmentRingtoneDeviceBinding(
                                                    view as ConstraintLayout, arrow, folderSelected, functionTop,
                                                    progressBar, recentFolder, rvAudios, search, sort, space1, space2
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; the resource name of that id is appended to the
        // exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment. The type is 1 when the
     * argument is absent and also when arguments is null.
     */
    override fun initViewModel(savedInstanceState: android.os.Bundle?) {
        viewModel = ViewModelProvider(this)[AudioCutViewModelBase::class.java]
        val type = arguments?.getInt(typeArgKey, 1) ?: 1
        val intent = activity?.intent
        // Both extras come from the hosting activity's intent and are null when there is no
        // activity or no such extra.
        val trim = intent?.getStringExtra(StringDecoder.decode("", ""))
        val subreason = intent?.getStringExtra(StringDecoder.decode("", ""))
        (viewModel as? AudioCutViewModelBase)?.apply {
            isRingtone.value = true
            ringtoneType = type
            this.trim = trim
            this.subreason = subreason
            // Sorting starts on the dateAdded field with direction value -1.
            sortStatus = SortStatus("dateAdded", -1)
            // The empty check runs on viewModelScope's main dispatcher while directory setup runs
            // on IO, so the two run concurrently with no ordering between them.
            viewModelScope.launch { checkEmptyLiveData() }
            viewModelScope.launch(Dispatchers.IO) { initDirectory() }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        (viewModel as? AudioCutViewModelBase)?.songs?.observe(viewLifecycleOwner) {
            // Each observer returns early when isViewInvalid(binding) holds, before any binding!!
            // access.
            if (isViewInvalid(binding)) return@observe
            // An empty list is replaced by one EmptyState row carrying the no-files message, and
            // the functionTop group is hidden.
            if (it.isEmpty()) {
                val emptyMsg = getString(R.string.no_files_found)
                adapter.items = arrayListOf(OutputEmptyAdapter.EmptyState(emptyMsg, false, true))
                adapter.notifyDataSetChanged()
                binding!!.functionTop.visibility = View.GONE
            } else {
                adapter.items = it
                adapter.notifyDataSetChanged()
                binding!!.functionTop.visibility = View.VISIBLE
            }
            // Runs on both branches so row selection marks match the new items. The progress bar
            // is hidden once any list arrives, whatever isLoading last said.
            refreshItemStates()
            binding!!.progressBar.visibility = View.GONE
        }
        (viewModel as? AudioCutViewModelBase)?.isLoading?.observe(viewLifecycleOwner) {
            if (isViewInvalid(binding)) return@observe
            binding!!.progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }
        (viewModel as? AudioCutViewModelBase)?.toastMessage?.observe(viewLifecycleOwner) {
            if (isViewInvalid(binding)) return@observe
            // Empty messages are ignored.
            if (it.isNotEmpty()) {
                ToastCompat.a(requireContext(), it).d()
            }
        }
        (viewModel as? AudioCutViewModelBase)?.refreshEvent?.observe(viewLifecycleOwner) {
            if (isViewInvalid(binding)) return@observe
            // Only a true value triggers a refresh; false does nothing.
            if (it) {
                refreshItemStates()
            }
        }
        (viewModel as? AudioCutViewModelBase)?.reloadEvent?.observe(viewLifecycleOwner) {
            if (isViewInvalid(binding)) return@observe
            // The emitted value is ignored; any emission refreshes the data.
            viewModel?.refreshData()
        }
        (viewModel as? AudioCutViewModelBase)?.actionResult?.observe(viewLifecycleOwner) {
            if (isViewInvalid(binding)) return@observe
            // Code 100 carries a song to apply. Codes 101, 102 and 103 show the same message as
            // the failure paths of 100, and any other code does nothing.
            when (it.code) {
                100 -> {
                    val song = it.song
                    if (song != null) {
                        // isCurrent is computed before the ringtone changes, so the stats record
                        // whether the pick matched the sound already set; the type falls back to
                        // 1.
                        val isCurrent = isCurrentRingtone(song)
                        RingtoneStats.logSelected(viewModel?.ringtoneType ?: 1, isCurrent)
                        try {
                            // A null URI and any thrown exception, including one from song.title!!
                            // on a null title, both end in the same message.
                            val uri = MediaUriResolver.getUri(requireContext(), song)
                            if (uri == null) {
                                ToastCompat.c(requireContext(), false, getString(2131951765)).d()
                            } else {
                                applyRingtone(song, uri.toString(), song.title!!)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastCompat.c(requireContext(), false, getString(2131951765)).d()
                            Analytics.logException(e)
                        }
                    }
                }
                101, 102, 103 -> ToastCompat.c(requireContext(), false, getString(2131951765)).d()
            }
        }
        (viewModel as? AudioCutViewModelBase)?.playbackEvent?.observe(viewLifecycleOwner) {
            // Running through lifecycleScope skips the redraw once the fragment is destroyed, and
            // the view is rechecked inside the coroutine.
            lifecycleScope.launch {
                if (isViewInvalid(binding)) return@launch
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Does nothing unless the directories list is non-empty, and swallows and logs any failure.
     */
    private fun showFolderPopup() {
        try {
            val directories = (viewModel as? AudioCutViewModelBase)?.directories
            if (!directories.isNullOrEmpty()) {
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                // Dismissing the previous popup fires its dismiss listener, which toggles the
                // arrow back before the new popup toggles it again.
                folderPopupWindow?.dismiss()
                // Index 1 of getLocationOnScreen is the label's y coordinate, which is passed to
                // FolderSelectedView.
                val locationOnScreen = IntArray(2)
                binding!!.folderSelected.getLocationOnScreen(locationOnScreen)
                val folderView = FolderSelectedView(
                    requireContext(),
                    locationOnScreen[1],
                    (viewModel as AudioCutViewModelBase).directories!!
                )
                // Picking a directory closes the popup, stores it as currentDirectory, updates the
                // label and reloads songs; the second callback only closes the popup.
                folderView.setData(
                    (viewModel as AudioCutViewModelBase).currentDirectory,
                    { data: Directory ->
                        folderPopupWindow?.dismiss()
                        (viewModel as? AudioCutViewModelBase)?.currentDirectory = data
                        binding!!.folderSelected.text = data.name
                        (viewModel as? AudioCutViewModelBase)?.loadMusic()
                    },
                    {
                        folderPopupWindow?.dismiss()
                    }
                )
                // A transparent background with outside touch and focus enabled lets a tap outside
                // close the popup, which fires the dismiss listener.
                val popupWindow = FolderPopupWindow(requireContext()).apply {
                    contentView = folderView
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    isOutsideTouchable = true
                    isFocusable = true
                    setOnDismissListener {
                        toggleArrowAnimation()
                    }
                }
                popupWindow.showAsDropDown(
                    binding!!.folderSelected,
                    0,
                    com.google.android.material.internal.g_2.c(this, R.dimen.dp_8),
                    Gravity.START
                )
                // The arrow toggles once on show and once on dismiss, so each open and close cycle
                // returns it to its starting state.
                toggleArrowAnimation()
                // Stored only after showing, so the dismiss at the top of this method acts on the
                // earlier popup.
                folderPopupWindow = popupWindow
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Analytics.logException(e)
        }
    }

    /**
     * Flips arrow.isSelected and uses the new state to choose the angles: 0f to 180f when now
     * selected, 180f to 0f otherwise.
     */
    private fun toggleArrowAnimation() {
        if (isViewInvalid(binding)) return
        // Gives up when the view is gone, since a dismiss can arrive after the binding has been
        // cleared.
        binding!!.arrow.isSelected = !binding!!.arrow.isSelected

        if (binding!!.arrow.isSelected) {
            com.android.billingclient.api.b0_2.a(binding!!.arrow, 0f, 180f)
        } else {
            com.android.billingclient.api.b0_2.a(binding!!.arrow, 180f, 0f)
        }
    }

    override fun reloadData() {
        viewModel?.refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener before dropping the reference so the adapter no longer points back
        // at this fragment.
        adapterListener?.onItemSelectionListener = null
        adapterListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Detaches and clears the callback, undoing the attach made in onResume.
        AppConfig.detach()
        AppConfig.callback = null
    }

    override fun onResume() {
        super.onResume()
        Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        // loadMusic runs on IO, then the list is redrawn on Main after the view check.
        lifecycleScope.launch(Dispatchers.IO) {
            (viewModel as? AudioCutViewModelBase)?.loadMusic()
            withContext(Dispatchers.Main) {
                if (isViewInvalid(binding)) return@withContext
                adapter.notifyDataSetChanged()
            }
        }

        (viewModel as? AudioCutViewModelBase)?.let { AppConfig.attach(it) }
    }
}
