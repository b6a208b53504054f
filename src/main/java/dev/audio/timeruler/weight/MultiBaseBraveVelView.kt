/*
 * Draws a time ruler with tick marks and duration labels over audio waveform tracks, and turns
 * touch gestures into cursor movement and zoom changes. The model keeps one cursor time,
 * cursorValue, pinned at a fixed x coordinate, cursorPosition. Every other time is placed relative
 * to it through unitMsPixel, the pixels per millisecond. onTouchEvent feeds both gesture
 * detectors. Drags and flings shift cursorValue and clamp it to the start/end range and to the
 * subclass's wave bounds. Pinches rescale unitMsPixel and then snap it to one of the fixed screen
 * spans. Subclasses supply the fragments, the waveform drawing and the bounds checks.
 */
package dev.audio.timeruler.weight

import app.ui.util.Analytics
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager
import android.widget.Scroller
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import com.android.billingclient.api.m0_2
import appcontext.AppContextHolder
import attrs.EditorAttrs
import bravevel.mp3cutter.musiceditor.R
import colorscale.ColorScale
import format.DurationFormatter
import com.android.billingclient.api.z_2
import gate.AccessGate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.reflect.KProperty
import app.util.textBaseline
import app.util.textHeight
import kotlin.math.roundToLong
import scale.ScaleChangeListener
import typeface.TypefaceRegistry

/**
 * Abstract base view that is its own scale and gesture listener, so the detectors it creates
 * lazily call straight back into onScale, onScroll, onFling and onDown.
 */
