/*
 * Draws each track of the multi-track editor as one row under the inherited ruler, and turns
 * touches into selection and trimming. setTracks rebuilds audioFragments from the track list and
 * keeps the selected track by its id; the layoutIndex order fixes each piece's row through rowTop.
 * A touch that starts near an edge of the selected piece becomes an edge drag: moveEdge rewrites
 * the piece's trackData on each move, and endEdgeDrag reports the result once. A short tap
 * re-selects instead. Pieces sit in ms from startValue, with startTimestamp taken from offsetUs.
 */
package dev.audio.timeruler.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.android.billingclient.api.m0_2
import com.norletix.audioedit.AudioWaveData
import dev.audio.timeruler.multitracks.AudioTrackData
import kotlin.math.abs

/**
 * The multi-track editor's timeline: under the ruler of [MultiBaseBraveVelView], one row per track with its piece
 * drawn as wave bars. A tap selects the piece under it; dragging an edge of the selected piece sets its range
 * ([trimListener]); [deleteButtonListener] and [splitButtonListener] learn on each draw (through
 * [SelectionStateNotifier]) whether delete and split apply.
 */
class MultiTrackBraveVelView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    MultiBaseBraveVelView(context, attributeSet) {

    /**
     * Rows in draw order; a piece's index here is the row rowTop draws it in, so the list must
     * keep the sorted order set in setTracks.
     */
    public override val audioFragments: MutableList<TimelineFragment> = ArrayList()

    var deleteButtonListener: ((Boolean) -> Unit)? = null
    var splitButtonListener: ((Boolean) -> Unit)? = null
    /** Told whether another track may be added (the editor holds at most [maxTracks]). */
    var addAvailabilityListener: ((Boolean) -> Unit)? = null
    /**
     * Upper bound used by notifyAudioAddAvailability; with the default 5, four rows report true
     * and five report false.
     */
    var maxTracks = 5
    var waveLoading = false

    /**
     * Row size and the space between rows, both sized through m0_2.g; each row takes trackHeight +
     * trackGap.
     */
    private val trackHeight = m0_2.g(56f)
    private val trackGap = m0_2.g(8f)
    private val piecePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33FFFFFF") }
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FEC62B"); style = Paint.Style.STROKE; strokeWidth = m0_2.g(2f)
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FEC62B") }
    /**
     * Where the current gesture began; moveEdge measures the drag from downX, and the tap test
     * compares both against the touch slop.
     */
    private var downX = 0f
    private var downY = 0f

    init {
        drawListener = SelectionStateNotifier(this)
    }

    override val horizontalMargin: Float
        get() = marginH.toFloat()

    /**
     * Bottom of the last row before scrolling: the area above the first row, plus one row and one
     * gap per piece.
     */
    override val tracksHeight: Float
        get() = trackStartPosition + audioFragments.size * (trackHeight + trackGap)

    /**
     * The timeline ends where the latest piece ends, so a cursor past startValue plus that end
     * counts as out of bounds.
     */
    override val isCursorOutOfBounds: Boolean
        get() = cursorValue > startValue + getfragmentsEndValue()

    override val boundaryCursorValue: Long
        get() = startValue + getfragmentsEndValue()

    /**
     * Largest piece end in ms, or 0 with no pieces.
     */
    override fun getfragmentsEndValue(): Long = audioFragments.maxOfOrNull { it.getEndTimestamp() } ?: 0L

    override fun isWaveLoading(): Boolean = waveLoading

    override fun updateTimeRange() {}

    override fun onTickDrawn() {}

    override fun onCursorRed(): Long = cursorValue

