/*
 * Draws a horizontal slider whose progress runs from 0 to 200, with 100 fixed at the center, and
 * turns touches into progress. onDraw maps progress to a thumb position. It fills the track from
 * the center to the thumb in one color below 100 and another above, then draws a center tick and
 * the thumb. Touch down and move map the x position back to progress, clamp it, notify the
 * listener and redraw; up or cancel ends tracking. Drawing and touch share the same center-based
 * mapping, so changing one requires changing the other.
 */
package dev.audio.timeruler.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import bravevel.mp3cutter.musiceditor.R

/**
 * 0-100
 * 100-200
 */
class VolumeSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Reused for the track, the filled segment and the tick; each shape sets it just before
     * drawing.
     */
    private val trackRect = RectF()
    private val trackColor = ContextCompat.getColor(context, R.color.white_alpha_15)
    private val leftColor = ContextCompat.getColor(context, R.color.color_66fec62b)
    private val rightColor = ContextCompat.getColor(context, R.color.color_ee294d)
    private val tickColor = ContextCompat.getColor(context, R.color.white_alpha_15)
    private var thumbColor = ContextCompat.getColor(context, R.color.white)

    private val maxProgress = 200
    private var progress = 100

    /**
     * Also insets both track ends so the thumb circle at 0 or 200 stays inside the view; a new
     * value is used from the next draw.
     */
    private var thumbRadius = dpToPx(5.5f)
    private val strokeWidth = dpToPx(2f)
    private val trackHeight = dpToPx(3f)
    private val tickHeight = dpToPx(9f)
    private val cornerRadius = dpToPx(3f)

    private var thumbX = 0f

    init {
        paint.strokeCap = android.graphics.Paint.Cap.ROUND
    }

    private fun dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        val centerX = width / 2f

        paint.color = trackColor
        paint.style = Paint.Style.FILL
        trackRect.set(
            thumbRadius, centerY - trackHeight / 2, width - thumbRadius, centerY + trackHeight / 2
        )
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint)

        // With a width of 400 and a thumbRadius of 15, progress 50 lands at 200 - 185 * 50 / 100 =
        // 107.5, and progress 200 lands at 385.
        thumbX = if (progress <= 100) {
            centerX - (centerX - thumbRadius) * (100 - progress) / 100f
        } else {
            centerX + (width - thumbRadius - centerX) * (progress - 100) / 100f
        }
        if (progress <= 100) {
            paint.color = leftColor
            trackRect.set(
                thumbX, centerY - trackHeight / 2, centerX, centerY + trackHeight / 2
            )
            canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint)
        } else {
            paint.color = rightColor
            trackRect.set(
                centerX, centerY - trackHeight / 2, thumbX, centerY + trackHeight / 2
            )
            canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint)
        }

        paint.color = tickColor
        paint.strokeWidth = strokeWidth
        trackRect.set(
            centerX - dpToPx(0.5f),
            centerY - tickHeight / 2,
            centerX + dpToPx(0.5f),
            centerY + tickHeight / 2
        )
        canvas.drawRoundRect(
            trackRect, dpToPx(0.5f), dpToPx(0.5f), paint
        )

        paint.color = thumbColor
        paint.style = Paint.Style.FILL
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps scrolling parents from taking over the drag while the thumb is moving.
                parent.requestDisallowInterceptTouchEvent(true)
                val x = event.x
                // Inverse of the onDraw mapping, truncated to an integer; with the numbers above,
                // x = 107.5 gives 100 - 92.5 / 185 * 100 = 50, and any x left of the radius clamps
                // to 0.
                progress = if (x <= width / 2f) {
                    (100 - (width / 2f - x.coerceIn(thumbRadius, width / 2f)) / (width / 2f - thumbRadius) * 100).toInt()
                } else {
                    (100 + (x.coerceIn(
                        width / 2f, width - thumbRadius
                    ) - width / 2f) / (width - thumbRadius - width / 2f) * 100).toInt()
                }
                progress = progress.coerceIn(0, maxProgress)
                listener?.onProgressChanged(progress)
                invalidate()
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                // Reported on release or cancel so the listener can act once the drag ends.
                listener?.onTrackingStop()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    fun setProgress(progress: Int) {
        // Out-of-range values are clamped, so 250 becomes 200, and no listener is notified.
        this.progress = progress.coerceIn(0, maxProgress)
        invalidate()
    }

    fun getProgress(): Int = progress

    fun setThumbRadius(radius: Float) {
        this.thumbRadius = radius
    }

    fun setThumbColor(color: Int) {
        this.thumbColor = color
        invalidate()
    }

    interface OnProgressChangeListener {
        fun onTrackingStop()
        fun onProgressChanged(progress: Int)
    }

    private var listener: OnProgressChangeListener? = null
    fun setOnProgressChangeListener(listener: OnProgressChangeListener) {
        this.listener = listener
    }
}
