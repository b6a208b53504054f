package ui

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.doOnLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.progress.ProgressDialogFragment
import app.ui.ClickHandler
import app.ui.CutTipsClickListener
import app.ui.CutViewClickListener
import app.ui.DispatchRunnable2
import app.ui.LayoutRunnable
import app.ui.ViewCleanupListener
import app.ui.util.prefs
import app.ringtone.CheckStorageCoroutine
import app.ringtone.CutSongAction
import app.util.FileUtils
import base.BaseFragment
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.tips.CutPipsView
import bravevel.mp3cutter.musiceditor.viewmodel.AudioCutViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.AudioTracksViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.loadSongCoroutine
import com.android.billingclient.api.m0_2
import com.norletix.audioedit.AudioConst
import com.norletix.audioedit.AudioUtil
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
import kotlin.jvm.internal.Ref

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
        // The first play shows its tip first (CutViewClickListener); the first save asks for the output format
        binding.btnPlay.setOnClickListener {
            if (prefs.getBoolean(StringDecoder.decode("", ""), false)) togglePlayback()
            else showTip(binding.btnPlay, R.string.cut_tips_play) { decor, _, bubble, dim -> CutViewClickListener(this, decor, bubble, dim) }
        }
        binding.btnSave.setOnClickListener { if (viewModel.isOutputFormatUnset()) showOutputFormatPicker() else save() }
        binding.anchorView.setOnClickListener(ClickHandler(this, 0))
        binding.tipsView.setOnClickListener { showTips() }
        binding.cutEditorView.doOnLayout { it.post(LayoutRunnable(this, 0)) }
        if (binding.tipsView.needShowTips()) binding.root.doOnLayout { showTips() }
        // Leaving a song with unsaved pieces is told once (ViewCleanupListener marks it shown)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!viewModel.edited || prefs.getBoolean(viewModel.sourcePath, false)) exitEditor()
                else showTip(binding.btnSave, R.string.cut_tips_exit) { decor, snapshot, bubble, dim ->
                    ViewCleanupListener(decor, snapshot, Ref.ObjectRef<View>().apply { element = dim }, bubble, viewModel.sourcePath, this@AudioCutFragment)
                }
            }
        })
        tracks._timeline.setProgressListener { _, currentUs, _ -> moveCursor(currentUs) }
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
        tracks.timelineState.observe(viewLifecycleOwner) {
            binding.btnPlay.isSelected = it.playing.isPlaying
            // A pause, or a preview's end (seeked back to the range's start): the cursor follows the timeline
            if (!it.playing.isPlaying) moveCursor(tracks._timeline.currentTimeUs)
        }
    }

    /** The red cursor at the song's place heard [us] into the timeline (in the range, or in the piece that
     *  [applyRange] lays out there), after the progress already posted. */
    private fun moveCursor(us: Long) = binding.cutEditorView.post {
        if (view == null) return@post
        val editor = EditorViewGetter(this)()
        var ms = us / 1000 - (editor.endMs - editor.startMs)
        var at = editor.startMs + us / 1000
        for (piece in binding.cutEditorView.viewModel.pieces.orEmpty().filterNotNull()) {
            if (ms < 0) break
            at = piece.startTime + ms
            ms -= piece.endTime - piece.startTime
        }
        SecondaryEditorViewGetter(this)().cursorMs = at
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

    /** Shows the chosen output format on the save button and enables what the model allows. */
    fun refreshViews() {
        binding.btnSave.setText(getString(R.string.tracks_save) + " (" + viewModel.outputFormat + ")")
        refresh()
    }

    /** The output format of the saves, among those the engine can write. */
    fun showOutputFormatPicker() {
        val formats = arrayOf(AudioConst.FILE_FMT_MP3, AudioConst.FILE_FMT_M4A, AudioConst.FILE_FMT_AAC, AudioConst.FILE_FMT_WAV, AudioConst.FILE_FMT_FLAC)
            .filter { AudioUtil.isFileFmtEncodeSupport(it) }.toTypedArray()
        AlertDialog.Builder(requireContext()).setTitle(R.string.cut_output_format).setItems(formats) { _, which ->
            viewModel.outputFormat = formats[which]
            binding.root.post(DispatchRunnable2(this, 0))
        }.show()
    }

    /** The first-run tips: the range's handles, then (with an output format chosen) the add-piece button. */
    fun showTips() = showTip(binding.cutEditorView, R.string.cut_tips_range, R.id.tips_bg) { decor, snapshot, bubble, _ ->
        CutTipsClickListener(decor, snapshot, bubble, this)
    }

    /** Closes the first-run tips' dimmed screen for good. */
    fun hidePreview() {
        requireActivity().window.decorView.findViewById<View>(R.id.tips_bg)?.let { (it.parent as FrameLayout).removeView(it) }
        binding.tipsView.setNeedShowTips(false)
    }

    /** A tip: the screen dimmed (with [dimId]) but for a snapshot of [anchor] where it stands, and a bubble saying
     *  [text] beside it; [action] makes its button's listener from the decor, the snapshot, the bubble and the dim. */
    fun showTip(anchor: View, text: Int, dimId: Int = View.NO_ID, action: (FrameLayout, Ref.ObjectRef<View>, Ref.ObjectRef<View>, FrameLayout) -> View.OnClickListener) {
        val decor = requireActivity().window.decorView as FrameLayout
        val location = IntArray(2).also { anchor.getLocationInWindow(it) }
        val below = location[1] < decor.height / 2
        val dim = FrameLayout(requireContext()).apply { id = dimId; setBackgroundColor(0x99000000.toInt()); isClickable = true }
        val snapshot = Ref.ObjectRef<View>().apply { element = ImageView(requireContext()).apply { setImageBitmap(captureView(anchor)) } }
        val bubble = Ref.ObjectRef<View>()
        bubble.element = CutPipsView(requireContext(), getString(text), getString(R.string.known), below, !below).apply {
            setAction(action(decor, snapshot, bubble, dim))
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        val top = if (below) location[1] + anchor.height + m0_2.h(8) else location[1] - bubble.element.measuredHeight - m0_2.h(8)
        dim.addView(snapshot.element, FrameLayout.LayoutParams(-2, -2).apply { topMargin = location[1]; marginStart = location[0] })
        decor.addView(dim, FrameLayout.LayoutParams(-1, -1))
        decor.addView(bubble.element, FrameLayout.LayoutParams(-2, -2).apply { topMargin = top; marginStart = m0_2.h(20) })
    }

    /** A picture of [view] as it is drawn. */
    fun captureView(view: View): Bitmap =
        Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    fun exitEditor() = requireActivity().finish()

    /** The range as the track of the engine's timeline. */
    private fun applyRange(): Song {
        val song = viewModel.inputSong
        val editor = EditorViewGetter(this)()
        tracks.updateTrack(TrackDataHolder.TrackItem(song.path, editor.startMs, editor.endMs, -1, 0, song.instanceId), false)
        // The added pieces follow the range, each on its own track
        val pieces = binding.cutEditorView.viewModel.pieces.orEmpty().filterNotNull()
        var offset = editor.endMs - editor.startMs
        pieces.forEachIndexed { i, piece ->
            tracks.updateTrack(TrackDataHolder.TrackItem(song.path, piece.startTime, piece.endTime, offset, i + 1, song.instanceId), false)
            offset += piece.endTime - piece.startTime
        }
        tracks.trackDataMap.values.filter { it.trackId > pieces.size }.forEach { tracks.removeTrack(it) }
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
        val path = FileUtils.tempAudioDir + File(song.path).nameWithoutExtension + "_" + System.currentTimeMillis() + "." + viewModel.outputFormat
        exporting = true
        lifecycleScope.launch {
            if (!CheckStorageCoroutine(context, tracks, path, 128_000, 44_100, 2).checkStorage()) {
                exporting = false
                Toast.makeText(context, R.string.tracks_storage_full, Toast.LENGTH_SHORT).show()
                return@launch
            }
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
                    val text = if (ok) context.getString(R.string.tracks_saved, File(file).name) else context.getString(R.string.tracks_save_failed)
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                    if (ok) {
                        viewModel.edited = false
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
