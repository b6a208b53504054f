/*
 * Stores fade-in, fade-out and overlap on a song, switches the row's effects icon, then notifies
 * the optional listener.
 */
package bravevel.mp3cutter.musiceditor.view

import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.Song

class EffectsUpdater(private val view: MergeAudioItemView, private val listener: BaseAudioItemView.EffectsListener?) : (Song, Float, Float, Float) -> Unit {
    override operator fun invoke(song: Song, fadeIn: Float, fadeOut: Float, overlap: Float) {
        song.fadeIn = fadeIn
        song.fadeOut = fadeOut
        song.overlap = overlap

        // Any positive value lights the icon, for example fadeOut 1.5 with the other two at 0.
        val hasEffect = fadeIn > 0 || fadeOut > 0 || overlap > 0
        view.mBinding.effectsBtn.setImageResource(if (hasEffect) R.drawable.ic_effects_on else R.drawable.ic_item_setting)

        listener?.onEffectsChanged(song, fadeIn, fadeOut, overlap)
    }
}
