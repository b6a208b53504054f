package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.internal.g_2
import dev.android.player.framework.data.model.Song

class RingtoneOutputsAudioItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseAudioItemView(context, attrs) {
    override fun bind(song: Song, onItemListener: BaseAudioItemView.ItemListener) {
        mBinding.ivMore.visibility = GONE
        mBinding.extraAction.visibility = GONE
        // The ringtone pages pick a song through the row's apply action
        if (onItemListener.showApplyButton()) {
            mBinding.extraAction.visibility = VISIBLE
            mBinding.extraAction.setOnClickListener { onItemListener.onApplyClick(position, song) }
        }
        mBinding.extraInfo.visibility = GONE
        val canMultiSelect = onItemListener is BaseAudioItemView.OnItemSelectionListener && onItemListener.isMultiSelect()
        mBinding.tvTitle.text = song.title
        val isSelected = song.path == (onItemListener as? BaseAudioItemView.OnItemSelectionListener)?.selectedPath()
        val isPending = song.path == (onItemListener as? BaseAudioItemView.OnItemSelectionListener)?.pendingPath()
        mBinding.selectedIndicator.visibility = if (isSelected) VISIBLE else GONE
        mBinding.pendingIndicator.visibility = if (canMultiSelect && isPending && !isSelected) VISIBLE else GONE
        // Bind the song to the cover view
        g_2.h(mBinding.ivCover, song)
    }
}
