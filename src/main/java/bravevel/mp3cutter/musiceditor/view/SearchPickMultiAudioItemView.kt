/*
 * Draws a song row in a multi-pick search list, either with its selection number or as an
 * unselected toggle, and pulses mBinding.v whenever that number changes. updateView asks a
 * SelectionItemListener for the song's current number and compares it with the last number cached
 * in song.selectedNumber under the search-pick-multi source key. Only when the two differ does it
 * cancel any running pulse, build a new one and write the new number back to the cache.
 * selectionAnimator holds the running pulse so that a later change, or detaching from the window,
 * can cancel it. bind also routes clicks on mBinding.c to play for the bound item.
 */
package bravevel.mp3cutter.musiceditor.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import anim.SelectionAnimatorListener
import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.internal.g_2
import dev.android.player.framework.data.model.Song
import extensions.setClickListener
import strings.StringDecoder

class SearchPickMultiAudioItemView : BaseAudioItemView {
    /**
     * The running pulse, or null; kept so the next number change and onDetachedFromWindow can
     * cancel it before it ends.
     */
    @JvmField
    var selectionAnimator: AnimatorSet? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun bind(item: Song, position: Int, listener: BaseAudioItemView.ItemListener) {
        super.bind(item, position, listener)
        // Set after super.bind with a lambda that captures this item, so a recycled row plays the
        // song it is bound to now.
        mBinding.c.setClickListener {
            play(item)
        }
    }

    override fun setData(
        song: Song,
        position: Int,
        listener: BaseAudioItemView.ItemListener?
    ) {
        super.setData(song, position, listener)
        // Runs after the base setData, so any background the base sets on mBinding.h is removed
        // for this row.
        mBinding.h.background = null
    }

    override fun updateView(song: Song, listener: BaseAudioItemView.ItemListener) {
        g_2.h(mBinding.b, song)

        // Selection state is drawn only for listeners that support numbering; for any other
        // listener only g_2.h runs.
        if (listener is BaseAudioItemView.SelectionItemListener) {
            val selectedNumber = listener.getSelectedNumber(song)
            val source = BaseAudioItemView.Source.SOURCE_SEARCH_PICK_MULTI
            // The cache holds the number last shown for this song, so a rebind with an unchanged
            // number does not replay the pulse.
            val oldNumber = song.selectedNumber[source.toString()]
            if (oldNumber != selectedNumber) {
                // Stops any unfinished pulse and resets the scale to 1, so the new pulse starts
                // from full size and not from a mid-animation value.
                selectionAnimator?.cancel()
                selectionAnimator = null
                mBinding.v.scaleX = 1f
                mBinding.v.scaleY = 1f

                // A missing entry counts as 0; inside this block this is oldNumber ?: 0.
                val number = song.selectedNumber[source.toString()] ?: 0
                val animatorSet = AnimatorSet()
                // Pulse the number badge: shrink when the number is cleared or drops, grow when it rises
                val getPlayAnim: () -> Unit = getPlayAnim@{
                    // Deselected, e.g. cached 3 and now null: the scale dips to 0.8 over 150 ms,
                    // then returns to 1 over 200 ms with overshoot.
                    if (
                        (selectedNumber == null) && number != 0
                    ) {
                        val scaleXDown = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 1f, 0.8f)
                        scaleXDown.duration = 150
                        val scaleYDown = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 1f, 0.8f)
                        scaleYDown.duration = 150
                        val scaleXUp = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 0.8f, 1f)
                        scaleXUp.duration = 200
                        scaleXUp.interpolator = OvershootInterpolator(2f)
                        val scaleYUp = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 0.8f, 1f)
                        scaleYUp.duration = 200
                        scaleYUp.interpolator = OvershootInterpolator(2f)
                        val pressSet = AnimatorSet()
                        pressSet.playTogether(scaleXDown, scaleYDown)
                        val releaseSet = AnimatorSet()
                        releaseSet.playTogether(scaleXUp, scaleYUp)
                        animatorSet.playSequentially(pressSet, releaseSet)
                        return@getPlayAnim
                    }

