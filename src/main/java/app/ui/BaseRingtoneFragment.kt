/*
 * Applies a list item as a ringtone, either by handing a path and mode back to a
 * RingtoneSelectionActivity caller or by asking the view model to set it, once a runtime
 * permission and the system write-settings permission are in place. While the user is away on the
 * permission prompt, the write-settings screen or the dialog, the view model holds the pending
 * song, path, mode and hasPendingSelection flag. When the user returns, the launcher callbacks
 * read that state and either continue or clear it through releaseViewModel. observeViewModel sends
 * status events from three view-model streams into applyRingtone or returnResult, or shows toasts.
 * The launchers are registered as fields because registerForActivityResult must run before the
 * fragment is created.
 */
package app.ui

import strings.StringDecoder
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.toast.ToastCompat
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import app.ads2.AdManager
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.RingtoneSelectionActivity
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView.ItemListener
import bravevel.mp3cutter.musiceditor.viewmodel.BaseRingtoneViewModel
import base.BaseFragment
import player.AppConfig
import dev.android.player.framework.data.model.Song
import dialog.ProgressDialogFragment
import app.ui.util.Analytics
import util.isFragmentUnusable

abstract class BaseRingtoneFragment<VB : ViewBinding> : BaseFragment<VB>(), ItemListener {

    /**
     * Nothing here assigns this; every use goes through a safe call, so with a null view model
     * nothing is stored and the launcher callbacks only release.
     */
    var viewModel: BaseRingtoneViewModel? = null
    private var settingsDialog: ProgressDialogFragment? = null

