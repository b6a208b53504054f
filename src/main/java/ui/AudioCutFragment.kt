package ui

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.progress.ProgressDialogFragment
import app.ringtone.CheckStorageCoroutine
import app.ringtone.CutSongAction
import app.util.FileUtils
import base.BaseFragment
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.viewmodel.AudioCutViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.AudioTracksViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.loadSongCoroutine
import databinding.CutFragmentBinding
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.timer.TimerSettingDialog
import dev.audio.timeruler.weight.EditorViewGetter
import dev.audio.timeruler.weight.EditorViewModelOwner
import dev.audio.timeruler.weight.SecondaryEditorViewGetter
import format.DurationFormatter
import gate.AccessGate
import kotlinx.coroutines.launch
import strings.StringDecoder
import vg.TrackDataHolder
import java.io.File

/**
 * The single-song cut editor: the song handed in the arguments (the cut screen's extras) as a waveform with the
 * range to keep between two handles. Play previews the range; save renders it into the trimmed outputs and opens
 * the saved song in the editor. A file without a waveform ends the screen (AudioCutViewModel.resetModel).
 */
class AudioCutFragment : BaseFragment<CutFragmentBinding>(), EditorViewModelOwner, AccessGate.Listener {

    companion object {
        const val tag = "AudioCutFragment"
    }

    override val viewModel: AudioCutViewModel by viewModels()

    /** The engine's timeline that plays and renders the range. */
    val tracks: AudioTracksViewModel by viewModels()

    var exporting = false
    var progressDialog: ProgressDialogFragment? = null

    override fun createBinding(inflater: LayoutInflater): CutFragmentBinding =
        CutFragmentBinding.bind(inflater.inflate(R.layout.fragment_audio_cut, null, false))

    override fun initViewModel(savedInstanceState: Bundle?) {
        viewModel.editorView = binding.cutEditorView.editor
        viewModel.secondaryEditorView = binding.cutEditorView.cursor
        if (viewModel.sourcePath.isEmpty()) {
            val song = arguments?.getParcelable<Song>(StringDecoder.decode("", ""))
            if (song == null) {
                requireActivity().finish()
                return
            }
            openSong(song)
        }
    }

    private fun openSong(song: Song) {
        viewModel.inputSong = song
        viewModel.sourcePath = song.path
        viewModel.isReady = false
        binding.tvTitle.text = song.title ?: File(song.path).name
        loadAudio()
    }

    /** Loads the waveform of the song. */
    fun loadAudio() = viewModel.getWaveform(0, requireActivity())

    override fun setupViews() {
        binding.cutEditorView.rangeListener = { start, end ->
            binding.startLabel.text = DurationFormatter.format(start)
            binding.endLabel.text = DurationFormatter.format(end)
        }
        binding.startLabel.setOnClickListener { pickTime(true) }
        binding.endLabel.setOnClickListener { pickTime(false) }
        binding.btnPlay.setOnClickListener { togglePlayback() }
        binding.btnSave.setOnClickListener { save() }
        tracks._timeline.setProgressListener { _, currentUs, _ ->
            binding.cutEditorView.post {
                if (view != null) SecondaryEditorViewGetter(this)().cursorMs = EditorViewGetter(this)().startMs + currentUs / 1000
            }
        }
        AccessGate.listeners.add(this)
        refresh()
    }

    override fun observeViewModel() {
        viewModel.state.observe(viewLifecycleOwner) { event ->
            val state = event.content as? AudioCutViewModel.UiState ?: return@observe
            val wave = state.selectedPosition_
            if (wave != null) {
                val duration = viewModel.inputSong.duration.toLong()
                binding.cutEditorView.setWave(wave, if (duration > 0) duration else wave.size * 100L)
            }
            // The saved song was loaded while the screen is shown: it is edited next
            if (state.saveResult && viewModel.pendingCut) {
                viewModel.pendingCut = false
                openSong(viewModel.inputSong)
            }
            refresh()
        }
        tracks.timelineState.observe(viewLifecycleOwner) { binding.btnPlay.isSelected = it.playing.isPlaying }
    }

