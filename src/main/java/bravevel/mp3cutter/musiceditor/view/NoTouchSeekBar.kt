/*
 * A seek bar that only shows progress: it takes no touch input, and on right-to-left devices it is
 * turned 180 degrees so it fills from the right.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar
import utils.DeviceUtils

class  NoTouchSeekBar @JvmOverloads constructor(context: Context,
                       attrs: AttributeSet? = null,
                       defStyleAttr: Int = 0):
    AppCompatSeekBar(context, attrs, defStyleAttr){

    init {
        if (DeviceUtils.isRtl(context)){
            rotation = 180f
        }
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false means the bar never consumes a touch, so the user cannot drag the thumb.
        return false
    }

}
