/*
 * A song row that shows the song's selection number and pulses that number whenever it changes.
 * updateSelectedState asks a SelectionItemListener for the current number and compares it with the
 * value cached in the song's selectedNumber map. When the two differ, it builds a shrink-or-grow
 * scale animation, caches the new value, and toggles the number, indicator and background views.
 * The running animation is kept so it can be cancelled when the next change arrives or when the
 * view is detached. bindItem gives the root, cover, action view and selection indicator their own
 * click handlers.
 */
package bravevel.mp3cutter.musiceditor.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.OvershootInterpolator
import dev.android.player.framework.data.model.Song
import listeners.ActionClickListener
import listeners.AnimationEndListener
import listeners.CoverClickListener
import listeners.ItemClickListener
import options.SongOptions
import strings.StringDecoder
import app.ui.util.ViewBoundsUtil

class SelectedAudioItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseAudioItemView(context, attrs) {

    /**
     * Holds the one running pulse. It is cancelled before being replaced and on detach.
     */
    private var selectAnimator: AnimatorSet? = null

    override fun updateSelectedState(song: Song, listener: BaseAudioItemView.ItemListener) {
        com.google.android.material.internal.g_2.h(mBinding.cover, song)
        // The first call above runs for every listener type. Everything below runs only for a
        // SelectionItemListener.
        if (listener !is BaseAudioItemView.SelectionItemListener) {
            return
        }

        // null means the song is not selected.
        val position = listener.selectedNumberOf(song)
        // The cached number is stored under the SOURCE_SELECTED key string. It is null if nothing
        // has been stored yet.
        val oldNumber = song.selectedNumber[BaseAudioItemView.Source.SOURCE_SELECTED.toString()]
        // Animation happens only when the number changes. The visibility block below runs on every
        // call.
        if (oldNumber != position) {
            selectAnimator?.cancel()
            selectAnimator = null
            // Resets the scale so a cancelled pulse cannot leave the text stuck at 0.8 or 1.2.
            mBinding.numberText.scaleX = 1f
            mBinding.numberText.scaleY = 1f
            // Despite its name, this holds the previous number, with 0 when none is stored.
            val scaleX =
                song.selectedNumber[BaseAudioItemView.Source.SOURCE_SELECTED.toString()] ?: 0
            val newAnimator = AnimatorSet()
            // Shrink when the number is removed or lowered, grow when it is new or raised
            if (position == null) {
                // Deselected: both properties shrink from 1 to 0.8 in 150 ms, then return to 1 in
                // 200 ms with overshoot, for 350 ms in total.
                val valueAnimator1 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 1f, 0.8f
                )
                valueAnimator1.duration = 150

                val valueAnimator2 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 1f, 0.8f
                )
                valueAnimator2.duration = 150

                val valueAnimator3 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 0.8f, 1f
                )
                valueAnimator3.duration = 200
                valueAnimator3.interpolator = OvershootInterpolator(2f)

