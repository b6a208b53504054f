/*
 * Shows the controls for playing several merged tracks as one timeline, built from an inflated
 * layout whose buttons and seek bar get their listeners in init. Callers call setData once with
 * the total duration and then call updateProgress repeatedly. updateProgress reads the shared
 * MultiTrackPlayer object for the song at the cursor, the playing flag and the song list, and
 * passes the time and track labels to updateTrackInfo. While the user drags the bar, the labels
 * follow the drag value instead of the player, so playback updates don't move the thumb under the
 * finger.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import bravevel.mp3cutter.musiceditor.R
import databinding.ViewAudioMergePlayerBinding
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import listeners.PlayClickListener
import app.ui.QuestionClickListener
import listeners.SoundAddClickListener
import strings.StringDecoder
import format.DurationFormatter
import ui.NextClickListener
import ui.SoundLessClickListener

class AudioMergePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with attachToRoot true, so the layout's views become children of this frame. It is
     * declared above init, so it is already set when init wires the listeners.
     */
    private val binding = ViewAudioMergePlayerBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.btnPlay.setOnClickListener(
            PlayClickListener(
                this, 1
            )
        )
        binding.btnPrev.setOnClickListener(
            QuestionClickListener(
                this, 1
            )
        )
        binding.btnNext.setOnClickListener(
            NextClickListener(
                this, 0
            )
        )
        binding.soundAdd.setOnClickListener(SoundAddClickListener(1))
        binding.soundLess.setOnClickListener(SoundLessClickListener())
        binding.progressBar.setOnSeekBarChangeListener( MergePlayerSeekListener(this))
    }

    companion object {
        const val defaultIndex = 0
    }

    internal fun updatePlayButton(playing: Boolean) {
        binding.btnPlay.setImageResource(
            if (playing) R.drawable.ic_merge_pause else R.drawable.ic_merge_play
        )
    }

    internal fun updateProgress(currentMs: Long, totalMs: Long) {
        val seekUi = binding.progressBar

        // Only moves the bar and song marker when the user isn't dragging. During a drag, the
        // labels show dragProgress so the time the user is choosing stays visible.
        if (!seekUi.dragging) {
            seekUi.setProgress(currentMs, totalMs)
            seekUi.setCurrentSongIndex(
                MultiTrackPlayer.currentSongIndex
            )
            updateTrackInfo(currentMs)
        } else {
            updateTrackInfo(seekUi.dragProgress)
        }

        // Re-read on every tick, so the icon stays correct even when playback stops without a
        // click.
        updatePlayButton(MultiTrackPlayer.isPlaying)

        val currentSong = MultiTrackPlayer.songAtCursor
        // A missing or unlisted song counts as the first position
        val currentIndex = currentSong?.let { song ->
            MultiTrackPlayer.songs.indexOfFirst {
                it.instanceId == song.instanceId
            }.takeIf { it >= 0 }
        } ?: 0
        val total = MultiTrackPlayer.songs.size

        // Previous is enabled only past the first song, and a disabled button is drawn at half
        // alpha. With 3 songs and the cursor at index 2, previous is on and next is off, since 2 <
        // 3 - 1 is false.
        binding.btnPrev.apply {
            val enabled = currentIndex > 0
            isEnabled = enabled
            alpha = if (enabled) 1f else 0.5f
        }

        binding.btnNext.apply {
            // With an empty list, total is 0 and currentIndex falls back to 0, so 0 < -1 is false
            // and next is disabled.
            val enabled = currentIndex < total - 1
            isEnabled = enabled
            alpha = if (enabled) 1f else 0.5f
        }
    }

    internal fun updateTrackInfo(currentMs: Long) {
        val seekUi = binding.progressBar

        // Joins the current time, a decoded separator and the bar's maxProgress, so the total
        // shown is whatever setData gave the bar.
        val durationText = "${DurationFormatter.formatDuration(currentMs)}" +
            StringDecoder.decode("", "") + DurationFormatter.formatDuration(seekUi.maxProgress)
        binding.tvTime.text = durationText

        // The player index is shifted by one so the label counts from 1.
        val currentIndex = MultiTrackPlayer.getIndexAtPosition(currentMs) + 1
        val totalSongs = MultiTrackPlayer.songs.size

        binding.tvCurrentIndex.text = currentIndex.toString()
        binding.tvTotalCount.text = totalSongs.toString()

        // The title comes from the song under currentMs, not the cursor song, so it follows a
        // drag. With no song at that position, the name is cleared.
        MultiTrackPlayer.getSongAtPosition(currentMs)?.let { song ->
            binding.tvAudioName.text = song.title
        } ?: run{
            binding.tvAudioName.text = ""
        }
    }

    fun setAddButtonClickListener(listener: OnClickListener) {
        binding.btnAdd.setOnClickListener(listener)

    }

    fun setData(totalDuration: Long) {
        val seekBar = binding.progressBar

        // The bar's range must be set before updateProgress so that position 0 is laid out against
        // the new total.
        seekBar.setData(totalDuration)
        updateProgress(0, totalDuration)
    }
}