    /** Shows [tracks], each with the waveform of its file. */
    fun setTracks(tracks: List<AudioTrackData>, waveOf: (String) -> AudioWaveData?) {
        // Remember the selected track by id, since the fragments are about to be replaced by new
        // objects.
        val selected = getSelectedFragment()?.trackData?.trackId
        audioFragments.clear()
        // Sorting by layoutIndex makes the list index the row number.
        tracks.sortedBy { it.layoutIndex }.forEach { data ->
            val wave = waveOf(data.path)
            // A track with no waveform yet gets no bars and a 100 ms unit, so its piece is still
            // drawn and can be selected.
            audioFragments += TimelineFragment(data, wave?.left ?: FloatArray(0), wave?.msPerUnit ?: 100).also {
                it.selected = data.trackId == selected
            }
        }
        // Only an empty range is replaced, covering all pieces and at least 1 ms; an existing zoom
        // or scroll is kept.
        if (endValue <= startValue) setRange(0L, maxOf(getfragmentsEndValue(), 1L))
        notifyAudioAddAvailability()
        invalidate()
    }

    fun getSelectedFragment(): TimelineFragment? = audioFragments.firstOrNull { it.selected }

    /** The row of the selected piece, or -1. */
    fun selectedIndex(): Int = getSelectedFragment()?.let { audioFragments.indexOf(it) } ?: -1

    fun notifyAudioAddAvailability() {
        addAvailabilityListener?.invoke(audioFragments.size < maxTracks)
    }

    /**
     * Top of a row on screen: rows stack below trackStartPosition and move up by the vertical
     * scroll offsetY.
     */
    private fun rowTop(row: Int) = trackStartPosition + row * (trackHeight + trackGap) - offsetY

    override fun drawWaveform(canvas: Canvas) {
        audioFragments.forEachIndexed { row, fragment ->
            val data = fragment.trackData ?: return@forEachIndexed
            val top = rowTop(row)
            val left = valueToPosition(startValue + fragment.startTimestamp)
            val right = valueToPosition(startValue + fragment.getEndTimestamp())
            val rect = RectF(left, top, right, top + trackHeight)
            canvas.drawRoundRect(rect, m0_2.g(4f), m0_2.g(4f), piecePaint)
            // Wave units inside the piece's range in its file; with 100 ms units and startUs
            // 1_000_000 the first bar is unit 10, and the last is capped at the wave's length.
            val firstUnit = (data.startUs / 1000 / fragment.msPerUnit).toInt()
            val lastUnit = minOf((data.endUs / 1000 / fragment.msPerUnit).toInt(), fragment.wave.size)
            // Each bar takes 60% of one unit's width, and at least one pixel.
            val barWidth = maxOf(1f, fragment.msPerUnit * unitMsPixel * 0.6f)
            for (unit in firstUnit until lastUnit) {
                // Bars start at the piece's timeline start, one unit per step, so the part of the
                // file before startUs is not drawn.
                val x = valueToPosition(startValue + fragment.startTimestamp + (unit - firstUnit).toLong() * fragment.msPerUnit)
                if (x < 0 || x > width) continue
                // Height scales with the track's volume; a wave value of 0.5 at volume 1 fills
                // half the row.
                val h = fragment.wave[unit] * data.volume * trackHeight
                canvas.drawRect(x, rect.centerY() - h / 2, x + barWidth, rect.centerY() + h / 2, barPaint)
            }
            // The outline is drawn last so it sits above the bars.
            if (fragment.selected) canvas.drawRoundRect(rect, m0_2.g(4f), m0_2.g(4f), selectedPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                // A touch near an edge of the selected piece is taken by the drag and does not
                // reach the base view.
                if (startEdgeDrag(event.x, event.y)) return true
            }
            MotionEvent.ACTION_MOVE -> if (edgeDrag != null) {
                moveEdge(event.x)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val drag = edgeDrag
                if (drag != null) {
                    endEdgeDrag(drag)
                    return true
                }
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                // Only a touch that stayed within the touch slop counts as a tap and changes the
                // selection; the event still goes on to the base view below.
                if (abs(event.x - downX) < slop && abs(event.y - downY) < slop) select(event.x, event.y)
            }
        }
        // Touches not consumed above reach MultiBaseBraveVelView.
        return super.onTouchEvent(event)
    }