                val valueAnimator4 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 0.8f, 1f
                )
                valueAnimator4.duration = 200
                valueAnimator4.interpolator = OvershootInterpolator(2f)

                val animator1 = AnimatorSet()
                animator1.playTogether(
                    valueAnimator1, valueAnimator2
                )
                val animator2 = AnimatorSet()
                animator2.playTogether(
                    valueAnimator3, valueAnimator4
                )
                newAnimator.playSequentially(animator1, animator2)
            } else if (scaleX == 0 || position > scaleX) {
                val valueAnimator1 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 1f, 1.2f
                )
                valueAnimator1.duration = 150

                val valueAnimator2 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 1f, 1.2f
                )
                valueAnimator2.duration = 150

                val valueAnimator3 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 1.2f, 1f
                )
                valueAnimator3.duration = 200
                valueAnimator3.interpolator = OvershootInterpolator(2f)

                val valueAnimator4 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 1.2f, 1f
                )
                valueAnimator4.duration = 200
                valueAnimator4.interpolator = OvershootInterpolator(2f)
                val animator1 = AnimatorSet()
                animator1.playTogether(
                    valueAnimator1, valueAnimator2
                )
                val animator2 = AnimatorSet()
                animator2.playTogether(
                    valueAnimator3, valueAnimator4
                )

                newAnimator.playSequentially(animator1, animator2)
            } else if (scaleX != 0 && position < scaleX) {
                val valueAnimator1 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 1f, 0.8f
                )
                valueAnimator1.duration = 150

                val valueAnimator2 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 1f, 0.8f
                )
                valueAnimator2.duration = 150

                val valueAnimator3 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 0.8f, 1f
                )
                valueAnimator3.duration = 200
                valueAnimator3.interpolator = OvershootInterpolator(2f)

                val valueAnimator4 = ObjectAnimator.ofFloat(
                    mBinding.numberText, StringDecoder.decode("", ""), 0.8f, 1f
                )
                valueAnimator4.duration = 200
                valueAnimator4.interpolator = OvershootInterpolator(2f)
                val animator1 = AnimatorSet()
                animator1.playTogether(
                    valueAnimator1, valueAnimator2
                )
                val animator2 = AnimatorSet()
                animator2.playTogether(
                    valueAnimator3, valueAnimator4
                )

                // The two phases run one after the other, and each phase animates both properties
                // together.
                newAnimator.playSequentially(animator1, animator2)
            }
            newAnimator.addListener(AnimationEndListener(this))
            newAnimator.start()
            selectAnimator = newAnimator
            // Caches the new number, with 0 for none, so the next call compares against it.
            song.selectedNumber[BaseAudioItemView.Source.SOURCE_SELECTED.toString()] =
                position ?: 0
        }
        // Selected: show the number and indicator, and hide the plain background, cover overlay
        // and play icon.
        if (position != null) {
            mBinding.selectBackground.visibility = GONE
            mBinding.numberText.visibility = VISIBLE
            mBinding.selectIndicator.visibility = VISIBLE
            mBinding.numberText.text = position.toString()
            mBinding.coverOverlay.visibility = GONE
            mBinding.playIcon.visibility = GONE
        } else {
            mBinding.selectBackground.visibility = VISIBLE
            // Unselected: the background comes from the theme's selectableItemBackgroundBorderless
            // attribute, resolved through the view's own context theme.
            val value = TypedValue()
            mBinding.selectBackground.context.theme
                .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
            mBinding.selectBackground.setBackgroundResource(value.resourceId)
            mBinding.numberText.visibility = GONE
            mBinding.selectIndicator.visibility = GONE
        }
    }

    override fun setData(song: Song, position: Int, listener: BaseAudioItemView.ItemListener?) {
        super.setData(song, position, listener)
        // Clears the item background after the superclass has set up the row.
        mBinding.itemBackground.background = null
        com.google.android.material.internal.g_2.i(
            mBinding.cover,
            SongOptions.songOptionPlayCustom.value,
            song
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the pulse once the row leaves the window and drops the reference.
        selectAnimator?.cancel()
        selectAnimator = null
    }

    override fun bindItem(song: Song, position: Int, listener: BaseAudioItemView.ItemListener) {
        // Each clickable part gets its own handler, built with the same song, position and
        // listener.
        mBinding.itemRoot.setOnClickListener(
            ItemClickListener(
                song,
                position,
                listener
            )
        )
        mBinding.cover.setOnClickListener(
            CoverClickListener(
                song,
                position,
                listener
            )
        )
        mBinding.actionView.setOnClickListener(
            ActionClickListener(
                song,
                position,
                listener
            )
        )
        // The selection indicator is wired through ViewBoundsUtil.setClickAction, not
        // setOnClickListener.
        ViewBoundsUtil.setClickAction(
            mBinding.selectIndicator,
            SelectIndicatorClickAction(song, position, listener)
        )
    }

    companion object {
        private const val DEFAULT_FLAGS = 0
    }
}
