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

    /** A piece of the song kept besides the range ([app.ui.ClickHandler] adds one at the play cursor). */
    class Piece(val owner: PieceModel?, var selected: Boolean, index: Int, type: Int) {
        var startTime = 0L
        var endTime = 0L

        fun updateStart(ms: Long) {
            startTime = ms
        }

        fun updateEnd(ms: Long) {
            endTime = maxOf(ms, startTime)
        }

        fun maxEnd() = owner?.duration ?: 0L
    }

    /** The pieces added to the song and the play cursor they are added at. */
    inner class PieceModel {
        var pieces: MutableList<Piece?>? = null
        val view: View get() = this@AudioCutEditorView
        val duration get() = durationMs

        fun currentTime() = cursorMs

        fun positionOf(ms: Long) = xOf(ms)

        fun beforeAddPiece() {
            if (pieces == null) pieces = ArrayList()
        }

        /** The range and the added pieces. */
        fun allPieces(): List<Piece?> =
            listOf(Piece(this, false, -1, 0).apply { startTime = startMs; endTime = endMs }) + pieces.orEmpty()
    }

    val viewModel = PieceModel()

    val scrollOffset get() = scrollY
    val scrollTarget get() = scrollX

    /** The handles' knobs: the start's at the top, the end's at the bottom (in the parent's coordinates). */
    val startHandlerYCenter get() = top + KNOB
    val endHandlerYCenter get() = bottom - KNOB

    /** Told the range after each change. */
    var rangeListener: ((Long, Long) -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dragging = 0

    fun setWave(wave: IntArray, durationMs: Long) {
        this.wave = wave
        this.durationMs = durationMs
        viewModel.pieces = null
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
            val kept = ms in startMs until endMs || viewModel.pieces.orEmpty().any { it != null && ms in it.startTime until it.endTime }
            paint.color = if (kept) Color.parseColor("#FEC62B") else Color.GRAY
            val half = middle * value.coerceIn(1, 25) / 25f
            canvas.drawRect(i * barWidth, middle - half, (i + 1) * barWidth - 1, middle + half, paint)
        }
        paint.color = Color.WHITE
        for (ms in longArrayOf(startMs, endMs)) canvas.drawRect(xOf(ms) - 2, 0f, xOf(ms) + 2, height.toFloat(), paint)
        canvas.drawCircle(xOf(startMs), KNOB, KNOB, paint)
        canvas.drawCircle(xOf(endMs), height - KNOB, KNOB, paint)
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

    private companion object {
        const val KNOB = 12f
    }
}
