/*
 * Paint extensions measuring text height from font metrics and deriving a baseline offset.
 */
package app.util

import android.graphics.Paint

fun Paint.textHeight(): Float {
    with(this.fontMetrics) {
        return bottom - top
    }
}

fun Paint.textBaseline(): Float {
    return this.textHeight() / 2 + this.fontMetrics.descent
}
