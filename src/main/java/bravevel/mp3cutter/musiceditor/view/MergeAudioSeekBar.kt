/*
 * Draws a seek bar for a merged multi-track timeline and turns touches into seek positions.
 * rebuildSegments lays out one Segment per MultiTrackPlayer window, giving each a pixel width
 * proportional to its duration over maxProgress, so setData or setProgress must supply a positive
 * maxProgress before anything is drawn. onDraw first paints the base bar, then an enlarged block
 * for the song under the playhead, then highlighted overlap segments, all inside one offscreen
 * layer, and finally the thumb. While dragging is true, dragProgress replaces progress in every
 * drawing and query; onTouchEvent moves it, pushes it to MultiTrackPlayer.setCursorPosition and
 * reports it to the SeekListener.
 */
package bravevel.mp3cutter.musiceditor.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import app.ui.util.Analytics

import strings.StringDecoder

import dev.audio.timeruler.player.mergin.MultiTrackPlayer

/**
 * All sizes are fractions of the view height on a 32.5-unit scale: 0.24615385 is 8/32.5 for the
 * two horizontal insets together, and the bar centre is 12/32.5. The bar therefore scales with the
 * view's height rather than using fixed pixels.
 */
class MergeAudioSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Callbacks fire from onTouchEvent. onSeekStart fires on press and onSeekProgress on each
     * move. On release, onSeekStop fires first and then one final onSeekProgress.
     */
    interface SeekListener {
        fun onSeekStart(seekBar: MergeAudioSeekBar)
        fun onSeekStop(seekBar: MergeAudioSeekBar)
        fun onSeekProgress(seekBar: MergeAudioSeekBar, progress: Long)
    }

    // Paints
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val segmentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * SRC mode with a TRANSPARENT colour replaces pixels instead of blending with them. Drawing
     * with it erases the rounded area under a block inside the saveLayer before the block is
     * filled.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        style = Paint.Style.FILL
    }


    // Progress
    private var progress: Long = 0
    /**
     * Total timeline length, in the same unit as window durations and progress. Every
     * progress-to-pixel conversion uses it, and onDraw draws nothing while it is zero or negative.
     */
    var maxProgress: Long = 0


    // Seeking
    var dragging = false
    /**
     * Position under the finger while dragging is true; getCurrentProgress, drawProgress and
     * drawThumb read it instead of progress.
     */
    var dragProgress: Long = 0


    // Segments
    private val segments = mutableListOf<Segment>()

    init {
        progressPaint.style = Paint.Style.FILL
        segmentPaint.style = Paint.Style.FILL
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }


    /**
     * During a drag this returns the drag position, so callers see where the user is seeking
     * rather than the last committed position.
     */
    fun getCurrentProgress(): Long {
        return if (dragging) {
            dragProgress
        } else {
            progress
        }
    }

    /**
     * Fraction of height stored in each Segment as its bar height.
     */
    private val barRatio = 0.625f

    /**
     * Clears segments first, so an empty window list leaves no segments; drawProgress then returns
     * early and xToProgress and progressToX return zero. If an exception escapes mid-loop, the
     * segments built so far stay and the error is printed and reported.
     */
    private fun rebuildSegments() {
        segments.clear()
        try {
            val windows = MultiTrackPlayer.windows
            if(windows.isEmpty()){
                return
            }
            // segmentSpan is the total horizontal inset, 8/32.5 of height. Half of it on each side
            // matches startX in progressToX, so segment edges line up with the playhead. Example:
            // height 65 and width 1000 give segmentSpan 16 and a 984 px track starting at x 8.
            val segmentSpan = height * 0.24615385f
            var currentX = segmentSpan / 2f
            var currentProgress = 0L
            windows.forEach { window ->
                val duration = window.windowDuration
                // Pixel width is duration times pixels-per-unit. With maxProgress 10000 and
                // windows of 3000 and 7000 on the 984 px track, the widths are 295.2 and 688.8, so
                // the segments span 8–303.2 and 303.2–992. A non-positive maxProgress makes every
                // width zero.
                val width = if (maxProgress <= 0) 0f else {
                    duration * ((this.width - segmentSpan) / maxProgress )
                }
                // selected takes the window's isOverlap, and only selected segments are drawn as
                // separate blocks. songIds collects the instanceIds of tracks that have a song,
                // skipping nulls, and is used to find which segments belong to the current song.
                segments.add(
                    Segment(
                        startProgress = currentProgress,
                        endProgress = currentProgress + duration,
                        startX = currentX,
                        width = width,
                        selected = window.isOverlap,
                        songIds = window.tracks.mapNotNull { it.song?.instanceId },
                        top = (height - height * barRatio) / 2f,
                        barHeight = height * barRatio
                    )
                )

                // The running x and progress make each segment start where the previous one ended,
                // so startProgress and endProgress are cumulative offsets along the timeline.
                currentX += width
                currentProgress += duration
            }
        }catch (e: Exception){
            e.printStackTrace()
            Analytics.reportException(e)
        }
    }

    /**
     * Draws in three passes inside one saveLayer: the full base bar, then a block covering all
     * segments of the song at the playhead, then every overlap segment. Each block first clears
     * its area with clearPaint, so its rounded shape replaces the pixels beneath instead of
     * blending with them.
     */
    private fun drawProgress(canvas: Canvas, width: Float, height: Float) {

        if (segments.isEmpty()) {
            return
        }

        val save = canvas.saveLayer(0f, 0f, width, height, null)

        // Shadows the field so every pass uses the drag position while dragging.
        val progress = if (dragging) dragProgress else progress

        val progressSong = if (dragging) {
            MultiTrackPlayer.getSongAtPosition(dragProgress)
        } else {
            MultiTrackPlayer.currentSong
        }

        val barHeight = 0.18461539f * height
        // The bar is 6/32.5 of height tall and centred at 12/32.5 of height; with height 65 it is
        // 12 px tall, running from y 18 to 30.
        val top = 12f * height / 32.5f - barHeight / 2

        // Played colours fill left of the playhead and remaining colours fill right of it, for
        // both the base bar and the segments.
        val playedColor = Color.parseColor(StringDecoder.decode("", ""))
        val remainingColor = Color.parseColor(StringDecoder.decode("", ""))

        val segmentPlayedColor = Color.parseColor(StringDecoder.decode("", ""))
        val segmentRemainingColor = Color.parseColor(StringDecoder.decode("", ""))

        val radius = height * 0.092307694f
        val startX = height * 0.24615385f / 2

        // Draw the background
        progressPaint.let { paint ->
            if (progress >= maxProgress) {
                paint.color = playedColor
                val drawingRect = RectF(startX, top, width - startX, top + barHeight)
                canvas.drawRoundRect(drawingRect, radius, radius, paint)
            } else {
                paint.color = playedColor
                val drawingRect = RectF(startX, top, progressToX(progress), top + barHeight)
                canvas.drawRoundRect(drawingRect, radius, radius, paint)

                paint.color = remainingColor
                val drawRightRect =
                    RectF(progressToX(progress), top, width - startX, top + barHeight)
                canvas.drawRoundRect(drawRightRect, radius, radius, paint)
            }
        }


        // Draw the parents
        val radiusXY = 0.092307694f * height

        clearPaint.color = Color.TRANSPARENT

        // True while the player is playing or the user drags. In that state the current song's
        // block grows to 10/32.5 of height and is recentred on the bar.
        val isDragging = MultiTrackPlayer.isPlaying || dragging
        progressSong?.let { _ ->
            val songId = progressSong.instanceId

            // Any segment listing the song's instanceId belongs to it. The block spans from the
            // leftmost such segment's start to the rightmost one's end, and its progress range is
            // found the same way.
            val parentSegments = segments.filter { songId != null && it.songIds.contains(songId) }

            if(parentSegments.isNotEmpty()){
                val segmentStartX = parentSegments.minOf { it.startX }
                val segmentEndX = parentSegments.maxOf { it.startX + it.width }


                val segmentStartProgress = parentSegments.minOf { it.startProgress }
                val segmentEndProgress = parentSegments.maxOf { it.endProgress }

                var parentActiveHeight = if (isDragging) {
                    height * 0.30769232f

                } else {
                    barHeight
                }

                // Lifts the taller block by half its extra height so it stays centred on the bar.
                // With height 65, a 20 px block gets top 18 − 4 = 14 and ends at 34.
                val animTop = if (isDragging) {
                    (top - (parentActiveHeight - barHeight) / 2)
                } else {
                    top
                }

                canvas.drawRoundRect(
                    RectF(
                        segmentStartX,
                        top,
                        segmentEndX,
                        top + parentActiveHeight
                    ),
                    radiusXY,
                    radiusXY,
                    clearPaint
                )

                if (progress >= segmentEndProgress) {
                    progressPaint.color = playedColor
                    canvas.drawRoundRect(
                        RectF(
                            segmentStartX,
                            animTop,
                            segmentEndX,
                            animTop + parentActiveHeight
                        ),
                        radiusXY,
                        radiusXY,
                        progressPaint
                    )
                } else if (progress >= segmentStartProgress) {
                    progressPaint.color = playedColor
                    val path = Path()
                    // The radii array holds x/y pairs for top-left, top-right, bottom-right and
                    // bottom-left. The played part therefore rounds only its left corners and the
                    // remaining part only its right ones, so they meet square at the playhead.
                    path.addRoundRect(
                        RectF(segmentStartX, animTop, progressToX(progress), animTop + parentActiveHeight),
                        floatArrayOf(
                            radiusXY,
                            radiusXY,
                            0f,
                            0f,
                            0f,
                            0f,
                            radiusXY,
                            radiusXY
                        ),
                        Path.Direction.CW
                    )
                    canvas.drawPath(path, progressPaint)

                    progressPaint.color = remainingColor
                    val pathRight = Path()
                    pathRight.addRoundRect(
                        RectF(
                            progressToX(progress),
                            animTop,
                            segmentEndX,
                            animTop + parentActiveHeight
                        ),
                        floatArrayOf(
                            0f,
                            0f,
                            radiusXY,
                            radiusXY,
                            radiusXY,
                            radiusXY,
                            0f,
                            0f
                        ),
                        Path.Direction.CW
                    )
                    canvas.drawPath(pathRight, progressPaint)
                } else {
                    progressPaint.color = remainingColor
                    canvas.drawRoundRect(
                        RectF(
                            segmentStartX,
                            animTop,
                            segmentEndX,
                            animTop + parentActiveHeight
                        ),
                        radiusXY,
                        radiusXY,
                        progressPaint
                    )
                }
            }

        }

        val radiusW = height * 0.092307694f


        // Looked up the same way as progressSong. Segments containing this id get the enlarged
        // height and recentred top while isDragging is true.
        val currentSong =
            if (dragging) MultiTrackPlayer.getSongAtPosition(dragProgress) else MultiTrackPlayer.currentSong
        val currentSongId = currentSong?.instanceId

        // Draw the segments
        segments.filter { it.selected }
            .forEach { segment ->

                val radiusXY = if (currentSongId != null && segment.songIds.contains(currentSongId) && isDragging) {
                    height * 0.092307694f
                } else {
                    radiusW
                }
                // Clear the area under the segment
                var activeHeight = if (currentSongId != null && segment.songIds.contains(currentSongId) && isDragging) {
                    height * 0.30769232f
                } else {
                    barHeight
                }
                val animTop = if (currentSongId != null && segment.songIds.contains(currentSongId) && isDragging) {
                    (top - (activeHeight - barHeight) / 2)
                } else {
                    top
                }
                clearPaint.color = Color.TRANSPARENT
                // Uses the same clear-then-fill as the parent block, but per overlap segment with
                // its own x range, so overlap segments are drawn over the parent block.
                val drawingRect = RectF(
                    segment.startX,
                    animTop,
                    segment.startX + segment.width,
                    animTop + activeHeight
                )
                canvas.drawRoundRect(drawingRect, radiusXY, radiusXY, clearPaint);

                // Follows the same three cases as the parent block, using the segment colours. The
                // segment is fully played once progress reaches endProgress, split at the playhead
                // when progress is inside it, and otherwise fully remaining.
                segmentPaint.let { paint ->
                    if (progress >= segment.endProgress) {
                        paint.color = segmentPlayedColor
                        val drawingRectSegment = RectF(
                            segment.startX,
                            animTop,
                            segment.startX + segment.width,
                            animTop + activeHeight
                        )
                        canvas.drawRoundRect(
                            drawingRectSegment,
                            radiusXY,
                            radiusXY,
                            paint
                        )
                    } else if (progress >= segment.startProgress) {
                        paint.color = segmentPlayedColor
                        val path = Path()
                        path.addRoundRect(
                            RectF(segment.startX, animTop, progressToX(progress), animTop + activeHeight),
                            floatArrayOf(
                                radiusXY,
                                radiusXY,
                                0f,
                                0f,
                                0f,
                                0f,
                                radiusXY,
                                radiusXY
                            ),
                            Path.Direction.CW
                        )
                        canvas.drawPath(path, paint)


                        paint.color = segmentRemainingColor
                        val pathRight = Path()
                        pathRight.addRoundRect(
                            RectF(
                                progressToX(progress),
                                animTop,
                                segment.startX + segment.width,
                                animTop + activeHeight
                            ),
                            floatArrayOf(
                                0f,
                                0f,
                                radiusXY,
                                radiusXY,
                                radiusXY,
                                radiusXY,
                                0f,
                                0f
                            ),
                            Path.Direction.CW
                        )
                        canvas.drawPath(pathRight, paint)
                    } else {
                        paint.color = segmentRemainingColor
                        val drawingRectSegment = RectF(
                            segment.startX,
                            animTop,
                            segment.startX + segment.width,
                            animTop + activeHeight
                        )
                        canvas.drawRoundRect(
                            drawingRectSegment,
                            radiusXY,
                            radiusXY,
                            paint
                        )
                    }
                }
            }

        canvas.restoreToCount(save)
    }

    private fun drawThumb(canvas: Canvas, height: Float) {
        val progress = if (dragging) dragProgress else progress
        val x = progressToX(progress)

        val baseLineHeight = 0.18461539f * height
        val segmentHeight = 0.43076923f * height
        val segmentWidth = if (dragging) 0.092307694f * height else 0.046153847f * height
        val arrowHeightHalf = if (dragging) 0.24615385f * height else baseLineHeight

        val arrowHeight = if (dragging) baseLineHeight else 0.13846155f * height
        val distanceBottom = 0.07692308f * height

        val startY = 12f * height / 32.5f - segmentHeight / 2

        thumbPaint.alpha = 255

        canvas.drawRoundRect(
            RectF(x - segmentWidth / 2, startY, x + segmentWidth / 2, startY + segmentHeight),
            segmentWidth / 2,
            segmentWidth / 2,
            thumbPaint
        )

        val startYArrow = startY + segmentHeight + distanceBottom
        val path = Path()
        path.moveTo(x, startYArrow)
        path.lineTo(x - arrowHeightHalf / 2, startYArrow + arrowHeight)
        path.lineTo(x + arrowHeightHalf / 2, startYArrow + arrowHeight)
        path.close()
        canvas.drawPath(path, thumbPaint)
    }

    /**
     * Inverse of progressToX: clamps x to the track, then maps it linearly. With the 984 px track
     * starting at 8 and maxProgress 10000, x 500 gives 492 × 10000 / 984 = 5000. Any x left of 8
     * gives 0, and any x right of 992 gives 10000.
     */
    private fun xToProgress(x: Float): Long {
        if (segments.isEmpty()) {
            return 0L
        }
        val startX = height * 0.24615385f / 2
        val trackWidth = width - startX * 2f

        val phi = (x - startX).coerceIn(0f, trackWidth) * maxProgress / trackWidth
        return phi.toLong()
    }

    /**
     * Maps progress linearly between the two insets; progress 5000 of 10000 on that track gives 8
     * + 984 × 0.5 = 500. It divides by maxProgress, and drawing reaches it only after onDraw has
     * checked that maxProgress is positive.
     */
    private fun progressToX(progress: Long): Float {
        if (segments.isEmpty()) {
            return 0f
        }
        val startX = height * 0.24615385f / 2
        return startX + (width - startX * 2f) * (progress.toFloat() / maxProgress)
    }

    /**
     * Nothing is drawn until there are windows and maxProgress is positive.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            if(MultiTrackPlayer.windows.isEmpty()){
                return
            }
            if(maxProgress <= 0){
                return
            }
            val width = width.toFloat()
            val height = height.toFloat()
            // A segment's startX is half the height-based inset, so it is 0 only if segments were
            // built while height was 0, before layout. In that case the rebuild is posted to run
            // after this pass, a redraw is requested, and this frame is skipped.
            if (segments.any { it.startX == 0f }) {
                // Rebuild segments after layout pass has completed
                post {
                    rebuildSegments()
                    invalidate()
                }
                return
            }

            drawProgress(canvas, width, height)
            drawThumb(canvas, height)
        }catch(e: Exception){
            e.printStackTrace()
            Analytics.reportException(e)
        }

    }

    private var listener: SeekListener? = null

    /**
     * Returns true for every event, so the view keeps receiving MOVE and UP after DOWN. A press
     * sets MultiTrackPlayer.seeking and moves the player's cursor immediately.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragging = true
                MultiTrackPlayer.seeking = true
                val startX = height * 0.24615385f / 2
                val endX = width.toFloat() - startX
                // Clamping to the insets maps touches on the bar's ends to 0 or maxProgress.
                dragProgress = xToProgress(event.x.coerceIn(startX, endX))
                MultiTrackPlayer.setCursorPosition(dragProgress)
                invalidate()
                listener?.onSeekStart(this)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                MultiTrackPlayer.seeking = false
                // Commits the drag position as progress before dragging is cleared, so
                // getCurrentProgress returns the same value during and after the callbacks.
                progress = dragProgress
                listener?.onSeekStop(this)
                listener?.onSeekProgress(this, dragProgress)
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val startX = height * 0.24615385f / 2
                val endX = width.toFloat() - startX
                dragProgress = xToProgress(event.x.coerceIn(startX, endX))
                MultiTrackPlayer.setCursorPosition(dragProgress)
                listener?.onSeekProgress(this, dragProgress)
                invalidate()
            }
        }
        return true
    }

    /**
     * Only requests a redraw; the song to highlight is read from MultiTrackPlayer while drawing.
     */
    fun setCurrentSongIndex(index: Int) {
        invalidate()
    }

    /**
     * Sets the timeline length and lays out the segments again, since each segment width depends
     * on maxProgress.
     */
    fun setData(duration: Long) {
        maxProgress = duration
        rebuildSegments()
        invalidate()
    }

    fun setOnSeekBarChangeListener(listener: SeekListener) {
        this.listener = listener
    }

    /**
     * When the passed duration differs from maxProgress, maxProgress is refreshed from
     * MultiTrackPlayer.getTotalDuration() and the segments are rebuilt before the new progress is
     * stored.
     */
    fun setProgress(progress: Long, duration: Long) {
        if (duration != maxProgress) {
            maxProgress = MultiTrackPlayer.getTotalDuration()
            rebuildSegments()
        }
        this.progress = progress
        invalidate()
    }

    /**
     * One window's slice of the timeline: a progress range in timeline units, plus x and width in
     * pixels computed when it was built.
     */
    data class Segment(val startProgress: Long, val endProgress: Long, val startX: Float, val width: Float, val selected: Boolean, val songIds: List<Long>, val top: Float, val barHeight: Float)
}
