/*
 * A non-cancelable dialog lets the user set fade-in and fade-out lengths for one audio track while
 * previewing it. onCreate reads the track from the arguments and seeds the fade fields.
 * onCreateView builds the binding by looking up each required view. onViewCreated clamps the fades
 * to the track length, fills the labels and seek bars, wires the listener classes and starts a
 * player over the track's range. Those listeners receive the fragment itself and work through its
 * public fields and the companion helpers. onPause pauses the player, and onDestroyView releases
 * it, drops both callbacks and clears the binding.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.util.Analytics
import base.BaseDialogFragment
import views.ViewFinder as ViewLookup
import strings.StringDecoder
import format.DurationFormatter
import com.norletix.audioedit.AudioEditKit
import com.norletix.audioedit.AudioPlayer
import dev.android.player.widget.text.CornersButton
import dev.audio.timeruler.multitracks.AudioTrackData
import bravevel.mp3cutter.musiceditor.R
import databinding.DialogFadeBinding
import java.util.Locale
import kotlin.math.min

class FadeDialogFragment : BaseDialogFragment() {

    interface FadeConfirmListener {
        fun onConfirm(trackId: Long, fadeInUs: Long, fadeOutUs: Long)
    }

    fun interface DismissListener {
        fun onDismiss()
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so reading binding outside that window
     * throws NullPointerException.
     */
    var _binding: DialogFadeBinding? = null
    private val binding get() = _binding!!

    var trackData: AudioTrackData? = null
    /**
     * Fade lengths are in microseconds. They are seeded from the track in onCreate, clamped in
     * onViewCreated and read by ConfirmClickListener.
     */
    var fadeInUs = 0L
    var fadeOutUs = 0L
    var confirmListener: FadeConfirmListener? = null
    var dismissListener: DismissListener? = null
    /**
     * Assigned only when a track is present and player creation succeeds, which is why onPause and
     * onDestroyView check isInitialized first.
     */
    lateinit var audioPlayer: AudioPlayer
    var playing = false
    var paused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches do not close the dialog, so only the cancel and confirm
        // buttons dismiss it.
        isCancelable = false
        arguments?.let { args ->
            trackData = args.getParcelable("key_audio_track_data")
            trackData?.let {
                fadeInUs = it.fadeInUs
                fadeOutUs = it.fadeOutUs
            }
        }
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?) : View {
        val view = inflater.inflate(R.layout.dialog_fade, container, false)
        // Id of the view looked up last; reported when that view is missing
        var missingId = R.id.bottom_container
        // The do-while(false) works as a breakable block. Each step stores its id in missingId
        // before the lookup, so a break leaves missingId naming the first view that is absent.
        // Some views are only checked for presence and are not kept in the binding.
        lookup@ do {
            if ((ViewLookup.findChild(R.id.bottom_container, view) as ConstraintLayout?) == null) break@lookup
            missingId = R.id.btnCancel
            val btnCancel = ViewLookup.findChild(R.id.btnCancel, view) as CornersButton? ?: break@lookup
            missingId = R.id.btnConfirm
            val btnConfirm = ViewLookup.findChild(R.id.btnConfirm, view) as CornersButton? ?: break@lookup
            missingId = R.id.btnPlay
            val btnPlay = ViewLookup.findChild(R.id.btnPlay, view) as ImageView? ?: break@lookup
            missingId = R.id.fadeInSeekBar
            val fadeInSeekBar = ViewLookup.findChild(R.id.fadeInSeekBar, view) as SeekBar? ?: break@lookup
            missingId = R.id.fadeOutSeekBar
            val fadeOutSeekBar = ViewLookup.findChild(R.id.fadeOutSeekBar, view) as SeekBar? ?: break@lookup
            missingId = R.id.ivFadeIn
            if ((ViewLookup.findChild(R.id.ivFadeIn, view) as ImageView?) == null) break@lookup
            missingId = R.id.ivFadeOut
            if ((ViewLookup.findChild(R.id.ivFadeOut, view) as ImageView?) == null) break@lookup
            missingId = R.id.playerContainer
            if ((ViewLookup.findChild(R.id.playerContainer, view) as ConstraintLayout?) == null) break@lookup
            missingId = R.id.seekBar
            val seekBar = ViewLookup.findChild(R.id.seekBar, view) as SeekBar? ?: break@lookup
            missingId = R.id.tvCurrentTime
            val tvCurrentTime = ViewLookup.findChild(R.id.tvCurrentTime, view) as TextView? ?: break@lookup
            missingId = R.id.tvFadeInDesc
            if ((ViewLookup.findChild(R.id.tvFadeInDesc, view) as TextView?) == null) break@lookup
            missingId = R.id.tvFadeInDuration
            val tvFadeInDuration = ViewLookup.findChild(R.id.tvFadeInDuration, view) as TextView? ?: break@lookup
            missingId = R.id.tvFadeInLabel
            if ((ViewLookup.findChild(R.id.tvFadeInLabel, view) as TextView?) == null) break@lookup
            missingId = R.id.tvFadeOutDesc
            if ((ViewLookup.findChild(R.id.tvFadeOutDesc, view) as TextView?) == null) break@lookup
            missingId = R.id.tvFadeOutDuration
            val tvFadeOutDuration = ViewLookup.findChild(R.id.tvFadeOutDuration, view) as TextView? ?: break@lookup
            missingId = R.id.tvFadeOutLabel
            if ((ViewLookup.findChild(R.id.tvFadeOutLabel, view) as TextView?) == null) break@lookup
            missingId = R.id.tvTitle
            if ((ViewLookup.findChild(R.id.tvTitle, view) as TextView?) == null) break@lookup
            missingId = R.id.tvTotalTime
            val tvTotalTime = ViewLookup.findChild(R.id.tvTotalTime, view) as TextView? ?: break@lookup
            val root = view as ConstraintLayout
            _binding = DialogFadeBinding(root, btnCancel, btnConfirm, btnPlay, fadeInSeekBar, fadeOutSeekBar,
                seekBar, tvCurrentTime, tvFadeInDuration, tvFadeOutDuration, tvTotalTime)
            return root
        } while (false)
        // The exception message ends with the resource name of the missing view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException(StringDecoder.decode("", "") + resourceName)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackData?.let {
            // Example: for a 3 s track (3,000,000 us) with 2 s fade-in and 2 s fade-out, the sum
            // of 4 s exceeds 3 s, so each fade becomes 1.5 s.
            val (fin, fout) = computeFadeDurations(fadeInUs, fadeOutUs, getTrackDurationUs())
            fadeInUs = fin
            fadeOutUs = fout
            // Locale.US keeps the decimal point as '.'. For example, 1,500,000 us shows as 1.5
            // followed by the second string.
            binding.tvFadeInDuration.text = String.format(Locale.US, "%.1f%s", fadeInUs / 1_000_000f, getString(R.string.second))
            binding.tvFadeOutDuration.text = String.format(Locale.US, "%.1f%s", fadeOutUs / 1_000_000f, getString(R.string.second))
            // One seek bar step is 0.1 s (100000 us)
            binding.fadeInSeekBar.progress = (fadeInUs / 100_000).toInt()
            // Integer division truncates, so 1,550,000 us gives progress 15.
            binding.fadeOutSeekBar.progress = (fadeOutUs / 100_000).toInt()
        }
        trackData?.let {
            // The duration is divided by 1000 to turn microseconds into milliseconds before
            // formatting.
            binding.tvTotalTime.text = DurationFormatter.format(getTrackDurationUs()/1000)
        }

        // The play button starts in the selected state; playback itself starts at the end of this
        // method only when a track is present.
        binding.btnPlay.isSelected = true

        binding.btnPlay.setOnClickListener(PlayClickListener(this, 0))
        val previewFadeIn = trackData?.fadeInUs ?: 0L
        val previewFadeOut = trackData?.fadeOutUs ?: 0L
        binding.btnCancel.setOnClickListener(ActionClickListener(this, 0))
        binding.btnConfirm.setOnClickListener(ConfirmClickListener(this, previewFadeIn, previewFadeOut))

        binding.fadeInSeekBar.setOnSeekBarChangeListener(FadeInSeekBarListener(this))
        binding.fadeOutSeekBar.setOnSeekBarChangeListener(FadeOutSeekBarListener(this))
        binding.seekBar.setOnSeekBarChangeListener(PlaybackSeekBarListener(this))

        // Listeners, path, play range and fades are all set before prepare(startUs) and play(), so
        // playback is limited to the track's start-to-end range. Any exception is printed and
        // logged, and the dialog stays open without playback.
        trackData?.let { track ->
            try {
                val eng = AudioEditKit.getInstance()
                audioPlayer = eng.createPlayer()
                audioPlayer.apply {
                    setStateListener(PlayerStateListener(this@FadeDialogFragment))
                    setCurrentTimeListener(PlayerTimeListener(this@FadeDialogFragment))
                    setPlayCompleteListener(PlayerCompleteListener(this@FadeDialogFragment))
                    setErrorListener(PlayerErrorListener())
                    setPath(track.path)
                    setPlayRangeUs(track.startUs, track.endUs)
                    setFadeInDurationUs(track.fadeInUs)
                    setFadeOutDurationUs(track.fadeOutUs)
                    prepare(track.startUs)
                    play()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Analytics.logException(e)
            }
        }
    }

    override fun onPause(){
        super.onPause()
        // Only pauses here; the player is handed back to the engine in onDestroyView.
        if (::audioPlayer.isInitialized) audioPlayer.pause()
    }

    /**
     * Track length in microseconds as endUs minus startUs, or 0 when there is no track.
     */
    fun getTrackDurationUs(): Long = (trackData?.endUs ?: 0L) - (trackData?.startUs ?: 0L)

    /**
     * Both values are passed to the formatter unchanged, so callers must supply the unit it
     * expects.
     */
    fun setTimeTexts(currentTime: Long, totalTime: Long) {
        binding.tvCurrentTime.text = DurationFormatter.format(currentTime)
        binding.tvTotalTime.text = DurationFormatter.format(totalTime)
    }

    override fun onDestroyView() {
        // The player is removed and the callbacks are dropped before super.onDestroyView, and the
        // binding is cleared last.
        if (::audioPlayer.isInitialized) {
            AudioEditKit.getInstance().remove(audioPlayer)
        }
        confirmListener = null
        dismissListener = null
        super.onDestroyView()
        _binding = null
    }

    companion object {

        /**
         * If one fade is set, it is capped at the track length; for example, 5 s in on a 3 s track
         * gives (3 s, 0). If both are set and together exceed the length, each becomes half the
         * length. Otherwise both are kept. Any pair with a negative value or with both zero gives
         * (0, 0).
         */
        @JvmStatic
        fun computeFadeDurations(fadeInUs: Long, fadeOutUs: Long, trackDurationUs: Long): kotlin.Pair<Long, Long> {
            return when {
                fadeInUs > 0L && fadeOutUs == 0L -> Pair(min(fadeInUs, trackDurationUs), 0L)
                fadeOutUs > 0L && fadeInUs == 0L -> Pair(0L, min(fadeOutUs, trackDurationUs))
                fadeInUs > 0L && fadeOutUs > 0L -> {
                    if (fadeInUs + fadeOutUs > trackDurationUs) Pair(trackDurationUs / 2, trackDurationUs / 2)
                    else Pair(fadeInUs, fadeOutUs)
                }
                else -> Pair(0L, 0L)
            }
        }

        /**
         * Copies the current fade fields into the seek bars and labels with the same format as
         * onViewCreated. It needs a live binding. Setting progress from code fires
         * onProgressChanged with fromUser false.
         */
        @JvmStatic
        fun updateTimeLabels(dialog: FadeDialogFragment) {
            dialog.binding.fadeOutSeekBar.progress = (dialog.fadeOutUs / 100_000).toInt()
            dialog.binding.tvFadeOutDuration.text = String.format(Locale.US, "%.1f%s", dialog.fadeOutUs / 1_000_000f, dialog.getString(R.string.second))
            dialog.binding.fadeInSeekBar.progress = (dialog.fadeInUs / 100_000).toInt()
            dialog.binding.tvFadeInDuration.text = String.format(Locale.US, "%.1f%s", dialog.fadeInUs / 1_000_000f, dialog.getString(R.string.second))
        }
    }
}