abstract class MultiBaseBraveVelView(context: Context, attributeSet: AttributeSet?) :
    View(context, attributeSet), ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {

    constructor(context: Context) : this(context, null)

    protected abstract val horizontalMargin: Float
    private var scroller: Scroller? = null
    /**
     * Gesture state, as assigned in this class: 0 idle, 1 finger down, 2 dragging, 3 fling
     * running, 4 pinch scaling; computeScroll and onTouchEvent reset it to 0.
     */
    var status = 0
    private var gestureDetectorCompat: GestureDetectorCompat? = null
    private var dragging = false
    var mW = 0
    /**
     * The setter clamps vertical scroll to 0..tracksHeight-height, and it forces 0 whenever the
     * tracks are shorter than the view; with tracksHeight 900 and height 600, a value of 450
     * becomes 300.
     */
    var offsetY = 0f
        set(value) {
            if (tracksHeight < height) {
                field = 0f
                return
            }
            var newValue = value
            if (newValue < 0f) {
                newValue = 0f
            } else if (newValue > tracksHeight - height) {
                newValue = tracksHeight - height
            }
            field = newValue
        }
    var marginH = m0_2.h(14)
    var coverWidth = m0_2.h(10)
    private var canProgressUpdate = false

    var mOnCursorListener: CursorListener? = null
    /**
     * Fraction of the view width where the cursor sits; onSizeChanged turns it into
     * cursorPosition, so 0.5 on a 1080 px view puts the cursor at x=540.
     */
    var mCursorPositionProportion = 0.5f
    var scaleChangeListener: ScaleChangeListener? = null
    private var tickMarkStrategy: TickMarkStrategy? = null
    var initDuration = 0L
    var drawListener: DrawListener? = null
    var lineTime = -1L
    val tickValueColor: Int
    val tickValueSize: Float
    private val lineColor: Int
    private val showWave: Boolean
    private val showBaseline: Boolean
    val topPadding: Float
    val bottomPadding: Float
    val horizontalPadding: Float
    var waveHeight: Float
    val keyTickHeight: Float
    private var subTickHeight = 0f
    private val tickRatio: Float
    private var textPaint: Paint? = null
    private var fillPaint: Paint? = null
    private var linePaint: Paint? = null
    private var allWaveLoadingFinished = false

    /**
     * Screen spans in milliseconds, one per zoom index (mMode); it is assigned in init and is the
     * lookup table for setRange, applyZoomLevel and snapToZoomLevel.
     */
    var fixedZoomLevels: List<Long>

    /**
     * Horizontal scale in pixels per millisecond; every time-to-x conversion multiplies by it and
     * every x-to-time conversion divides by it.
     */
    var unitMsPixel = 0f
    /**
     * Narrowest and widest screen spans in ms; onSizeChanged turns them into maxUnitPixel and
     * minUnitPixel, so both must be positive before pinch limits exist.
     */
    var minScreenSpanValue: Long = 0
    var maxScreenSpanValue: Long = 0
    private var maxUnitPixel = 0f
    private var minUnitPixel = 0f

    // 当前缩放级别下标
    var mMode = 2
    /**
     * Milliseconds between ticks; setRange and applyZoomLevel set it to the zoom span divided by
     * 60.
     */
    protected var tickSpacing = 0L
    abstract val tracksHeight: Float
    protected abstract val isCursorOutOfBounds: Boolean
    protected abstract val boundaryCursorValue: Long

    protected abstract fun getfragmentsEndValue(): Long

    /**
     * Every assignment, even one that repeats the same value, logs the change and schedules a
     * redraw through ObservableValue.
     */
    var cursorValue: Long by ObservableValue(0L) { property, oldValue, newValue ->
        println("${property.name} changed from $oldValue to $newValue")
        invalidate() // 触发重绘
    }

    var cursorPosition: Float by ObservableValue(0f) { property, oldValue, newValue ->
        println("${property.name} changed from $oldValue to $newValue")
        invalidate() // 触发重绘
    }

    var startValue = 0L
        set(value) {
            // While the cursor is still 0, it takes the start value held before this assignment,
            // since field has not been replaced yet.
            if (cursorValue == 0L) {
                cursorValue = field
            }
            field = value
        }

    // 没有音频片段时使用设置的结束值，否则取片段结束值与屏幕右边缘对应时间中的较大者
    var endValue = 0L
        get() {
            if (audioFragments.isNullOrEmpty()) {
                return field
            }
            // The end grows past the fragments so the ruler always reaches the right edge: with
            // width 1080, cursorPosition 540 and unitMsPixel 0.018, the screen edge lies 30000 ms
            // after cursorValue.
            return max(
                getfragmentsEndValue(),
                cursorValue + ((width.toFloat() - cursorPosition) / unitMsPixel).toLong()
            )
        }

    /**
     * Times relative to the range start; the US variant multiplies the same difference by 1000.
     */
    val currentTimeMS: Long
        get() = cursorValue - startValue
    val currentTimeUS: Long
        get() = (cursorValue - startValue) * 1000
    val cursorChangeListener: CursorChangeListener?
        get() = null

    fun setColorScale(colorScale: ColorScale?) {

    }

    // 使用委托属性的类，泛型化
    class ObservableValue<T : Number>(initial: T, private val onChange: (KProperty<*>, T, T) -> Unit) {
        private var value: T = initial

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

        /**
         * No equality check is made, so onChange fires on every write with the previous and new
         * value.
         */
        operator fun setValue(thisRef: Any?, property: KProperty<*>, newValue: T) {
            val oldValue = value
            value = newValue
            onChange(property, oldValue, newValue) // 在值变化时调用回调函数
        }
    }

    var cursorTimeValue: Long
        get() = cursorValue
        set(value) {
            cursorValue = value
        }

    fun setCursorChangeListener(listener: CursorChangeListener?) {

    }

    fun setCurrentTimeMS(timeMs: Long) {
    }

    interface DrawListener {
        fun onDraw()
    }

    abstract fun isWaveLoading(): Boolean

    fun setCurrentTimeUS(timeUs: Long) {

    }

    /**
     * Created on first use, so the detector is only built when touch input arrives.
     */
    private fun getGestureDetectorCompat(): GestureDetectorCompat {
        if (this.gestureDetectorCompat == null) {
            this.gestureDetectorCompat = GestureDetectorCompat(context, this)
        }

        return this.gestureDetectorCompat!!
    }

    /**
     * Applies a zoom index and recomputes unitMsPixel from the current or display width.
     */
    fun setMode(modeIndex: Int) {
        applyZoomLevel(modeIndex, true)
    }

    fun setOnCursorChangeListener(listener: CursorChangeListener?) {

    }

    fun setOnCursorListener(listener: CursorListener?) {
        mOnCursorListener = listener
    }

    fun setOnDrawListener(listener: DrawListener?) {
        drawListener = listener
    }

    fun setOnScaleChangeListener(listener: ScaleChangeListener?) {
        scaleChangeListener = listener
    }

    /**
     * Resets range and cursor, then picks the zoom index whose span equals initDuration; if none
     * matches, it falls back to index 0. An empty or inconsistent range (start >= end) is ignored.
     */
    open fun setRange(start: Long, end: Long) {
        if (start >= end) return
        startValue = start
        endValue = end
        cursorValue = start
        try {
            val duration = initDuration
            var index = 0
            for (i in fixedZoomLevels.indices) {
                if (fixedZoomLevels[i] == duration) {
                    index = i
                    break
                }
            }
            val level = fixedZoomLevels[index]
            // With a 60000 ms level, ticks fall every 1000 ms.
            tickSpacing = level / 60L
            cursorValue = startValue
            // Before layout the width is 0, so the display width minus both side margins stands in
            // for it.
            val screenWidth = if (width == 0) {
                (if (context == null) {
                    0
                } else {
                    val windowManager =
                        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val metrics = DisplayMetrics()
                    windowManager.defaultDisplay.getMetrics(metrics)
                    metrics.widthPixels
                }) - marginH * 2
            } else {
                width
            }
            // Fits the whole zoom span across the screen: 1080 px over 60000 ms gives 0.018 px per
            // ms.
            unitMsPixel = screenWidth.toFloat() * 1.0f / level
            mMode = index
            scaleChangeListener?.onScaleChanged()
            invalidate()

        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while resolving the zoom level closes the hosting activity, if the
            // context is one.
            val activity: Activity? = context as? Activity
            activity?.finish()

        }
        invalidate()
    }

    fun setScreenWithDuration(duration: Long) {
    }

    fun setShowCursor(show: Boolean) {
        invalidate()
    }

    fun setStartValuePosition(position: Float) {
    }

    fun setTickMarkStrategy(strategy: TickMarkStrategy?) {
        tickMarkStrategy = strategy
    }

    fun setWaveStartYInParent(position: Float) {
    }

    fun setCanProgressUpdateView(canUpdate: Boolean) {
        canProgressUpdate = canUpdate
    }

    fun setAllWaveLoadingFinished(finished: Boolean) {
        allWaveLoadingFinished = finished
        if (finished) {
            invalidate()
        }
    }

    /**
     * Reads styling from EditorAttrs.editorView by index with fallback defaults, builds the text,
     * fill and line paints, and seeds range, zoom table and span limits before any layout happens.
     */
    init {
        mCursorPositionProportion = 0.5f
        val array = context.obtainStyledAttributes(attributeSet, EditorAttrs.editorView)
        this.tickValueColor = array.getColor(17, -1)
        this.tickValueSize = array.getDimension(19, z_2.b(getContext(), 8.0f))
        this.topPadding = array.getDimension(20, z_2.b(getContext(), 0f))
        this.bottomPadding = array.getDimension(1, z_2.b(getContext(), 0f))
        this.horizontalPadding = array.getDimension(8, z_2.b(getContext(), 0f))
        this.waveHeight = array.getDimension(22, z_2.b(getContext(), m0_2.h(60).toFloat()))
        this.keyTickHeight = array.getDimension(9, z_2.a(getContext(), 10.0f))
        array.getDimension(18, z_2.a(getContext(), -30f))
        array.getBoolean(16, true)
        this.tickRatio = array.getFloat(10, 0.67f)
        this.lineColor = array.getColor(15, -16777216)
        array.getColor(4, -1)
        this.showWave = array.getBoolean(12, true)
        array.getBoolean(12, true)
        this.showBaseline = array.getBoolean(13, false)
        mCursorPositionProportion = array.getFloat(5, 0.5f)
        // The typed array is recycled once every attribute has been read; any read after this
        // point would fail.
        array.recycle()
        val textPaint2 = Paint()
        textPaint2.isAntiAlias = true
        textPaint2.strokeWidth = 1f
        textPaint2.isDither = true
        textPaint2.style = Paint.Style.FILL_AND_STROKE
        textPaint2.typeface = TypefaceRegistry.typefaces["PoppinsLight"]
        this.textPaint = textPaint2
        val fillPaint2 = Paint()
        fillPaint2.isAntiAlias = true
        fillPaint2.strokeWidth = m0_2.g(1f)
        fillPaint2.color = Color.WHITE
        fillPaint2.isDither = true
        fillPaint2.style = Paint.Style.FILL_AND_STROKE
        fillPaint2.typeface = TypefaceRegistry.typefaces["PoppinsLight"]
        this.fillPaint = fillPaint2
        val linePaint2 = Paint()
        linePaint2.isAntiAlias = true
        linePaint2.strokeWidth = m0_2.g(1f)
        linePaint2.isDither = true
        linePaint2.style = Paint.Style.FILL_AND_STROKE
        this.linePaint = linePaint2
        // Pinch limits: the screen may show between 6 s and 6 min, matching the first and last
        // fixed zoom levels.
        minScreenSpanValue = 6000
        maxScreenSpanValue = 360000
        tickSpacing = 60000
        // The default start and end come from the current Calendar instance with three fields
        // overwritten before each timeInMillis read.
        val instance = Calendar.getInstance()
        instance[11] = 0
        instance[12] = 0
        instance[13] = 0
        startValue = instance.timeInMillis
        instance[11] = 0
        instance[12] = 59
        instance[13] = 59
        endValue = instance.timeInMillis
        cursorValue = startValue
        // The tick label size comes from the styled attribute read above.
        this.textPaint!!.textSize = tickValueSize
        canProgressUpdate = true
        fixedZoomLevels = listOf(1000L * 6, 30 * 1000L, 60 * 1000L, 2 * 60 * 1000L, 60 * 3 * 1000L, 6 * 60 * 1000L)
        SimpleDateFormat("HH:mm:ss")
    }

    /**
     * Lazily built like the gesture detector; onScroll checks its isInProgress to ignore drags
     * during a pinch.
     */
    private fun getScaleGestureDetect(): ScaleGestureDetector {
        if (this.scaleGestureDetector == null) {
            this.scaleGestureDetector = ScaleGestureDetector(
                context, this
            )
        }

        return this.scaleGestureDetector!!
    }

    private fun getScroller(): Scroller {
        if (this.scroller == null) {
            this.scroller = Scroller(context)
        }

        return this.scroller!!
    }

    private var scaleGestureDetector: ScaleGestureDetector? = null

    abstract fun updateTimeRange()

    protected abstract fun drawWaveform(canvas: Canvas)

    /**
     * Milliseconds visible across the view: 1080 px at 0.018 px/ms is 60000 ms.
     */
    val screenWithDuration: Long
        get() = (this.width / unitMsPixel).toLong()
    /**
     * Tick spacing converted to pixels at the current scale.
     */
    private val mTickSpacing: Float
        get() = tickSpacing * unitMsPixel

    // 横坐标起始点位置
    val startValuePosition: Float
        get() = valueToPosition(startValue)
    /**
     * The ruler baseline sits one text line below the top padding; the tick band spans from here
     * to baselinePosition + keyTickHeight, where the tracks begin.
     */
    val baselinePosition: Float
        get() {
            val paint = textPaint
            return (if (paint != null) paint.textHeight() else 0f) + this.topPadding
        }
    val trackStartPosition: Float
        get() = baselinePosition + keyTickHeight
    val waveStartYInParent: Float
        get() = baselinePosition + keyTickHeight

    protected open fun drawBackground(canvas: Canvas) {

    }

    fun drawCursor(canvas: Canvas) {
        // The long-press time line is only drawn after some fragment has moved its cursor, or
        // while a fragment edge is being dragged.
        val hasWaveMovedEver = audioFragments.any { it.isCursorAlreadyMoved }
        val waveFragmentMovingLeftRightStatus = audioFragments.any { it.isLeftMoving || it.isRightMoving }

        val time = lineTime

        // A lineTime of zero or less disables the line; -1 is its initial value.
        if (time > 0 && (hasWaveMovedEver || waveFragmentMovingLeftRightStatus)) {
            val xPos = valueToPosition(time)
            // 检查线条是否在可见范围内
            if (xPos >= 0 && xPos <= width) {
                val paint = Paint().apply {
                    color = Color.parseColor("#ffffff")
                    // Alpha 77 of 255 makes the white line about 30% opaque.
                    alpha = 77
                    strokeWidth = m0_2.g(1f)
                    isAntiAlias = true
                    style = Paint.Style.STROKE
                }

                // 绘制线条
                canvas.drawLine(xPos, baselinePosition, xPos,
                    (getHeight()).toFloat(), paint)
            }
        }
    }

    /**
     * 绘制叠加内容的方法，由子类实现
     */
    open protected fun drawOverlay(canvas: Canvas) {

    }


    /**
     * Drives fling animation frame by frame: each call converts the scroller's x back to a time,
     * clamps it the same way onScroll does, and redraws until the scroller stops.
     */
    final override fun computeScroll() {
        Log.i("touch_tag", "computeScroll")
        updateTimeRange()
        // While AccessGate reports locked, the fling is never advanced, though updateTimeRange
        // still runs.
        if (AccessGate.isLocked()) return
        if (getScroller().computeScrollOffset()) {

            val currX = getScroller().currX
            // Scroller x is pixels from startValue, the inverse of the startX mapping in onFling:
            // 540 px at 0.018 px/ms is 30000 ms after start.
            cursorValue =
                startValue + (currX / unitMsPixel).toLong()
            onCursorMoving()
            // 确保游标不会越过结束值
            if (cursorValue < startValue) {
                // The cursor is kept within startValue and endValue minus the strategy's end
                // offset; without a strategy, the offset is 0.
                cursorValue = startValue
            } else if (cursorValue > endValue - (tickMarkStrategy?.cursorEndOffset
                    ?: 0L)
            ) {
                cursorValue =
                    endValue - (tickMarkStrategy?.cursorEndOffset ?: 0L)
            } else {
                // 检查游标是否超出波形范围，如果超出则设置为波形边界
                if (isCursorOutOfBounds) {
                    // Only inside the range does the subclass's wave boundary apply, replacing the
                    // cursor with its boundary value.
                    cursorValue = boundaryCursorValue
                }
            }

            // The vertical fling position drives offsetY, whose setter clamps it to the track
            // height.
            offsetY = getScroller().currY.toFloat()
            invalidate()
        } else if (status == 3) {
            // Once the scroller has stopped after a fling, listeners get one move-end with the
            // final cursor and progress updates resume.
            status = 0
            if (mOnCursorListener != null) {
                mOnCursorListener!!.onCursorMoveEnd(cursorValue)
            }

            canProgressUpdate = true
        }
    }

    /**
     * Draws layers in order: background clipped below the ruler band, waveform, a black band over
     * the ruler area, ticks and labels, edge covers, then overlay; after that it notifies
     * listeners. Exceptions are logged and reported instead of crashing the draw pass.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            val start = cursorValue
            val cursorValueSimple = cursorValue
            val simpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            val dateString = simpleDateFormat.format(Date(cursorValueSimple))
            Log.i(
                "long_press_tag",
                "onDraw cursorValue=$start cursorValue=$dateString"
            )

            // The clip keeps the background out of the ruler band, and restore lifts it before the
            // waveform is drawn.
            canvas.save()

            canvas.clipRect(
                0f,
                baselinePosition + keyTickHeight,
                width.toFloat(),
                height.toFloat()
            )
            drawBackground(canvas)

            canvas.restore()

            drawWaveform(canvas)
            // Painting the ruler band black hides any waveform drawn into it, so ticks stay
            // readable.
            canvas.drawRect(
                0f, 0f, width.toFloat(), baselinePosition + keyTickHeight,
                Paint().apply {
                    color = ContextCompat.getColor(AppContextHolder.context, R.color.color_000000)
                    style = Paint.Style.FILL
                }
            )

            linePaint!!.color = lineColor
            if (showBaseline) {
                val left = this.scrollX.toFloat()
                canvas.drawLine(
                    left,
                    baselinePosition,
                    (this.scrollX + width).toFloat(),
                    baselinePosition, textPaint!!
                )
            }

            textPaint!!.color = tickValueColor
            textPaint!!.textAlign = Paint.Align.CENTER
            // The long-press line is drawn before the ticks, so ticks and labels land on top of
            // it.
            drawCursor(canvas)
            val span = endValue - startValue
            val top = topPadding
            // Ranges under 3 s use fractional tick steps and fixed 0, 1 s and 2 s labels, because
            // the integer step of the other branch could round to zero or be coarse.
            if (span < 3000) {
                val startPosition = valueToPosition(this.startValue)
                canvas.drawText(
                    DurationFormatter.format(0L),
                    startPosition + coverWidth,
                    textPaint!!.textBaseline() + top,
                    textPaint!!
                )
                // A label appears only when the screen spans that much time, and none appears
                // while the wave is loading.
                if (screenWithDuration >= 1000) {
                    val position =
                        valueToPosition(this.startValue + 1000)
                    if (!isWaveLoading()) {
                        canvas.drawText(
                            DurationFormatter.format(1000L),
                            position,
                            textPaint!!.textBaseline() + top,
                            textPaint!!
                        )
                    }
                }
                if (screenWithDuration >= 2000) {
                    val position2 =
                        valueToPosition(this.startValue + 2000)
                    if (!isWaveLoading()) {
                        canvas.drawText(
                            DurationFormatter.format(2000L),
                            position2,
                            textPaint!!.textBaseline() + top,
                            textPaint!!
                        )
                    }
                }
                // The screen is divided into 25 tick steps: a 2500 ms screen gives 100 ms steps.
                val stepMs = screenWithDuration.toFloat() / 25
                val tickCount = ((endValue - this.startValue) / stepMs).toInt() + 1
                for (tickIndex in 0 until tickCount) {
                    val position3 =
                        valueToPosition(this.startValue + (tickIndex * stepMs).roundToLong())
                    // Ticks up to one margin beyond either edge are drawn; the loop stops at the
                    // first one past the right edge, since positions only increase.
                    if (position3 >= (0 - marginH)) {
                        if (position3 > (this.width + marginH).toFloat()) {
                            break
                        }
                        // Every fifth tick is a full-height key tick, and the rest use
                        // subTickHeight, which is keyTickHeight times tickRatio.
                        if (tickIndex % 5 == 0) {
                            canvas.drawLine(
                                position3,
                                baselinePosition,
                                position3,
                                (baselinePosition + keyTickHeight),
                                linePaint!!
                            )
                        } else {
                            canvas.drawLine(
                                position3,
                                baselinePosition,
                                position3,
                                (baselinePosition + subTickHeight),
                                linePaint!!
                            )
                        }
                    }
                }
            } else {
                // Integer step of 1/25 of the screen span: a 30000 ms screen gives 1200 ms, so key
                // ticks and labels fall every 6000 ms.
                val step = (screenWithDuration.toFloat() / 25).toInt()
                // A zero step would divide by zero below, so drawing stops here; the edge covers,
                // overlay and listener callbacks are skipped for this frame.
                if (step == 0) {
                    return
                }
                val rangeMs = this.endValue - this.startValue
                val stepMs = step.toLong()
                // One tick per step across the whole range plus the start tick; ticks outside
                // twice the margin are skipped rather than removed from the count.
                val tickCount = (rangeMs / stepMs).toInt() + 1
                for (tickIndex in 0 until tickCount) {
                    val tickValue = tickIndex * step + this.startValue
                    val position4 = valueToPosition(tickValue)
                    if (position4 >= (0 - marginH * 2)) {
                        if (position4 > (marginH * 2 + this.width).toFloat()) {
                            break
                        }
                        // The first tick is labelled "00:00" at the start position instead of a
                        // formatted duration.
                        if (tickIndex == 0) {
                            val startValuePosition = valueToPosition(this.startValue)
                            val str: String =
                                "00:00"
                            if (!isWaveLoading()) {
                                canvas.drawText(
                                    str,
                                    startValuePosition,
                                    textPaint!!.textBaseline() + top,
                                    textPaint!!
                                )
                            }
                            canvas.drawLine(
                                position4,
                                baselinePosition,
                                position4,
                                (baselinePosition + keyTickHeight),
                                linePaint!!
                            )
                        } else if (tickIndex % 5 == 0) {
                            canvas.drawLine(
                                position4,
                                baselinePosition,
                                position4,
                                (baselinePosition + keyTickHeight),
                                linePaint!!
                            )
                            // Labels show elapsed time from startValue, not the absolute value,
                            // and onTickDrawn runs once per labelled key tick.
                            val text = DurationFormatter.format(tickValue - this.startValue)
                            onTickDrawn()
                            // Within one step of the end, the label is pulled left so it cannot
                            // run past the right margin: its centre is capped at width + the
                            // margin value minus half the text width.
                            if ((this.endValue) - tickValue <= stepMs) {
                                val width2 =
                                    ((this.width + m0_2.h(14)).toFloat() - (textPaint!!.measureText(
                                        text
                                    ) / 2))
                                if (!isWaveLoading()) {
                                    canvas.drawText(
                                        text,
                                        if (position4 > width2) width2 else position4,
                                        textPaint!!.textBaseline() + top,
                                        textPaint!!
                                    )
                                }
                            } else {
                                if (!isWaveLoading()) {
                                    canvas.drawText(
                                        text,
                                        position4,
                                        textPaint!!.textBaseline() + top,
                                        textPaint!!
                                    )
                                }
                            }
                        } else {
                            canvas.drawLine(
                                position4,
                                baselinePosition,
                                position4,
                                (baselinePosition + subTickHeight),
                                linePaint!!
                            )
                        }
                    }
                }
            }


            // Black boxes over the left and right margins hide tick labels that spill beyond the
            // ruler edges.
            canvas.drawRect(
                (-marginH * 2).toFloat(), top, (coverWidth - marginH).toFloat(),
                subTickHeight + (textPaint!!.textHeight() + top + textPaint!!.textBaseline()),
                Paint().apply {
                    color = Color.BLACK
                })

            canvas.drawRect(
                this.width.toFloat() + textPaint!!.strokeWidth, top + (
                    textPaint!!
                ).textBaseline(), (marginH * 2 + this.width).toFloat(), (top + textPaint!!.textHeight() + (
                    textPaint!!
                ).textBaseline()) + subTickHeight, Paint().apply {
                    color = Color.BLACK
                })

            drawOverlay(canvas)


            // Each frame reports the cursor as ms from the start with refresh true, after running
            // onCursorRed.
            mOnCursorListener?.let { listener ->
                val timeMs = cursorValue - startValue
                onCursorRed()
                listener.onCursorChanged(timeMs, true)
            }

            drawListener?.onDraw()
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.logException(e)
        }
    }


    protected open fun onCursorMoving() {}

    protected abstract fun onTickDrawn()

    /**
     * 游标位置更新前
     */
    protected abstract fun onCursorRed(): Long

    /**
     * Drops every listener and stops any fling, so no callbacks reach a detached host.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mOnCursorListener = null
        scaleChangeListener = null
        tickMarkStrategy = null
        drawListener = null
        val scroller = this.scroller
        if (scroller != null) {
            scroller.forceFinished(true)
        }
    }

    /**
     * Touching during a fling stops it at once and reports the current cursor as the move end;
     * otherwise the drag flag is cleared. Returning true is needed for the detector to deliver the
     * later scroll and fling events.
     */
    final override fun onDown(e: MotionEvent): Boolean {
        Log.i("touch_tag", "onDown")
        if (status == 3) {
            getScroller().forceFinished(true)
            mOnCursorListener?.onCursorMoveEnd(cursorValue)
        } else {
            dragging = false
        }

        status = 1
        return true
    }

    /**
     * Flings in pixel space from the cursor's offset to the end of the range; velocities are
     * negated so a leftward swipe moves later in time.
     */
    final override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

        Log.i("touch_tag", "onFling")

        // While locked, the fling is consumed but does nothing.
        if (AccessGate.isLocked()) return true

        status = 3
        val currentTimeMS = cursorValue
        // Time offsets become pixels: a cursor 30000 ms after start at 0.018 px/ms begins at
        // x=540, and x can run from 0 to the range length in pixels.
        val startX = ((currentTimeMS - startValue) * unitMsPixel).toInt()
        val maxX =
            ((endValue - startValue) * unitMsPixel).toInt()
        getScroller().fling(
            startX,
            offsetY.toInt(),
            -velocityX.toInt(),
            -velocityY.toInt(),
            0,
            maxX,
            Int.MIN_VALUE,
            Int.MAX_VALUE
        )
        invalidate()
        return true
    }

    override fun onLongPress(e: MotionEvent) {

    }

    /**
     * Multiplies unitMsPixel by the pinch factor, clamps it to the limits from onSizeChanged, then
     * snaps to a fixed zoom level. Hitting a limit snaps without scaling further.
     */
    final override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scaleFactor = detector.scaleFactor
        Log.d(
            "BMTAEdV",
            "onScalescaleFactor: unitMsPixel=$unitMsPixel,$scaleFactor,minUnitPixel=$minUnitPixel,maxUnitPixel=$maxUnitPixel"
        )

        // A factor of exactly 1 means no change, so the event is not consumed and the detector
        // keeps accumulating.
        if (scaleFactor == 1f) {
            return false
        }
        if (scaleFactor < 1 && this.unitMsPixel <= minUnitPixel) {
            Log.d("BMTAEdV", "onScalescaleFactor:  return false")
            snapToZoomLevel(scaleFactor > 1)
            return false
        }
        if (scaleFactor > 1 && unitMsPixel >= maxUnitPixel) {
            Log.d("BMTAEdV", "onScalescaleFactor:  return false")
            snapToZoomLevel(scaleFactor > 1)
            return false
        }
        // Status 4 marks a pinch in progress; onTouchEvent resets it to 0 on finger up.
        status = 4
        // A factor of 1.25 at 0.018 px/ms gives 0.0225, later clamped to maxUnitPixel.
        unitMsPixel *= scaleFactor
        if (unitMsPixel > maxUnitPixel) {
            unitMsPixel = maxUnitPixel
        } else if (unitMsPixel < minUnitPixel) {
            unitMsPixel = minUnitPixel
        }
        snapToZoomLevel(scaleFactor > 1)
        Log.i(
            "BMTAEdV",
            "unitMsPixel=$unitMsPixel,minUnitPixel=$minUnitPixel,maxUnitPixel=$maxUnitPixel"
        )
        return unitMsPixel < maxUnitPixel || unitMsPixel > minUnitPixel
    }

    /**
     * Picks a fixed zoom index from the current visible span in ms (width / unitMsPixel) and
     * applies it without recomputing unitMsPixel, so the scale stays where the pinch left it.
     */
    fun snapToZoomLevel(isZoomIn: Boolean) {
        val currentPixelsPerMs = width / unitMsPixel
        val targetIndex = if (isZoomIn) {
            // When zooming in, the first level whose span is at least the current span is chosen:
            // a 50000 ms view picks the 60000 ms level, index 2.
            fixedZoomLevels.indexOfFirst { currentPixelsPerMs <= it }
        } else {
            // When zooming out, the last level not above the current span is chosen: a 50000 ms
            // view picks the 30000 ms level, index 1.
            fixedZoomLevels.indexOfLast { currentPixelsPerMs >= it }
        }
        // If no level qualifies, indexOf returns -1, so only the listener is told and the zoom
        // index stays.
        if (targetIndex in fixedZoomLevels.indices) {
            applyZoomLevel(targetIndex, false)
        } else {
            scaleChangeListener?.onScaleChanged()

        }
    }

    /**
     * Sets the zoom index and tick spacing from the table; an index outside fixedZoomLevels
     * throws. Fragments whose zoom level differs have their cached size data reset.
     */
    fun applyZoomLevel(modeIndex: Int, isCompute: Boolean) {
        mMode = modeIndex
        val screenTotalMs = fixedZoomLevels[mMode]

        tickSpacing = fixedZoomLevels[mMode] / 60
        // 只有需要重新计算时才按屏幕宽度更新每毫秒像素数
        if (isCompute) {
            // Same width fallback as setRange: the display width minus both margins before layout.
            val screenWidth = if (width == 0) {
                (if (context == null) {
                    0
                } else {
                    val windowManager =
                        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val metrics = DisplayMetrics()
                    windowManager.defaultDisplay.getMetrics(metrics)
                    metrics.widthPixels
                }) - marginH * 2
            } else {
                width
            }
            // With 1080 px and the 6000 ms level, this yields 0.18 px/ms.
            unitMsPixel = screenWidth.toFloat() * 1.0f / screenTotalMs
        }
        scaleChangeListener?.onScaleChanged()

        // 更新所有音频片段的缩放级别，并清理缓存以重新计算尺寸
        audioFragments.forEach { fragment ->
            if (fragment.zoomLevel != mMode) {
                // Clearing dManager and cachedSize makes the fragment rebuild its size data at the
                // new zoom level.
                fragment.zoomLevel = mMode
                fragment.dManager = null
                fragment.cachedSize = 0f
            }
        }

        invalidate()
    }

    final override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    final override fun onScaleEnd(detector: ScaleGestureDetector) {

    }

    /**
     * 设置长按时间显示线并重绘
     * @param timeMs 要显示线的时间点
     */
    fun updateLineTime(timeMs: Long) {
        // A positive time draws the line, subject to the fragment conditions in drawCursor.
        lineTime = timeMs
        invalidate()
    }

    /**
     * 拖动游标后调用
     */
    protected open fun onDragMoved() {

    }

    /**
     * Converts a drag into cursor movement. The first scroll of a gesture only starts the drag and
     * notifies listeners. Later ones shift cursorValue, clamp it, and return false whenever a
     * clamp or the wave boundary was applied.
     */
    final override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        Log.i("touch_tag", "onScroll")
        updateTimeRange()
        Log.i("touch_tag", "do onScroll")

        // While locked, drags are consumed without moving anything.
        if (AccessGate.isLocked()) return true

        e2.pointerCount
        // Drags are ignored while a pinch is active, so two fingers only zoom.
        if (getScaleGestureDetect().isInProgress) {
            return false
        }
        // Consuming the first event without moving lets listeners see onCursorMoveStart before any
        // position change.
        if (!dragging) {
            dragging = true
            if (mOnCursorListener != null) {
                mOnCursorListener!!.onCursorMoveStart(cursorValue)
            }

            return true
        }
        status = 2
        // distanceX is positive when the finger moves left, which advances the cursor: 18 px at
        // 0.018 px/ms is 1000 ms.
        val deltaMs = distanceX / unitMsPixel
        Log.i("BMTAEdV", "unitPixel: $unitMsPixel")
        cursorValue =
            cursorValue + deltaMs.toLong()
        onDragMoved()
        Log.i(
            "deadline_tag",
            "cursorValue=" + DurationFormatter.format(
                cursorValue
            ) + "; mScaleInfo!!.startValue=" + DurationFormatter.format(
                startValue
            ) + "; mScaleInfo!!.endValue=" + DurationFormatter.format(endValue)
        )
        // The offsetY setter clamps the accumulated vertical drag to the track height.
        offsetY = offsetY.plus(distanceY)
        var inRange = true
        if (cursorValue < startValue) {
            cursorValue = startValue
            inRange = false
        } else if (cursorValue > endValue - (tickMarkStrategy?.cursorEndOffset
                ?: 0L)
        ) {
            // The clamp matches computeScroll: the upper bound is the end minus the tick
            // strategy's end offset.
            cursorValue =
                endValue - (tickMarkStrategy?.cursorEndOffset ?: 0L)
            inRange = false
        }
        // The subclass's wave boundary takes priority over the range clamp and always makes the
        // result false.
        val result = if (isCursorOutOfBounds) {
            cursorValue = boundaryCursorValue
            false
        } else {
            inRange
        }
        invalidate()
        return result
    }

    final override fun onShowPress(e: MotionEvent) {

    }

    final override fun onSingleTapUp(e: MotionEvent): Boolean = false

    /**
     * Recomputes the cursor x and the zoom limits from the new width. Until this runs,
     * maxUnitPixel and minUnitPixel are 0, and any pinch hits a limit at once.
     */
    final override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mW = w
        Log.i("init_tag", "onSizeChanged()")

        // With keyTickHeight 30 px and tickRatio 0.67, sub ticks are 20.1 px.
        subTickHeight = keyTickHeight * tickRatio
        cursorPosition = w * mCursorPositionProportion
        if (minScreenSpanValue > 0 && maxScreenSpanValue > 0) {
            val viewWidth: Float = mW * 1.0f
            // On a 1080 px view the scale may range from 1080/360000 = 0.003 up to 1080/6000 =
            // 0.18 px per ms.
            maxUnitPixel = viewWidth / minScreenSpanValue
            minUnitPixel = viewWidth / maxScreenSpanValue
        }
    }

    /**
     * Every event goes to both detectors, and the event is always consumed so the view keeps
     * receiving the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        this.getScaleGestureDetect().onTouchEvent(event)
        this.getGestureDetectorCompat().onTouchEvent(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Progress-driven cursor updates are paused for the whole touch.
                this@MultiBaseBraveVelView.canProgressUpdate = false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A fling (status 3) outlives the finger, so progress updates and the move-end
                // callback wait until computeScroll sees the scroller stop.
                if (this@MultiBaseBraveVelView.status != 3) {
                    this@MultiBaseBraveVelView.canProgressUpdate = true
                }

                if (this@MultiBaseBraveVelView.dragging && this@MultiBaseBraveVelView.status != 3) {
                    if (this@MultiBaseBraveVelView.mOnCursorListener != null) {
                        this@MultiBaseBraveVelView.mOnCursorListener!!.onCursorMoveEnd(this@MultiBaseBraveVelView.cursorValue)
                    }
                }

                this@MultiBaseBraveVelView.dragging = false
                // Only the finger-down, drag and pinch states end with the touch; the fling state
                // is left for computeScroll to clear.
                if (this@MultiBaseBraveVelView.status == 1 || this@MultiBaseBraveVelView.status == 2 || this@MultiBaseBraveVelView.status == 4) {
                    this@MultiBaseBraveVelView.status = 0
                }
            }
        }

        return true
    }

    interface CursorChangeListener

    interface CursorListener {
        fun onCursorChanged(timeMs: Long, refresh: Boolean)
        fun onCursorMoveStart(cursorValue: Long)
        fun onCursorMoveEnd(cursorValue: Long)
    }

    interface TickMarkStrategy {
        val cursorEndOffset: Long
    }

    /**
     * Linear map anchored at the cursor: with cursorPosition 540, cursorValue 10000 and 0.018
     * px/ms, time 12000 lands at 576.
     */
    fun valueToPosition(value: Long): Float {
        val position = cursorPosition + (value - cursorValue) * unitMsPixel
        return position
    }

    /**
     * Fragments drive the end-of-range rule, the time line visibility and the zoom cache reset; an
     * empty list makes endValue fall back to its stored value.
     */
    protected abstract val audioFragments: List<TimelineFragment>

}
