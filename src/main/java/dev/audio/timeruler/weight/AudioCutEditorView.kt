package dev.audio.timeruler.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import gate.AccessGate
import kotlin.math.abs

/**
 * The single-song cut editor: the song's waveform as bars across the width, the range to keep between two handles
 * that a drag moves ([EditorComponent]) and the play cursor ([SecondaryEditorComponent]).
 */
class AudioCutEditorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** The range to keep, in ms of the song. */
    interface EditorComponent {
        val startMs: Long
        val endMs: Long
        fun setRange(startMs: Long, endMs: Long)
    }

    /** The play cursor, in ms of the song. */
    interface SecondaryEditorComponent {
        var cursorMs: Long
    }

    /** Bar heights 0..25 (the waveform's peaks ×25), one per tenth of a second. */
    var wave: IntArray? = null
        private set
    var durationMs = 0L
        private set
    var startMs = 0L
        private set
    var endMs = 0L
        private set
    var cursorMs = 0L
        set(value) {
            field = value
            invalidate()
        }

    /** The range, as the cut model holds it. */
    val editor: EditorComponent = object : EditorComponent {
        override val startMs get() = this@AudioCutEditorView.startMs
        override val endMs get() = this@AudioCutEditorView.endMs
        override fun setRange(startMs: Long, endMs: Long) = this@AudioCutEditorView.setRange(startMs, endMs)
    }

    /** The play cursor, as the cut model holds it. */
    val cursor: SecondaryEditorComponent = object : SecondaryEditorComponent {
        override var cursorMs
            get() = this@AudioCutEditorView.cursorMs
            set(value) {
                this@AudioCutEditorView.cursorMs = value
            }
    }

    /** Told the range after each change. */
    var rangeListener: ((Long, Long) -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dragging = 0

    fun setWave(wave: IntArray, durationMs: Long) {
        this.wave = wave
        this.durationMs = durationMs
        setRange(0, durationMs)
    }

    fun setRange(startMs: Long, endMs: Long) {
        this.startMs = startMs.coerceIn(0, durationMs)
        this.endMs = endMs.coerceIn(this.startMs, durationMs)
        rangeListener?.invoke(this.startMs, this.endMs)
        invalidate()
    }

    fun xOf(ms: Long): Float = if (durationMs <= 0) 0f else width * ms.toFloat() / durationMs

    fun msOf(x: Float): Long = if (width <= 0) 0L else (x / width * durationMs).toLong().coerceIn(0, durationMs)

    override fun onDraw(canvas: Canvas) {
        val bars = wave ?: return
        val barWidth = width.toFloat() / bars.size.coerceAtLeast(1)
        val middle = height / 2f
        bars.forEachIndexed { i, value ->
            val ms = durationMs * i / bars.size
            paint.color = if (ms in startMs until endMs) Color.parseColor("#FEC62B") else Color.GRAY
            val half = middle * value.coerceIn(1, 25) / 25f
            canvas.drawRect(i * barWidth, middle - half, (i + 1) * barWidth - 1, middle + half, paint)
        }
        paint.color = Color.WHITE
        for (ms in longArrayOf(startMs, endMs)) canvas.drawRect(xOf(ms) - 2, 0f, xOf(ms) + 2, height.toFloat(), paint)
        paint.color = Color.RED
        canvas.drawRect(xOf(cursorMs) - 1, 0f, xOf(cursorMs) + 1, height.toFloat(), paint)
    }

    /** A touch takes the nearer handle and drags it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (wave == null || AccessGate.isLocked()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN ->
                dragging = if (abs(event.x - xOf(startMs)) <= abs(event.x - xOf(endMs))) 1 else 2
            MotionEvent.ACTION_MOVE ->
                if (dragging == 1) setRange(minOf(msOf(event.x), endMs), endMs) else setRange(startMs, maxOf(msOf(event.x), startMs))
            else -> dragging = 0
        }
        return true
    }
}
