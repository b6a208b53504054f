/*
 * Draws a ring output search row, using the same source and target matching as
 * SearchRingDeviceAudioItemView and reusing its RingItemListener. It hides mBinding.k, mBinding.p
 * and mBinding.v, then compares the song's path with the listener's paths, or with resolved URIs
 * when those paths are null. mBinding.w marks a source match, and mBinding.u marks an exclusive
 * target match that is not also the source.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.google.android.material.internal.g_2
import dev.android.player.framework.data.model.Song
import app.contacts.MediaUriResolver

class SearchRingOutputAudioItemView : BaseAudioItemView {

    @JvmField
    var sourceUri: Uri? = null
    @JvmField
    var targetUri: Uri? = null
    @JvmField
    var exclusive: Boolean = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun updateView(song: Song, listener: ItemListener) {
        mBinding.k.visibility = View.GONE
        mBinding.p.visibility = View.GONE
        mBinding.v.visibility = View.GONE
        g_2.h(mBinding.b, song)
        // Any other listener type leaves both URIs null and exclusive false, so neither marker is
        // shown.
        val ringListener = (listener as? SearchRingDeviceAudioItemView.RingItemListener)
        sourceUri = ringListener?.getSourceUri()
        targetUri = ringListener?.getTargetUri()
        exclusive = ringListener?.isExclusive() ?: false
        val path = song.path
        // A null source path falls back to resolving the URI; a URI that resolves to null counts
        // as no match.
        val isSourceMatched = ringListener?.getSourcePath()?.let {
            path == it
        } ?: sourceUri?.let {
            val resolved = MediaUriResolver.resolveUriToPath(context, it)
            resolved != null && path == resolved
        } ?: false
        val isTargetMatched = ringListener?.getTargetPath()?.let {
            path == it
        } ?: targetUri?.let {
            val resolved = MediaUriResolver.resolveUriToPath(context, it)
            resolved != null && path == resolved
        } ?: false

        mBinding.w.visibility = if (isSourceMatched) View.VISIBLE else View.GONE
        // If the song matches both source and target, e.g. the same path, only mBinding.w is
        // visible.
        mBinding.u.visibility =
            if (exclusive && isTargetMatched && !isSourceMatched) View.VISIBLE else View.GONE
    }

}