    /** Sets the range's start or end in the timer dialog, within the other end and the song. */
    fun pickTime(start: Boolean) {
        if (!viewModel.isReady) return
        val editor = EditorViewGetter(this)()
        val duration = binding.cutEditorView.durationMs
        val dialog = if (start) {
            TimerSettingDialog.show(childFragmentManager, editor.startMs, -1, 0, editor.endMs, duration)
        } else {
            TimerSettingDialog.show(childFragmentManager, -1, editor.endMs, editor.startMs, duration, duration)
        }
        dialog.listener = object : TimerSettingDialog.TimeListener {
            override fun onTimeChanged(cutTime: TimerSettingDialog.Time) {
                val range = EditorViewGetter(this@AudioCutFragment)()
                if (start) range.setRange(cutTime.millis, range.endMs) else range.setRange(range.startMs, cutTime.millis)
            }
        }
    }

    /** Enables what the model's state allows. */
    fun refresh() {
        if (view == null) return
        val ready = viewModel.isReady && !exporting && !AccessGate.isLocked()
        binding.btnPlay.isEnabled = ready
        binding.btnSave.isEnabled = ready
    }

    override fun onLockChanged(locked: Boolean) = refresh()

    /** The range as the track of the engine's timeline. */
    private fun applyRange(): Song {
        val song = viewModel.inputSong
        val editor = EditorViewGetter(this)()
        tracks.updateTrack(TrackDataHolder.TrackItem(song.path, editor.startMs, editor.endMs, -1, 0, song.instanceId), false)
        return song
    }

    fun togglePlayback() {
        if (!viewModel.isReady) return
        applyRange()
        tracks.togglePlay()
    }

    /** Checks the free space, renders the range into the trimmed outputs and loads the saved song. */
    fun save() {
        if (!viewModel.isReady || exporting) return
        val song = applyRange()
        val context = requireContext().applicationContext
        val handler = AudioCutViewModel.EditorHandler(requireActivity())
        val path = FileUtils.tempAudioDir + File(song.path).nameWithoutExtension + "_" + System.currentTimeMillis() + ".wav"
        lifecycleScope.launch {
            if (!CheckStorageCoroutine(context, tracks, path, 128_000, 44_100, 2).checkStorage()) {
                Toast.makeText(context, R.string.tracks_storage_full, Toast.LENGTH_SHORT).show()
                return@launch
            }
            exporting = true
            AccessGate.lock(song.path)
            progressDialog = ProgressDialogFragment().also { dialog ->
                dialog.cancelListener = object : ProgressDialogFragment.CancelListener {
                    override fun cancel() = tracks.cancelExport()
                }
                dialog.show(childFragmentManager, ProgressDialogFragment::class.java.simpleName)
            }
            CutSongAction(
                tracks, context, path, 0, 0, 0, listOf(song),
                onDone = {
                    progressDialog?.dismissAllowingStateLoss()
                    progressDialog = null
                    exporting = false
                    AccessGate.release(song.path)
                },
                onProgress = { progressDialog?.binding?.percent?.text = "${(it * 100).toInt()}%" },
                onResult = { ok, file ->
                    val text = if (ok) getString(R.string.tracks_saved, File(file).name) else getString(R.string.tracks_save_failed)
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                    if (ok) {
                        viewModel.sourcePath = savedPath(File(file).name)
                        viewModel.launchTask { loadSongCoroutine(viewModel, handler) }
                    }
                },
                onError = { Toast.makeText(context, R.string.tracks_save_failed, Toast.LENGTH_SHORT).show() },
            ).invoke()
        }
    }

    /** Where MediaStore put the saved file [name] (in the trimmed outputs). */
    private fun savedPath(name: String): String =
        requireContext().contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Media.DATA),
            MediaStore.Audio.Media.DISPLAY_NAME + "=?", arrayOf(name), null
        )?.use { if (it.moveToLast()) it.getString(0) else null } ?: (FileUtils.trimDir + name)

    /** The cut screen opened again with a song: the editor takes it. */
    fun handleNewIntent(intent: Intent?) {
        val song = intent?.extras?.getParcelable<Song>(StringDecoder.decode("", "")) ?: return
        if (song.path != viewModel.sourcePath) openSong(song)
    }

    override fun onResume() {
        super.onResume()
        viewModel.isForeground = true
    }

    override fun onPause() {
        super.onPause()
        viewModel.isForeground = false
        if (tracks._timeline.isPlaying) tracks._timeline.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AccessGate.listeners.remove(this)
    }
}
