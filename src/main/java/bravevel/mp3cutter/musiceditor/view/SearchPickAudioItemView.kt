/*
 * Binds a Song into a BaseAudioItemView row for picking a search result: it only hides the more
 * button, then passes the cover view and the song to g_2.h.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.internal.g_2
import dev.android.player.framework.data.model.Song

class SearchPickAudioItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseAudioItemView(context, attrs) {
    override fun bind(song: Song, onItemListener: BaseAudioItemView.ItemListener) {
        mBinding.ivMore.visibility = GONE
        g_2.h(mBinding.ivCover, song)
    }
}
