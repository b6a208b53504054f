/*
 * Renders a search-pick row for the ring device list: it hides mBinding.k and passes mBinding.b
 * and the song to g_2.h.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.internal.g_2
import dev.android.player.framework.data.model.Song

class SearchPickRingDeviceAudioItemView : BaseAudioItemView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The listener is never read, so no selection state is drawn.
     */
    override fun updateView(song: Song, listener: BaseAudioItemView.ItemListener) {
        mBinding.k.visibility = View.GONE
        g_2.h(mBinding.b, song)
    }
}
