/*
 * Draws a ring centered in the view that widens from nothing to half the shorter side while it
 * fades, once a second, repeating. A second animator scales the whole view, ring included. Neither
 * animator is started here, so the owner has to start each one.
 */
package om.google.android.player.rate

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The ripple behind the fifth star of the rate dialog's guide animation: a ring that grows and fades. */
class StarRippleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density * 2
        color = 0xFFEEA045.toInt()
    }
    private var fraction = 0f

    /** Grows the ring. */
    val rippleAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            fraction = it.animatedValue as Float
            invalidate()
        }
    }

    /** Pulses the star under the ring. */
    val starAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 1.2f, 1f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            val scale = it.animatedValue as Float
            scaleX = scale
            scaleY = scale
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Fades as it grows: at fraction 0.5 the alpha is 127, and at 1 it reaches 0.
        paint.alpha = ((1f - fraction) * 255).toInt()
        // For example, a 100 by 80 px view at fraction 0.5 gives a radius of 20.
        val radius = minOf(width, height) / 2f * fraction
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