    /** The selected piece's edge being dragged: the piece as it was and which edge. */
    private class EdgeDrag(val fragment: TimelineFragment, val original: AudioTrackData, val left: Boolean)

    /**
     * Set only between a down on an edge and the matching up or cancel.
     */
    private var edgeDrag: EdgeDrag? = null

    /** Told the piece's new range when an edge drag of the selected piece ends. */
    var trimListener: ((AudioTrackData) -> Unit)? = null

    private fun startEdgeDrag(x: Float, y: Float): Boolean {
        val fragment = getSelectedFragment() ?: return false
        val data = fragment.trackData ?: return false
        val top = rowTop(audioFragments.indexOf(fragment))
        // The touch must fall inside the selected piece's row.
        if (y !in top..(top + trackHeight)) return false
        val toLeft = abs(x - valueToPosition(startValue + fragment.startTimestamp))
        val toRight = abs(x - valueToPosition(startValue + fragment.getEndTimestamp()))
        // The touch must be within 16 (through m0_2.g) of an edge; when both edges are equally
        // near, the left one is taken.
        if (minOf(toLeft, toRight) >= m0_2.g(16f)) return false
        val left = toLeft <= toRight
        edgeDrag = EdgeDrag(fragment, data, left)
        if (left) fragment.isLeftMoving = true else fragment.isRightMoving = true
        return true
    }

    /** Moves the dragged edge: a piece keeps at least 100 ms and stays inside its file; its start moves it on the timeline. */
    private fun moveEdge(x: Float) {
        val drag = edgeDrag ?: return
        // Distance from the down point in microseconds; each move is measured against the original
        // range, not the previous move, so steps do not add up.
        val deltaUs = ((x - downX) / unitMsPixel * 1000).toLong()
        val original = drag.original
        // File length in µs as the wave knows it: units times unit length.
        val fileEndUs = drag.fragment.wave.size.toLong() * drag.fragment.msPerUnit * 1000
        drag.fragment.trackData = if (drag.left) {
            // The start stays at or after 0 in the file, no earlier than where the offset would
            // reach 0, and at least 100 ms before the end. The offset moves with the start, so the
            // right edge stays put: dragging 200 ms right from startUs 1_000_000, offsetUs
            // 500_000, endUs 3_000_000 gives startUs 1_200_000 and offsetUs 700_000, so the piece
            // spans 700..2500 ms and still ends at 2500.
            val startUs = (original.startUs + deltaUs).coerceIn(maxOf(0L, original.startUs - original.offsetUs), original.endUs - 100_000)
            original.copy(startUs = startUs, offsetUs = original.offsetUs + startUs - original.startUs)
        } else {
            // The end stays at least 100 ms past the start and within the file length the wave
            // gives, unless it already lay beyond that.
            original.copy(endUs = (original.endUs + deltaUs).coerceIn(original.startUs + 100_000, maxOf(fileEndUs, original.endUs)))
        }
        // The line follows the moving edge on the timeline.
        lineTime = startValue + if (drag.left) drag.fragment.startTimestamp else drag.fragment.getEndTimestamp()
        invalidate()
    }

    private fun endEdgeDrag(drag: EdgeDrag) {
        edgeDrag = null
        drag.fragment.isLeftMoving = false
        drag.fragment.isRightMoving = false
        drag.fragment.isCursorAlreadyMoved = true
        val data = drag.fragment.trackData ?: return
        // AudioTrackData is compared by value, so a drag that ends where it began reports nothing.
        if (data != drag.original) trimListener?.invoke(data)
        invalidate()
    }

    private fun select(x: Float, y: Float) {
        audioFragments.forEachIndexed { row, fragment ->
            val top = rowTop(row)
            // A piece is selected only if the tap falls inside its drawn rectangle, so a tap on
            // empty space clears the selection.
            fragment.selected = y in top..(top + trackHeight) &&
                x in valueToPosition(startValue + fragment.startTimestamp)..valueToPosition(startValue + fragment.getEndTimestamp())
        }
        invalidate()
    }
}
