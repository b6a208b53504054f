/*
 * Binds one row of the audio merge list: the edit-mode layout, the drag and remove controls, the
 * effects button, the playback highlight and the song details. The adapter calls the bind methods
 * with its item data and view holder. The playback highlight reads shared MultiTrackPlayer state,
 * which is the song at the cursor and the playing flag. Effects and done clicks go to the given
 * EffectsListener.
 */
package bravevel.mp3cutter.musiceditor.view

import app.ui2.AudioItemAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.internal.g_2
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import format.DurationFormatter
import listeners.AudioItemTouchListener
import listeners.EffectsClickListener
import listeners.OkClickListener
import app.ui.util.AudioFileCheck

class MergeAudioItemView : BaseAudioItemView {

    public constructor(context: Context) : this(context,  /* attrs = */null)

    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @SuppressLint(value = ["ClickableViewAccessibility"])
    override fun bindItemState(itemData: ItemData?, holder: AudioItemAdapter.ItemViewHolder) {
        // A null itemData counts as not being in edit mode.
        val scheduling = itemData?.isEditMode() ?: false

        mBinding.normalStateView.setVisibility(if (!scheduling) View.VISIBLE else View.GONE)
        mBinding.historyStrip.setVisibility(if (scheduling) View.VISIBLE else View.GONE)

        mBinding.dragHandle.setOnTouchListener(AudioItemTouchListener(itemData, holder))
        mBinding.closeBtn.setOnClickListener { song?.let { rowListener?.removeSong(position, it) } }
        // Dragging needs at least two items, so a single row hides the handle.
        mBinding.dragHandle.setVisibility(if ((itemData?.itemCount() ?: 0) > 1) View.VISIBLE else View.GONE)
        // Removal is offered only in edit mode with more than one item, so this button never
        // empties the list.
        mBinding.closeBtn.setVisibility(if (itemData != null && itemData.isEditMode()
                && itemData.itemCount() > 1
            ) View.VISIBLE else View.GONE
        )

        song?.let { song ->
            val hasEffect = (itemData == null || !itemData.isEditMode()) && (song.fadeIn > 0 || song.fadeOut > 0 || song.overlap > 0)
            mBinding.effectsBtn.setImageResource(if (hasEffect) R.drawable.ic_effects_on else R.drawable.ic_item_setting)
        }
    }

    override fun bindActions(effectsListener: EffectsListener?, holder: AudioItemAdapter.ItemViewHolder) {
        mBinding.effectsBtn.setVisibility(View.VISIBLE)
        mBinding.effectsBtn.setOnClickListener(EffectsClickListener(0, this, effectsListener))
        mBinding.done.setOnClickListener(OkClickListener(0, this, effectsListener))
    }

    override fun bindPlayingState(song: Song, onItemListener: ItemListener) {
        val currentSong = MultiTrackPlayer.songAtCursor
        // Rows are matched by instanceId, and with no song at the cursor no row is highlighted.
        val isPlaying = currentSong != null && song.instanceId == currentSong.instanceId

        mBinding.playAnim.setVisibility(if (isPlaying) View.VISIBLE else View.GONE)
        if (isPlaying) {
            mBinding.root.setBackgroundResource(R.drawable.bg_playing_item)
            val isRealPlaying = MultiTrackPlayer.isPlaying
            mBinding.playBtn.setImageResource(if (isRealPlaying) R.drawable.ic_item_pause else R.drawable.ic_item_play)
        } else {
            mBinding.root.background = null
            mBinding.playBtn.setImageResource(R.drawable.ic_item_play)
        }
        // The loading spinner is hidden in both branches.
        mBinding.loadingProgress.setVisibility(View.GONE)
    }

    override fun bindSongInfo(song: Song, onItemListener: ItemListener) {
        mBinding.brushCanvas.setVisibility(View.GONE)
        g_2.h(mBinding.coverArt, song)
        mBinding.songDuration.text = DurationFormatter.format(song.totalDuration)
        // Scales the file size by totalDuration over duration, for example 30000 / 60000 ×
        // 4,000,000 bytes gives 2,000,000.
        val estimatedSize = (song.totalDuration.toFloat() / song.duration * song.size).toLong()
        mBinding.songSize.text = AudioFileCheck.formatSize(estimatedSize)
        // Done is enabled and fully opaque only when duration exceeds 100. Otherwise it is dimmed
        // to 0.4.
        mBinding.done.setEnabled(song.duration > 100)
        mBinding.done.setAlpha(if (song.duration > 100) 1.0f else 0.4f)
    }
}
