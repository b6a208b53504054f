/*
 * A concrete progress view whose init inflates its own layout into mBinding and then calls
 * setupSeekBar. That order is required, because setupSeekBar and the abstract getters read
 * mBinding. onMeasure keeps the current-time label wide enough for the measured decoded text, so
 * the label does not shrink as the digits change.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import android.widget.TextView
import databinding.ViewBottomProgressBinding
import strings.StringDecoder

class BottomProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseProgressView<ViewBottomProgressBinding>(context, attrs) {

    init {
        mBinding = ViewBottomProgressBinding.inflate(LayoutInflater.from(context), this, true)
        setupSeekBar(mBinding.progress)

    }

    override fun getCurrentTimeTextView(): TextView {
        return mBinding.currentTime
    }

    override fun getDurationTimeTextView(): TextView {
        return mBinding.durationTime
    }

    override fun getProgressBar(): SeekBar {
        return mBinding.progress
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The width is measured with the label's own paint, so it follows the label's font and
        // size.
        val maxPaint = mBinding.currentTime.paint.measureText(StringDecoder.decode("", ""))
        // Only raises the minimum when the text would not fit. The new minWidth takes effect on a
        // later layout pass.
        if (maxPaint > mBinding.currentTime.width) {
            mBinding.currentTime.minWidth = maxPaint.toInt()
        }
    }
}
