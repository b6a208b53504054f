/*
 * Centres an image span's drawable on the middle of the text, both in the line metrics it reports
 * and in where it draws.
 */
package ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** An image span that centres its drawable on the text line. */
class VerticalImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val font = paint.fontMetricsInt
            // Example: ascent -20 and descent 6 give centreY -7, so a 20 px high drawable spans
            // -17 to 3.
            val centerY = font.ascent + (font.descent - font.ascent) / 2
            fm.ascent = centerY - bounds.height() / 2
            fm.top = fm.ascent
            fm.descent = centerY + bounds.height() / 2
            fm.bottom = fm.descent
        }
        // The width the span takes in the line is the drawable's right bound.
        return bounds.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.save()
        // Shifts the origin so the drawable's height sits midway between top and bottom; save and
        // restore keep the shift off later drawing.
        canvas.translate(x, (top + (bottom - top - drawable.bounds.bottom) / 2).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
