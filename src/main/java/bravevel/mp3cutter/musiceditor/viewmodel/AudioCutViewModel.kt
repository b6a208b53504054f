package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ringtone.WaveformErrorCoroutine
import app.scan.WaveDataLoader
import app.ui.util.Analytics
import base.BaseViewModel
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.weight.AudioCutEditorView
import kotlinx.coroutines.CoroutineScope
import strings.StringDecoder
import java.lang.ref.WeakReference

/**
 * The cut screen's model: the song being cut, its waveform (bar heights posted in [UiState.selectedPosition_]) and
 * the flags of the save that [loadSongCoroutine] finishes.
 */
class AudioCutViewModel : BaseViewModel<AudioCutViewModel.UiState>() {

    class UiState(
        val saveResult: Boolean = false,
        val selectedPosition_: IntArray? = null,
        val selectedAmount: Int = 0,
    )

    /** Posts to the main thread on behalf of the screen whose context it holds weakly. */
    class EditorHandler(context: Context) : Handler(Looper.getMainLooper()) {
        val contextRef: WeakReference<Context>? = WeakReference(context)
    }

    var sourcePath = ""
    lateinit var inputSong: Song
    var isForeground = false
    var isFirstLoad = false
    var outputFormat = ""
    var pendingCut = false
    var isExportMode = false
    var isCancelling = false
    var isSaving = false
    var isReady = false
    var cutMode = 0

    /** Set by an added piece, cleared by a save: leaving is then told once. */
    var edited = false

    /** Set when the tips close (and [trimming] cleared); with [isPaused] / [isDestroyed] the tips' listeners scroll
     *  the screen down first. */
    var isActive = false
    var trimming = false
    var isPaused = false
    var isDestroyed = false

    /** The screen's editor: its range and its play cursor. */
    lateinit var editorView: AudioCutEditorView.EditorComponent
    lateinit var secondaryEditorView: AudioCutEditorView.SecondaryEditorComponent

    fun isOutputFormatUnset() = outputFormat.isEmpty()

    val uiPoster = WaveDataLoader()

    fun initData() = initDataCoroutine(this)

    /** Loads the waveform of [inputSong]; [trackIndex] comes back in [UiState.selectedAmount]. */
    fun getWaveform(trackIndex: Int, context: Context) = waveformCoroutine(this, trackIndex, context)

    fun updateUiState() {
        postState(StateEvent(UiState(saveResult = isSaving), 11))
    }

    fun releaseResource() {
        uiPoster.handler.removeCallbacksAndMessages(null)
    }

    companion object {
        fun loadFailure(code: Int): suspend CoroutineScope.() -> Unit = {
            logStatusCode(code)
        }

        fun logStatusCode(code: Int) {
            Analytics.logEvent(StringDecoder.decode("", ""), code.toString())
        }

        /** The waveform could not be had: the model is not ready, the user is told and the screen closes. */
        fun resetModel(viewModel: AudioCutViewModel, context: Context) {
            viewModel.isReady = false
            WaveformErrorCoroutine(context).run()
        }
    }
}
