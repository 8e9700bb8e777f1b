/*
 * Draws a tone-curve editor and turns touch drags into curve edits. The editor is a 9-by-9 grid
 * with a border, the curves drawn by a CurvesRenderer, and handle drawables on the active
 * channel's control points. onLayout must run before drawing or touch handling can work, since it
 * fills the renderer's width, height, margin and inset scale matrix. On touch, a drag picks the
 * nearest point or adds one, moves it in normalised 0..1 coordinates and removes it if it crosses
 * a neighbour, and the renderer is notified at most every 30 ms and once on release. applyCurves
 * wraps red, green and blue lookup arrays in one CURVES edit and sends the merged edit list to the
 * hosting activity.
 */
package com.fenvaro.lib.photos.editor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import com.fenvaro.media.matrix.proc.base.CurveChannel
import com.fenvaro.media.matrix.proc.base.CurvePoint
import com.fenvaro.media.matrix.proc.base.CurvesRenderer
import edit.CurvesData
import edit.CurvesEdit
import editor.EditorController
import filters.FilterFlags
import history.HistoryManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import options.CurvesOptions
import types.EditType

class EditorCurvesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var controller: EditorController? = null
    private var options: CurvesOptions = CurvesOptions()

    private var curveList: ArrayList<CurvesEdit>? = ArrayList()
    /**
     * Built with this view and the starting options; while it is null, onDraw draws nothing and
     * onTouchEvent hands every event to View.
     */
    private var curveState: CurvesRenderer? = CurvesRenderer(this, options)

    private val handleDrawable: Drawable? =
        context.getDrawable(R.drawable.ic_crop_handle)
    /**
     * Handle diameter in pixels; half of it becomes the grid margin in onLayout, so handles on the
     * grid edge stay inside the view.
     */
    private val handleSize = resources.getDimension(R.dimen.crop_control_size).toInt()
    private var curveSession: CurvesEdit? = CurvesEdit()

    /**
     * Set while a histogram pass runs; calls to setBitmap that arrive meanwhile are dropped, not
     * queued.
     */
    private var histogramBusy = false

    // The stored value is the passed value
    var curvesType = 0
        set(value) {
            // Every assignment stores the assigned value.
            field = value
        }

    private var curveUpdateListener: OnCurveUpdateListener? = null

    private val historyManager = HistoryManager(1)

    /**
     * Per-intensity counts for 0..255, filled by setHistoryData from the 768-entry buffer that
     * setBitmap builds.
     */
    private val redData = IntArray(256)
    private val greenData = IntArray(256)
    private val blueData = IntArray(256)
    private var path = Path()

    fun setOnCurveUpdateListener(onCurveUpdateListener: OnCurveUpdateListener) {
        this.curveUpdateListener = onCurveUpdateListener
    }

    fun setController(controller: EditorController) {
        this.controller = controller
    }

    /**
     * Does nothing until a controller is set, and the controller must be a PhotoEditorActivity
     * because it is cast to one. Null arrays go into CurvesData unchanged.
     */
    fun applyCurves(red: IntArray?, green: IntArray?, blue: IntArray?) {
        controller?.let { (it as PhotoEditorActivity).getEditHelper() }?.also { helper ->
            val editOption = CurvesData(
                red,
                green,
                blue,
                options.rgbCurveColor,
                options.redCurveColor,
                options.greenCurveColor,
                options.blueCurveColor
            )
            val type = EditType.CURVES
            // The same session object is used on every call; only this method adds to curveList,
            // so after the first call the loop below finds this instance and rewrites it in place.
            val session = curveSession!!
            session.selectType(type)
            session.curvesData = editOption
            // Keeps at most one CURVES entry: an existing entry takes the new type and data, and
            // otherwise the session is appended.
            if (curveList!!.any { it.type == type }) {
                for (curve in curveList!!) {
                    if (curve.type == type) {
                        curve.selectType(session.type)
                        curve.curvesData = session.curvesData
                        break
                    }
                }
            } else {
                curveList!!.add(session)
            }
            // An empty merge result restores the helper's default edits instead of applying an
            // empty list.
            val mList = helper.mergeEdits(curveList, FilterFlags(false, false))
            if (mList.size > 0) {
                (controller as PhotoEditorActivity).applyEdits(mList)
            } else {
                (controller as PhotoEditorActivity).restoreEdits(
                    helper.defaultEdits(),
                    true
                )
            }
        }
    }

    /**
     * Expects red at 0..255, green at 256..511 and blue at 512..767, so the array needs at least
     * 768 entries or arraycopy throws; null leaves the data and the view unchanged.
     */
    private fun setHistoryData(edit: IntArray?) {
        edit?.also {
            System.arraycopy(it, 0, redData, 0, 256)
            System.arraycopy(it, 256, greenData, 0, 256)
            System.arraycopy(it, 512, blueData, 0, 256)
            invalidate()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        curveState?.also {
            val width = right - left
            val height = bottom - top
            val margin = handleSize / 2

            it.width = width.toFloat()
            it.height = height.toFloat()
            it.margin = margin.toFloat()

            // Scale factors that shrink the full-size grid by one margin on each side, about the
            // view centre; for example width 1000 with margin 20 gives 960 / 1000 = 0.96.
            val gridWidth = (width - margin * 2).toFloat() / width
            val gridHeight = (height - margin * 2).toFloat() / height
            val px = width.toFloat() / 2
            val py = height.toFloat() / 2
            it.matrix.apply {
                reset()
                postScale(gridWidth, gridHeight, px, py)
            }
            // A real size or position change resets the editor to the combined RGB channel.
            if (changed) curveState!!.channel = CurveChannel.RGB
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        curveState?.also { state ->
            if (state.drawDisabled) return@also
            val paint = state.paint
            paint.apply {
                color = state.options.gridColor
                strokeWidth = 3f
                strokeCap = Paint.Cap.ROUND
                style = Paint.Style.STROKE
            }
            val mainWidth = state.width
            val mainHeight = state.height

            // Nine cells per side, so eight inner lines are drawn each way, at multiples of one
            // ninth of the width and height.
            val grid = 9f
            val difY = mainHeight / grid
            val difX = mainWidth / grid

            val matrix = state.matrix
            // The grid and border go through the inset matrix; the matrix is then cleared for the
            // curves, and handle points are mapped through the same matrix by hand below.
            canvas.setMatrix(matrix)
            repeat((grid - 1).toInt()) { i ->
                val startY = (i + 1) * difY
                canvas.drawLine(0f, startY, mainWidth, startY, paint)

                val startX = (i + 1) * difX
                canvas.drawLine(startX, 0f, startX, mainHeight, paint)
            }

            paint.apply {
                color = state.options.borderColor
                strokeWidth = 6f
            }
            canvas.drawRect(0f, 0f, mainWidth, mainHeight, paint)
            canvas.setMatrix(null)
            var cPoints: Array<CurvePoint>? = null
            when (state.channel) {
                CurveChannel.RGB -> {
                    // In RGB mode the combined curve is always drawn and only its points get
                    // handles; each colour curve is drawn only when it differs from its default.
                    repeat(4) { i ->
                        val pos = CurvesRenderer.CHANNELS[i]
                        if (pos == CurveChannel.RGB) {
                            cPoints = state.drawCurve(canvas, pos, i)
                        } else {
                            if (!state.curves[i].isDefault()) {
                                state.drawCurve(canvas, CurvesRenderer.CHANNELS[i], i)
                            }
                        }
                    }
                }

                else -> {
                    // A single channel draws only its own curve, found by the enum ordinal, so the
                    // curves array must follow CurveChannel order.
                    cPoints = state.drawCurve(canvas, state.channel, state.channel.ordinal)
                }
            }
            // Each handle is centred on its mapped point; with a handle size of 48, a point at
            // (300, 200) gets bounds 276..324 by 176..224.
            cPoints?.forEach { p ->
                val point = floatArrayOf(p.x, p.y)
                matrix.mapPoints(point)

                val x = point[0]
                val y = point[1]

                val view = state.host.view as EditorCurvesView
                val d = view.handleSize
                val r = d / 2
                val left = x.toInt() - r
                val top = y.toInt() - r
                view.handleDrawable!!.apply {
                    setBounds(left, top, left + d, top + d)
                }.draw(canvas)
            }
        }
    }

    /**
     * Counts every pixel's red, green and blue values into one 768-slot buffer, then on the main
     * thread clears the busy flag and passes the buffer to setHistoryData. A recycled bitmap
     * yields an all-zero histogram.
     */
    fun setBitmap(bitmap: Bitmap) {
        if (histogramBusy) return
        ViewCoroutineScope().launch {
            histogramBusy = true
            val buff = IntArray(768)
            try {
                bitmap?.also { bitmap ->
                    if (!bitmap.isRecycled) {
                        val w = bitmap.width
                        val h = bitmap.height

                        // This single w*h allocation is the likeliest source of the
                        // OutOfMemoryError caught below, which would leave the buffer all zero.
                        val pixels = IntArray(w * h)
                        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
                        for (x in 0 until w) {
                            for (y in 0 until h) {
                                val offset = y * w + x
                                val red = Color.red(pixels[offset])
                                val green = Color.green(pixels[offset])
                                val blue = Color.blue(pixels[offset])
                                // Increase the values of colors on the frequency array
                                buff[red] = buff[red] + 1
                                // Green counts start at slot 256 and blue counts at 512, matching
                                // the offsets setHistoryData copies from.
                                buff[256 + green] = buff[256 + green] + 1
                                buff[512 + blue] = buff[512 + blue] + 1
                            }
                        }
                    }
                }
            } catch (oom: OutOfMemoryError) {
                // Ignored; whatever was counted so far is still applied
            }
            withContext(Dispatchers.Main) {
                histogramBusy = false
                setHistoryData(buff)
            }
        }

    }

    /**
     * Only single-pointer events are handled. While curveState exists every event is consumed, and
     * View gets the event only when the event or the renderer is null.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        event?.also { e ->
            curveState?.also { state ->
                if (e.pointerCount == 1) {
                    var x = e.x
                    var y = e.y

                    val offset = state.margin
                    val mainWidth = state.width

                    // The touch point is clamped into the inset square, then divided by the
                    // square's side so cx and cy fall in 0..1; with width 1000 and margin 20, x =
                    // 500 gives (500 - 20) / 960 = 0.5.
                    if (x < offset) x = offset
                    if (y < offset) y = offset
                    if (x > mainWidth - offset) x = mainWidth - offset
                    if (y > mainWidth - offset) y = mainWidth - offset


                    val fWidth = (mainWidth - offset * 2)
                    val cy = (y - offset) / fWidth
                    var cx = (x - offset) / fWidth

                    // Release sends a final update and clears the selection and the removed flag,
                    // so the next drag starts fresh.
                    if (e.actionMasked == MotionEvent.ACTION_UP) {
                        state.notifyCurveChanged()
                        state.selectedIndex = -1
                        state.pointRemoved = false
                    } else if (e.actionMasked == MotionEvent.ACTION_MOVE && !state.pointRemoved) {
                        val time = System.currentTimeMillis() - state.lastUpdateTime
                        var selectedIndex: Int
                        val pos = state.channel.ordinal
                        val curve = state.curves[pos]
                        selectedIndex = state.selectedIndex
                        // On the first move of a drag the nearest point in normalised space is
                        // chosen. If it is over 100 px away (distance times view width, e.g. 0.12
                        // × 1000 = 120) and the curve has fewer than 10 points, a point is added
                        // at the touch and the index returned by addPoint is selected.
                        if (selectedIndex == -1) {
                            var length =
                                Math.hypot(
                                    (curve.pointAt(0)!!.x - cx).toDouble(),
                                    (curve.pointAt(0)!!.y - cy).toDouble()
                                )
                            var idx = 0
                            for (i in 1 until curve.points.size) {
                                val tempLength =
                                    Math.hypot(
                                        (curve.pointAt(i)!!.x - cx).toDouble(),
                                        (curve.pointAt(i)!!.y - cy).toDouble()
                                    )
                                if (tempLength < length) {
                                    length = tempLength
                                    idx = i
                                }
                            }
                            val delta = length * state.width
                            if (delta > 100 && curve.points.size < 10) {
                                idx = -1
                            }
                            if (idx == -1) {
                                state.selectedIndex = state.curves[pos].addPoint(
                                    CurvePoint(
                                        cx,
                                        cy
                                    )
                                )
                            } else {
                                state.selectedIndex = idx
                            }
                            selectedIndex = state.selectedIndex
                        }

                        // The first point cannot move right of 0.95, and the last point cannot
                        // move left of 0.05.
                        if (selectedIndex == 0) {
                            if (cx > 0.95f) {
                                cx = 0.95f
                            }
                        }
                        if (selectedIndex == curve.points.size - 1) {
                            if (cx < 0.05f) {
                                cx = 0.05f
                            }
                        }

                        // A point dragged past one of its neighbours is removed
                        val fPoints: ArrayList<CurvePoint> = curve.points
                        var drop = false
                        for (i in 0 until selectedIndex) {
                            if (fPoints[i].x > cx) {
                                drop = true
                                break
                            }
                        }
                        for (i in selectedIndex + 1 until fPoints.size) {
                            if (fPoints[i].x < cx) {
                                drop = true
                                break
                            }
                        }
                        if (drop) {
                            // Removal needs more than two points, so the curve keeps both
                            // endpoints; pointRemoved then makes the rest of the drag be ignored
                            // until release.
                            if (selectedIndex != -1 && fPoints.size > 2) {
                                fPoints.removeAt(selectedIndex)
                                if (fPoints.size < 2) curve.reset()
                                fPoints.sort()
                                state.selectedIndex = -1
                                state.pointRemoved = true
                            }
                        } else {
                            if (selectedIndex in 0..<fPoints.size) {
                                val p = fPoints[selectedIndex]
                                val oldX = p.x
                                val oldY = p.y
                                p.x = cx
                                p.y = cy
                                // An inner point must stay more than 0.05 inside the first and
                                // last x, or the whole move is undone, y included; with ends at 0
                                // and 1, a drag to x = 0.03 keeps the old position.
                                if (fPoints.size > 1 && selectedIndex != fPoints.size - 1 && selectedIndex != 0) {
                                    val a = fPoints[0]
                                    val b = fPoints[fPoints.size - 1]
                                    if (p.x <= a.x + 0.05 || p.x >= b.x - 0.05) {
                                        p.x = oldX
                                        p.y = oldY
                                    }
                                }
                            }
                        }
                        (state.host.view as EditorCurvesView).invalidate()

                        // The view redraws on every move, but the renderer is told of the change
                        // at most once per 30 ms during a drag.
                        if (time >= 30) {
                            state.lastUpdateTime = System.currentTimeMillis()
                            state.notifyCurveChanged()
                        }
                        return true
                    }
                }
                return true
            }

        }
        return super.onTouchEvent(event)
    }

    /**
     * Switches which channel onDraw shows and which curve touches edit, since both index by the
     * channel's ordinal.
     */
    fun setCurveType(type: CurveChannel) {
        curveState?.also {
            it.channel = type
            invalidate()
        }
    }
}