                    // Newly numbered (cached 0) or moved up, e.g. null to 1 or 2 to 4: the scale
                    // grows to 1.2, then settles back to 1.
                    if ((selectedNumber != null) && (
                                (number == 0) || (selectedNumber > number)
                                )) {
                        val scaleXDown = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 1f, 1.2f)
                        scaleXDown.duration = 150
                        val scaleYDown = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 1f, 1.2f)
                        scaleYDown.duration = 150
                        val scaleXUp = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 1.2f, 1f)
                        scaleXUp.duration = 200
                        scaleXUp.interpolator = OvershootInterpolator(2f)
                        val scaleYUp = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 1.2f, 1f)
                        scaleYUp.duration = 200
                        scaleYUp.interpolator = OvershootInterpolator(2f)
                        val pressSet = AnimatorSet()
                        pressSet.playTogether(scaleXDown, scaleYDown)
                        val releaseSet = AnimatorSet()
                        releaseSet.playTogether(scaleXUp, scaleYUp)
                        animatorSet.playSequentially(pressSet, releaseSet)
                        return@getPlayAnim
                    }

                    // Moved down, e.g. 3 to 2: the same 0.8 dip as the deselect case.
                    if ((selectedNumber != null) && (number != 0) && (
                                selectedNumber < number
                                )) {
                        val scaleXDown = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 1f, 0.8f)
                        scaleXDown.duration = 150
                        val scaleYDown = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 1f, 0.8f)
                        scaleYDown.duration = 150
                        val scaleXUp = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 0.8f, 1f)
                        scaleXUp.duration = 200
                        scaleXUp.interpolator = OvershootInterpolator(2f)
                        val scaleYUp = ObjectAnimator.ofFloat(mBinding.v, StringDecoder.decode("", ""), 0.8f, 1f)
                        scaleYUp.duration = 200
                        scaleYUp.interpolator = OvershootInterpolator(2f)
                        val pressSet = AnimatorSet()
                        pressSet.playTogether(scaleXDown, scaleYDown)
                        val releaseSet = AnimatorSet()
                        releaseSet.playTogether(scaleXUp, scaleYUp)
                        animatorSet.playSequentially(pressSet, releaseSet)
                        return@getPlayAnim
                    }
                }
                // Fills animatorSet with at most one sequence; if no case matches, e.g. null
                // against a cached 0, the set stays empty.
                getPlayAnim.invoke()
                animatorSet.addListener(SelectionAnimatorListener(this))
                animatorSet.start()
                selectionAnimator = animatorSet
                // Stores null as 0, so the next updateView compares against the number now drawn.
                song.selectedNumber[source.toString()] = selectedNumber ?: 0
            }

            // Selected: the number goes into mBinding.v, mBinding.c is shown, and mBinding.k and
            // mBinding.g are hidden.
            if (selectedNumber != null) {
                mBinding.k.visibility = View.GONE
                mBinding.c.visibility = View.VISIBLE
                mBinding.v.visibility = View.VISIBLE
                mBinding.v.text = selectedNumber.toString()
                mBinding.g.visibility = View.GONE
            } else {
                mBinding.k.visibility = View.VISIBLE
                mBinding.k.setImageResource(R.drawable.song_muti_selected_bg_selector)
                mBinding.k.isSelected = false
                val maxCount = listener.getMaxCount()
                // Once the selected count reaches the listener's maximum, e.g. 10 of 10, the
                // unselected toggle is disabled and dimmed to 40% alpha; at 9 of 10 it stays
                // enabled at full alpha.
                val maxCountReached = listener.getSelectedCount() >= maxCount
                mBinding.k.isEnabled = !maxCountReached
                mBinding.k.alpha = if (maxCountReached) 0.4f else 1f

                mBinding.c.visibility = View.GONE
                mBinding.v.visibility = View.GONE
                mBinding.g.visibility = View.GONE
            }
        }
    }

    /**
     * Cancels a pulse still running when the row leaves the window and clears the field, so the
     * next change starts fresh.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        selectionAnimator?.cancel()
        selectionAnimator = null
    }
}