    /**
     * Runs on return from the write-settings screen. A missing view model, a missing pending song
     * or a still-denied permission clears the pending state. A stored selection with both path and
     * mode goes back to the caller; otherwise the song is set directly, which is the route
     * showPermissionDialog sets up by leaving hasPendingSelection false.
     */
    private val writeSettingsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val vm = viewModel
        val song = vm?.pendingSong
        if (vm == null || song == null || !Settings.System.canWrite(requireContext())) {
            releaseViewModel()
            return@registerForActivityResult
        }
        val path = vm.pendingPath
        val mode = vm.pendingMode
        if (vm.hasPendingSelection && path != null && mode != null) {
            returnResult(path, mode)
        } else {
            vm.setRingtone(requireContext(), song, isCurrentRingtone(song))
        }
    }

    /**
     * Runs with the runtime permission result. A denial or lost pending state clears everything.
     * With a stored selection it re-enters applyRingtone, which now either returns or shows the
     * write-settings dialog. Without one (the onApplyClick route) it sets the ringtone if writing
     * is allowed, else opens the permission dialog.
     */
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val vm = viewModel
        val song = vm?.pendingSong
        if (granted != true || vm == null || song == null) {
            releaseViewModel()
            return@registerForActivityResult
        }
        val path = vm.pendingPath
        val mode = vm.pendingMode
        if (vm.hasPendingSelection && path != null && mode != null) {
            applyRingtone(song, path, mode)
        } else if (Settings.System.canWrite(requireContext())) {
            vm.setRingtone(requireContext(), song, isCurrentRingtone(song))
        } else {
            showPermissionDialog(song)
        }
    }

    /**
     * Only a non-OK result clears the pending state; RESULT_OK leaves it untouched.
     */
    private val pickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            releaseViewModel()
        }
    }

    /**
     * Generic method to check permissions and apply
     */
    fun applyRingtone(song: Song, path: String, mode: String) {
        // With a valid source, both the runtime permission and write-settings are needed before
        // returning; without one, only write-settings is checked. Example: source set, runtime
        // permission granted, canWrite false leads to the final else, and the dialog stores the
        // selection.
        val hasValue = hasValidSource()
        
        if (hasValue) {
            if (hasStoragePermission() && Settings.System.canWrite(requireContext())) {
                returnResult(path, mode)
            } else if (!hasStoragePermission()) {
                // Stored before launching so permissionLauncher can resume from it; if the launch
                // throws, the state is cleared again.
                storePendingSelection(song, path, mode)
                try {
                    permissionLauncher.launch(StringDecoder.e("", ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                    Analytics.logException(e)
                    releaseViewModel()
                }
            } else {
                showRingtoneDialog(song, path, mode)
            }
        } else {
            if (Settings.System.canWrite(requireContext())) {
                returnResult(path, mode)
            } else {
                showRingtoneDialog(song, path, mode)
            }
        }
    }
    
    /**
     * Each observer drops events while isFragmentUnusable returns true for this fragment and its
     * host activity.
     */
    override fun observeViewModel() {
        viewModel?.let { vm ->
            vm.actionEvent?.observe(viewLifecycleOwner) { state ->
                if (isFragmentUnusable(this, hostActivity)) return@observe

                // For status 200, the action type chooses between setting the pending song and
                // returning the pending path and mode. Both read the pending state before
                // clearPendingState runs, so that clear must stay last; it also runs for
                // unrecognised types. Status 201 only dismisses the settings dialog.
                when (state.status) {
                    200 -> {
                        when (state.data) {
                            BaseRingtoneViewModel.ActionType.SET_RINGTONE -> {
                                viewModel?.pendingSong?.let { song ->
                                    val isCurrent = isCurrentRingtone(song)
                                    viewModel?.setRingtone(requireContext(), song, isCurrent)
                                }
                            }
                            BaseRingtoneViewModel.ActionType.RETURN_RESULT -> {
                                val current = viewModel
                                val path = current?.pendingPath
                                val mode = current?.pendingMode
                                if (path != null && mode != null) {
                                    returnResult(path, mode)
                                }
                            }
                            else -> { /* ignore */ }
                        }
                        viewModel?.clearPendingState()
                    }

                    201 -> {
                        settingsDialog?.dismissAllowingStateLoss()
                        settingsDialog = null
                    }
                }
            }
        }

        viewModel?.let { vm ->
            vm.selectionEvent?.observe(viewLifecycleOwner) { state ->
                if (isFragmentUnusable(this, hostActivity)) return@observe

                when (state.status) {
                    // A missing mode becomes an empty string rather than dropping the event; a
                    // missing song or path drops it.
                    300 -> {
                        val song = state.song
                        val path = state.path
                        val mode = state.mode
                        if (song != null && path != null) {
                            applyRingtone(song, path, mode ?: "")
                        }
                    }
                }
            }
        }

        viewModel?.let { vm ->
            vm.resultEvent?.observe(viewLifecycleOwner) { state ->
                if (isFragmentUnusable(this, hostActivity)) return@observe

                when (state.status) {
                    // Status 400 returns only when both path and mode are present; 402 and 403
                    // show the same message.
                    400 -> {
                        val path = state.path
                        val mode = state.mode
                        if (path != null && mode != null) {
                            returnResult(path, mode)
                        }
                    }
                    401 -> {
                        ToastCompat
                            .c(requireContext(), false, getString(R.string.text_unable_update_address))
                            .d()
                    }
                    402 -> {
                        ToastCompat
                            .c(requireContext(), false, getString(R.string.text_unable_load_contacts))
                            .d()
                    }
                    403 -> {
                        ToastCompat
                            .c(requireContext(), false, getString(R.string.text_unable_load_contacts))
                            .d()
                    }
                }
            }
        }
    }

    /**
     * Compares against PERMISSION_GRANTED for the permission name StringDecoder returns, the same
     * name permissionLauncher requests.
     */
    fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            StringDecoder.e("", "")
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * True only when the view model exists and both sourceUri and sourceName are non-null and
     * non-empty; a null view model gives false.
     */
    fun hasValidSource(): Boolean = viewModel?.let {
        it.sourceUri?.isNotEmpty() == true && it.sourceName?.isNotEmpty() == true
    } ?: false

    /**
     * A null current path never matches, so with no view model no song counts as current.
     */
    fun isCurrentRingtone(song: Song): Boolean {
        val current = getCurrentPath()
        return current != null && current == song.path
    }

    /**
     * Does nothing unless the host is a RingtoneSelectionActivity. requestId falls back to 1 when
     * the launching intent lacks it, and the instance ID is echoed only if present. Pending state
     * is not cleared here; onDestroyView clears it when the view goes away.
     */
    fun returnResult(path: String, mode: String) {
        val selectionActivity = activity as? RingtoneSelectionActivity ?: return

        // Get the stored requestId from the activity intent
        val requestId = selectionActivity.intent.getIntExtra(
            RingtoneSelectionActivity.EXTRA_REQUEST_ID,
            1
        )

        // Get the original instance ID from the activity intent
        val originalInstanceId = selectionActivity.intent.getStringExtra(RingtoneSelectionActivity.EXTRA_INSTANCE_ID)

        // Create result intent
        val resultIntent = Intent().apply {
            putExtra(RingtoneSelectionActivity.RESULT_REQUEST_ID, requestId)
            putExtra(RingtoneSelectionActivity.RESULT_PATH, path)
            putExtra(RingtoneSelectionActivity.RESULT_MODE, mode)

            // Pass the original instance ID back
            originalInstanceId?.let {
                putExtra(RingtoneSelectionActivity.RESULT_INSTANCE_ID, it)
            }
        }

        selectionActivity.setResult(Activity.RESULT_OK, resultIntent)
        selectionActivity.finish()
    }

    /**
     * Apply ringtone and check setting's permissions
     */
    fun showPermissionDialog(song: Song) {
        val isCurrent = isCurrentRingtone(song)

        Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))

        // Only the song is stored and hasPendingSelection is false, so writeSettingsLauncher later
        // sets the ringtone instead of returning a result.
        viewModel?.apply {
            pendingSong = song
            hasPendingSelection = false
        }

        // Show settings dialog
        settingsDialog = requireContext().takeIf { it is FragmentActivity }?.let {
            try {
                ProgressDialogFragment().apply {
                    onPositiveClick = {
                        Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))
                        openWriteSettings(this@BaseRingtoneFragment)
                    }
                    onNegativeClick = {
                        releaseViewModel()
                    }
                }.also {
                    it.show((requireContext() as FragmentActivity).supportFragmentManager, StringDecoder.e("", ""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))
    }

    /**
     * Apply ringtone and check setting's permissions
     */
    fun showRingtoneDialog(song: Song, path: String, mode: String) {
        val isCurrent = isCurrentRingtone(song)

        Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))

        // Store pending selection
        storePendingSelection(song, path, mode)

        settingsDialog = requireContext().takeIf { it is FragmentActivity }?.let {
            try {
                ProgressDialogFragment().apply {
                    onPositiveClick = {
                        Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))
                        openWriteSettings(this@BaseRingtoneFragment)
                    }
                    onNegativeClick = {
                        releaseViewModel()
                    }
                }.also {
                    it.show((requireContext() as FragmentActivity).supportFragmentManager, StringDecoder.e("", ""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))
    }

    /**
     * Store the pending selection information
     */
    private fun storePendingSelection(song: Song, path: String, mode: String) {
        // Setting hasPendingSelection to true is what routes both launcher callbacks to the
        // selection path.
        viewModel?.apply {
            pendingSong = song
            pendingPath = path
            pendingMode = mode
            hasPendingSelection = true
        }
    }

    /**
     * The settings intent's data URI is a decoded prefix plus the package name. It is launched
     * through fm's own writeSettingsLauncher so the result comes back to that fragment; a launch
     * failure clears the pending state.
     */
    fun openWriteSettings(fm: BaseRingtoneFragment<VB>) {
        try {
            val intent = Intent(StringDecoder.e("", "")).apply {
                data = Uri.parse(StringDecoder.e("", "") + fm.requireContext().packageName)
            }
            fm.writeSettingsLauncher.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.logException(e)
            fm.releaseViewModel()
        }
    }

    /**
     * Does nothing when the view model is null.
     */
    fun releaseViewModel() { viewModel?.clearPendingState() }

    override fun onItemLongClick(songId: Int, song: Song) {}
    /**
     * The analytics events differ by whether the song is the path AppConfig has loaded and whether
     * it is playing; playback is passed to playSong in every case.
     */
    override fun onPlayClick(songId: Int, song: Song) {
        if (AppConfig.currentPath == song.path) {
            if (AppConfig.isPlaying()) {
                Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))
            } else {
                Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))
                Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))
            }
        } else {
            Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))
            Analytics.logEvent(StringDecoder.e("", ""), StringDecoder.e("", ""))
        }
        viewModel?.playSong(songId, song)
    }

    override fun onMoreClick(pos: Int, song: Song) {}
    override fun onApplyClick(position: Int, song: Song) {
        // Opened for a contact: the song goes back to the ringtone page, which sets it for that contact only
        if (activity?.intent?.hasExtra(RingtoneSelectionActivity.EXTRA_CONTACT_ID) == true) {
            returnResult(song.path, song.title ?: "")
            return
        }
        // The rest mirrors applyRingtone but sets the ringtone through the view model instead of
        // returning it. The runtime-permission route stores only the song, so the permission
        // callback either sets it or shows the permission dialog. applied is true only when
        // setRingtone was called here, and only then is AdManager.reportAdError called, with
        // ringtoneType or 1 when there is no view model.
        val isCurrent = isCurrentRingtone(song)
        var applied = false
        if (hasValidSource()) {
            if (hasStoragePermission() && Settings.System.canWrite(requireContext())) {
                viewModel?.setRingtone(requireContext(), song, isCurrent)
                applied = true
            } else if (!hasStoragePermission()) {
                viewModel?.apply {
                    pendingSong = song
                    hasPendingSelection = false
                }
                try {
                    permissionLauncher.launch(StringDecoder.e("", ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                    Analytics.logException(e)
                    viewModel?.clearPendingState()
                }
            } else {
                showPermissionDialog(song)
            }
        } else {
            if (Settings.System.canWrite(requireContext())) {
                viewModel?.setRingtone(requireContext(), song, isCurrent)
                applied = true
            } else {
                showPermissionDialog(song)
            } }
        if (applied) {
            AdManager.reportAdError(viewModel?.ringtoneType ?: 1, isCurrent)
        }
    }

    /**
     * ItemListener defaults: the title comes from BaseFragment, there is no selected path and the
     * apply button is shown.
     */
    override fun getTitle(): String? = super<BaseFragment>.getTitle()
    override fun getSelectedPath(): String? = null
    override fun showApplyButton(): Boolean = true

    /**
     * Used by isCurrentRingtone; it is null whenever the view model or its path is null.
     */
    fun getCurrentPath(): String? = viewModel?.currentRingtonePath
    fun getCurrentTitle(): String? = viewModel?.currentTitle

    /**
     * Dismisses any open dialog and clears the pending state so an unfinished permission flow does
     * not carry over to a later view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        settingsDialog?.dismissAllowingStateLoss()
        settingsDialog = null
        releaseViewModel()
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
