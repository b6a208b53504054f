/*
 * Hosts the multi-track editor screen. It feeds songs from the arguments or the system picker into
 * AudioTracksViewModel and mirrors the model's tracks, loading flag and playback state into the
 * track editor view and its buttons. Trims, volume, fades, undo and redo go back to the model.
 * Model events and trackEvents both end in refreshTrackList, which redraws the tracks and then
 * recomputes which buttons are enabled. save checks free space, shows a cancellable progress
 * dialog and runs the export, and the exporting flag blocks a second save until it ends. Back
 * navigation goes through leave, so an edit that can be undone is confirmed first.
 */
package app.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.content.Intent
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.ringtone.CheckStorageCoroutine
import app.progress.ExitDialog
import app.progress.ProgressDialogFragment
import app.ringtone.CutSongAction
import app.util.FileUtils
import base.BaseFragment
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.storage.SongCursorReader
import bravevel.mp3cutter.musiceditor.viewmodel.AudioTracksViewModel
import databinding.AudioTracksBinding
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.weight.VolumeSeekBar
import kotlinx.coroutines.launch
import unnamed.FadeDialogFragment
import vg.TrackDataHolder
import java.io.File

/**
 * The multi-track editor: the songs handed in [KEY_SONGS] (and those added from the picker) as tracks on the
 * timeline; a tap selects a piece to delete, to set its volume or fades or to drag its edges (the cut range); undo,
 * redo, play, and save the edit to one file; leaving with an edit asks first
 * (a single song's cut goes to the trimmed outputs, a mix to the mixer outputs).
 */
class AudioTracksFragment : BaseFragment<AudioTracksBinding>() {

    companion object {
        const val tag = "AudioTracksFragment"
        const val KEY_SONGS = "key_songs"
    }

    val viewModel: AudioTracksViewModel by viewModels()

