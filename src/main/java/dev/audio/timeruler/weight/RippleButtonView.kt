/*
 * Builds a text button from an inflated layout and, on press, draws a rounded outline around the
 * text that grows outward while fading. A touch-down takes the outline's center and starting radii
 * from the text view and restarts a main-thread runnable. Each tick of the runnable enlarges the
 * radii, lowers the paint's alpha and requests a redraw. dispatchDraw paints the outline over the
 * children using the shared radii, center and paint. Styled attributes set the stroke width,
 * corner radius, background, text color, padding, animation length and text.
 */
package dev.audio.timeruler.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.billingclient.api.dp
import bravevel.mp3cutter.musiceditor.R

class RippleButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val textView: TextView
    private val paint: Paint
    private var maxRadiusX = 0f
    private var maxRadiusY = 0f
    private var radiusX = 0f
    private var radiusY = 0f
    /**
     * Negative until the first press; while either center coordinate is below zero, the runnable
     * hides the outline and stops.
     */
    private var centerX = -1f
    private var centerY = -1f
    private var actionListener: (() -> Unit)? = null
    private var strokeWidth = 10f
    private var cornerRadius = 46.dp
    private var duration = 800L
    private val handler = Handler(Looper.getMainLooper())

    init {
        LayoutInflater.from(context).inflate(R.layout.custom_action_rapple_view, this, true)
        textView = findViewById(R.id.tv)
        paint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 10f
            // Starts invisible, so nothing shows before the first press.
            alpha = 0
        }

        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomActionRippleView, 0, 0)

        try {
            strokeWidth = array.getDimensionPixelSize(3, 10).toFloat()
            cornerRadius = array.getDimensionPixelSize(2, cornerRadius)
            textView.apply {
                setBackgroundResource(
                    array.getResourceId(
                        4, R.drawable.rect_14ffffff_corner_46
                    )
                )
                array.getColorStateList(5)?.let { setTextColor(it) }
            }
            val padding: Int = array.getDimensionPixelSize(1, 4.dp)
            findViewById<ConstraintLayout>(R.id.container).apply {
                setPadding(padding, padding, padding, padding)
            }
            // Index 0 is read as a string and parsed; a non-numeric value throws, the catch prints
            // it, and the text at index 6 is then never applied.
            duration = array.getString(0)?.toLong() ?: 800L
            textView.text = array.getString(6) ?: ""
            array.getColorStateList(5)?.let { textView.setTextColor(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Sits outside the try, so the typed array is released even when reading an attribute
        // fails.
        array.recycle()

        paint.strokeWidth = strokeWidth
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        val rectF = RectF(
            centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY + radiusY
        )
        // Nothing is drawn while alpha is exactly 255, the value a press sets before the
        // runnable's first tick lowers it.
        if (paint.alpha != 255) {
            canvas.drawRoundRect(
                rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), paint
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isEnabled && event.action == MotionEvent.ACTION_DOWN) {
            // The outline grows until its horizontal radius reaches half the measured text width
            // plus 6dp; the vertical target is half the view's height.
            maxRadiusX = textView.measuredWidth.toFloat() / 2 + 6.dp
            maxRadiusY = height.toFloat() / 2

            centerX = (textView.x + textView.width / 2)
            centerY = (textView.y + textView.height / 2)
            radiusX = textView.width / 2f + strokeWidth / 2
            radiusY = textView.height / 2f + strokeWidth / 2
            paint.alpha = 255
            // Removing first keeps a single runnable in flight when presses come quickly.
            handler.removeCallbacks(rippleRunnable)
            handler.post(rippleRunnable)
            // The listener fires on touch-down, not on release.
            actionListener?.invoke()
        }
        return super.onTouchEvent(event)
    }

    // Grows the ripple outline every millisecond while fading it out.
    private val rippleRunnable: Runnable = object : Runnable {
        override fun run() {
            if (radiusX < maxRadiusX && centerX >= 0 && centerY >= 0) {
                // Each tick adds maxRadius/duration, so with a duration of 800 and a maxRadiusX of
                // 120 the radius grows by 0.15 per millisecond tick.
                radiusX += maxRadiusX / (duration / 1L)
                radiusY += maxRadiusY / (duration / 1L)
                // Alpha tracks the remaining gap; a radius of 108 against 120 gives 255 * 0.1,
                // truncated to 25.
                paint.alpha = (255 * (1 - radiusX / maxRadiusX)).toInt()
                // Returning without a redraw or a repost ends the loop once the outline has fully
                // faded.
                if (paint.alpha == 0) return
                invalidate()
                handler.postDelayed(this, 1)
            } else {
                paint.alpha = 0
                invalidate()
            }
        }
    }

    fun setActionListener(middleAction: () -> Unit) {
        actionListener = middleAction
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        textView.isEnabled = enabled

        // Dims the whole view to 40% opacity while disabled.
        alpha = if (enabled) 1.0f else 0.4f
    }

    fun setText(text: String) {
        textView.text = text
    }

}
