/*
 * Puts a song's cover art into an ImageView and reads dimension resources as sizes from a context,
 * a view or a fragment.
 */
package com.google.android.material.internal

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.Song

/** View helpers: song covers and dimension sizes. */
object g_2 {

    /** Shows the song's embedded cover art, or the default cover when it has none. */
    @JvmStatic
    fun h(view: ImageView, song: Song) {
        // The default cover goes in first, so it stays when the file has no picture, cannot be
        // read, or holds bytes that do not decode.
        view.setImageResource(R.drawable.ic_song_cover)
        val art = try {
            val retriever = MediaMetadataRetriever()
            // The inner finally releases the retriever even when setDataSource throws, and the
            // outer catch then turns that failure into null.
            try {
                retriever.setDataSource(song.path)
                retriever.embeddedPicture
            } finally {
                retriever.release()
            }
        } catch (e: Exception) {
            // A failed read counts the same as a file with no art: the elvis operator below
            // returns, and the default cover stays.
            null
        } ?: return
        // decodeByteArray gives null for data it cannot decode, and the default cover is then
        // kept.
        BitmapFactory.decodeByteArray(art, 0, art.size)?.let { view.setImageBitmap(it) }
    }

    /**
     * The option argument is not read, so the result is the same as calling h.
     */
    @JvmStatic
    fun i(view: ImageView, option: Any?, song: Song) {
        h(view, song)
    }

    /**
     * getDimensionPixelSize rounds to whole pixels, and any non-zero size becomes at least one
     * pixel.
     */
    @JvmStatic
    fun a(@DimenRes id: Int, context: Context): Int = context.resources.getDimensionPixelSize(id)

    @JvmStatic
    fun b(@DimenRes id: Int, view: View): Int = view.resources.getDimensionPixelSize(id)

    @JvmStatic
    fun c(fragment: Fragment, @DimenRes id: Int): Int = fragment.resources.getDimensionPixelSize(id)

    @JvmStatic
    fun e(fragment: Fragment, @DimenRes id: Int): Int = fragment.resources.getDimensionPixelSize(id)

    /**
     * Unlike the methods above, this returns the unrounded float size.
     */
    @JvmStatic
    fun d(@DimenRes id: Int, context: Context): Float = context.resources.getDimension(id)
}