    /**
     * It is registered in a property initializer, so registration happens before the fragment is
     * created, as the activity result API requires.
     */
    val pickAudioLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                // The first row behind the picked uri is read into a Song. A null or empty cursor
                // ends the callback without adding anything.
                val song = requireContext().contentResolver.query(uri, null, null, null, null)
                    ?.use { if (it.moveToFirst()) SongCursorReader.read(it) else null } ?: return@registerForActivityResult
                // Every picked song gets a fresh instance id, while songs from the arguments get
                // one only when theirs is 0.
                song.generateInstanceId()
                viewModel.addSongs(requireContext(), listOf(song))
            }
        }
    val launcher get() = pickAudioLauncher

    /** The host closes with the editor. */
    var shouldFinish = true
    var exporting = false
    var progressDialog: ProgressDialogFragment? = null

    override fun createBinding(inflater: LayoutInflater): AudioTracksBinding =
        AudioTracksBinding.bind(inflater.inflate(R.layout.fragment_audio_tracks, null, false))

    override fun initViewModel(savedInstanceState: Bundle?) {
        // Arguments load only on a first creation while the model holds no songs, so a recreated
        // screen keeps the tracks the view model already has.
        if (savedInstanceState == null && viewModel.currentSongs().isEmpty()) {
            val songs = arguments?.getParcelableArrayList<Song>(KEY_SONGS).orEmpty()
            songs.forEach { if (it.instanceId == 0L) it.generateInstanceId() }
            if (songs.isNotEmpty()) viewModel.loadSongs(requireContext(), songs)
        }
    }

    override fun setupViews() {
        // The editor reports whether a piece is selected, and delete and fade are enabled only
        // while one is.
        binding.trackEditor.deleteButtonListener = {
            binding.btnDelete.isEnabled = it
            binding.btnFade.isEnabled = it
        }
        // The editor gives microseconds and TrackItem takes milliseconds, so a startUs of
        // 2_500_000 becomes 2500.
        binding.trackEditor.trimListener = { data ->
            viewModel.updateTrack(
                TrackDataHolder.TrackItem(data.path, data.startUs / 1000, data.endUs / 1000, data.offsetUs / 1000, data.layoutIndex, data.instanceId),
                true
            )
            refreshTrackList()
        }
        binding.btnAdd.setOnClickListener {
            viewModel.openTrackPicker(requireActivity(), "", pickAudioLauncher, binding.trackList.selectedIndex(), -1)
        }
        binding.btnPlay.setOnClickListener { viewModel.togglePlay() }
        binding.btnUndo.setOnClickListener { viewModel.undo() }
        binding.btnRedo.setOnClickListener { viewModel.redo() }
        binding.btnDelete.setOnClickListener(MultiActionClickListener(this, 1))
        binding.btnFade.setOnClickListener { showFadeDialog() }
        binding.btnSave.setOnClickListener { save() }
        binding.volumeBar.setOnProgressChangeListener(object : VolumeSeekBar.OnProgressChangeListener {
            override fun onTrackingStop() {
                // Volume is written only when the drag ends, as a fraction of 100, so progress 80
                // becomes 0.8. Without a selected piece nothing is written.
                val data = binding.trackEditor.getSelectedFragment()?.trackData ?: return
                viewModel.updateVolume(data.trackId, binding.volumeBar.getProgress() / 100f)
            }

            override fun onProgressChanged(progress: Int) {}
        })
        // Tied to viewLifecycleOwner, so the callback is removed with the view and added again
        // when a new view is set up.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = leave()
        })
        // This draws whatever the model already holds, for example after recreation, before any
        // event arrives.
        refreshTrackList()
        refreshExportState()
    }

    /** Leaving with an edit asks first (ExitDialog); its confirm stops, releases and cleans up (ExitActionListener). */
    fun leave() {
        // With nothing to undo there is no edit to lose, so the activity closes without asking.
        if (!viewModel.canUndo()) {
            requireActivity().finish()
            return
        }
        ExitDialog().also { it.callback = ExitActionListener(this) }.show(childFragmentManager, ExitDialog::class.java.simpleName)
    }

    override fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // A progress event only turns the wave loading indicator on, and the loading LiveData
            // later sets it from its own value. Every other event type redraws the tracks.
            viewModel.events.collect { event ->
                when (event) {
                    is AudioTracksViewModel.TrackEvents.ErrorMessageEvent ->
                        Toast.makeText(requireContext(), event.message, Toast.LENGTH_SHORT).show()
                    is AudioTracksViewModel.TrackEvents.ProgressEvent -> binding.trackEditor.waveLoading = true
                    else -> refreshTrackList()
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.trackEvents.collect { refreshTrackList() }
        }
        viewModel.loading.observe(viewLifecycleOwner) {
            binding.trackEditor.waveLoading = it
            refreshExportState()
        }
        // The play button's selected look follows the timeline's playing flag.
        viewModel.timelineState.observe(viewLifecycleOwner) { binding.btnPlay.isSelected = it.playing.isPlaying }
    }

    /** Redraws the tracks as the model holds them. */
    fun refreshTrackList() {
        // It is skipped while the fragment has no view, because the editor and buttons belong to
        // that view.
        if (view == null) return
        // The lambda hands the editor each path's cached waveform, or null while that file has not
        // loaded.
        binding.trackEditor.setTracks(viewModel.trackDataMap.values.toList()) { viewModel.waveDataLoader.loadedData(it) }
        val selected = binding.trackEditor.getSelectedFragment()?.trackData
        // The volume bar shows the selected piece's volume as a percent, so 0.75 shows as 75.
        if (selected != null) binding.volumeBar.setProgress((selected.volume * 100).toInt())
        refreshExportState()
    }

    fun refreshExportState() {
        if (view == null) return
        // Save and play need tracks, no export running and loading not true. A null loading value
        // counts as not loading.
        val ready = !exporting && viewModel.loading.value != true && viewModel.trackDataMap.isNotEmpty()
        binding.btnSave.isEnabled = ready
        binding.btnPlay.isEnabled = ready
        binding.btnUndo.isEnabled = viewModel.canUndo()
        binding.btnRedo.isEnabled = viewModel.canRedo()
    }

    /** The selected piece's fades: the dialog previews them, its confirm sets them as one undo step. */
    fun showFadeDialog() {
        val data = binding.trackEditor.getSelectedFragment()?.trackData ?: return
        stopAndRelease()
        // The piece's data travels as a fragment argument, so it survives the dialog being
        // recreated.
        val dialog = FadeDialogFragment().apply { arguments = Bundle().apply { putParcelable("key_audio_track_data", data) } }
        dialog.confirmListener = object : FadeDialogFragment.FadeConfirmListener {
            override fun onConfirm(trackId: Long, fadeInUs: Long, fadeOutUs: Long) {
                viewModel.updateFade(trackId, fadeInUs, fadeOutUs)
                refreshTrackList()
            }
        }
        dialog.show(childFragmentManager, FadeDialogFragment::class.java.simpleName)
    }

    /** Checks the free space, then renders the edit into the outputs. */
    fun save() {
        val songs = viewModel.currentSongs()
        // Doing nothing with no songs or while an export runs prevents two exports at once.
        if (songs.isEmpty() || exporting) return
        val context = requireContext().applicationContext
        // The file is named after the first song plus a millisecond timestamp, so song.mp3 with a
        // timestamp of 12345 gives song_12345.wav.
        val name = File(songs[0].path).nameWithoutExtension + "_" + System.currentTimeMillis() + ".wav"
        // Several songs go to the mix folder and a single one to the temporary audio folder. The
        // folder string is joined directly to the name.
        val path = (if (songs.size > 1) FileUtils.mixDir else FileUtils.tempAudioDir) + name
        // It is set before the coroutine starts, so a second tap during the storage check already
        // sees it set.
        exporting = true
        lifecycleScope.launch {
            // When the check fails, exporting is cleared again so that save can be tried once
            // more.
            if (!CheckStorageCoroutine(context, viewModel, path, 128_000, 44_100, 2).checkStorage()) {
                exporting = false
                Toast.makeText(context, R.string.tracks_storage_full, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Save and play are disabled only now, after the storage check has passed.
            refreshExportState()
            progressDialog = ProgressDialogFragment().also { dialog ->
                dialog.cancelListener = object : ProgressDialogFragment.CancelListener {
                    // Cancelling the dialog asks the model to stop the export.
                    override fun cancel() = viewModel.cancelExport()
                }
                dialog.show(childFragmentManager, ProgressDialogFragment::class.java.simpleName)
            }
            val progress = ProgressListener(this@AudioTracksFragment)
            // onDone clears the dialog and the exporting flag and then launches ExportCoroutine.
            // onResult shows a saved or failed message using the output file's name.
            CutSongAction(
                viewModel, context, path, 0, 0, 0, songs,
                onDone = {
                    progressDialog?.dismissAllowingStateLoss()
                    progressDialog = null
                    exporting = false
                    lifecycleScope.launch(block = ExportCoroutine(this@AudioTracksFragment))
                },
                onProgress = { progress.invoke(it) },
                onResult = { ok, file ->
                    val text = if (ok) context.getString(R.string.tracks_saved, File(file).name) else context.getString(R.string.tracks_save_failed)
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                },
                onError = { Toast.makeText(context, R.string.tracks_save_failed, Toast.LENGTH_SHORT).show() },
            ).invoke()
        }
    }

    fun stopAndRelease() {
        if (viewModel._timeline.isPlaying) viewModel._timeline.pause()
    }

    override fun onPause() {
        super.onPause()
        // The timeline pauses whenever the fragment leaves the foreground.
        stopAndRelease()
    }
}
