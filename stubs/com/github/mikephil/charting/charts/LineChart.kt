// Stands in for the chart library (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight

/**
 * Draws each data set as a line in its colour, scaled to the view, with the axes' ranges and a
 * legend. A touch picks the nearest entry and shows the marker there; with pinch zoom on, two
 * fingers stretch the horizontal scale.
 */
class LineChart(context: Context) : View(context) {
    /**
     * Never drawn here, though the library draws an enabled description.
     */
    val description = Description()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    var marker: MarkerView? = null

    var data: LineData? = null
        set(value) {
            field = value
            touched = null
        }

    /**
     * Touch starts off here, unlike the library, whose charts take touches until
     * setTouchEnabled(false).
     */
    private var touchEnabled = false
    private var pinchZoom = false
    private var zoom = 1f
    private var panX = 0f
    private var touched: Entry? = null

    private val density = resources.displayMetrics.density
    private val margin = 32 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newZoom = (zoom * detector.scaleFactor).coerceIn(1f, 20f)
            panX = detector.focusX - (detector.focusX - panX) * (newZoom / zoom)
            zoom = newZoom
            invalidate()
            return true
        }
    })

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setPinchZoom(enabled: Boolean) {
        pinchZoom = enabled
    }

    /** Removes the data, so the chart draws nothing. */
    fun clear() {
        data = null
        invalidate()
    }

    // The data's ranges, widened where all values are equal, and where an entry lies on the view
    // between the margins, with the zoom applied to x.
    private inner class Bounds(entries: List<Entry>) {
        val minX = entries.minOf { it.x }
        val maxX = entries.maxOf { it.x }.let { if (it == minX) it + 1f else it }
        val minY = entries.minOf { it.y }
        val maxY = entries.maxOf { it.y }.let { if (it == minY) it + 1f else it }

        fun toScreen(entry: Entry): PointF {
            val x = margin + (entry.x - minX) / (maxX - minX) * (width - 2 * margin)
            val y = height - 2 * margin - (entry.y - minY) / (maxY - minY) * (height - 3 * margin)
            return PointF(x * zoom + panX, y)
        }
    }

    private fun bounds(): Bounds? = data?.dataSets?.flatMap { it.entries }?.takeIf { it.isNotEmpty() }?.let { Bounds(it) }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled) return false
        if (pinchZoom) scaleDetector.onTouchEvent(event)
        val picking = event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE
        val bounds = if (event.pointerCount == 1 && picking) bounds() else null
        if (bounds != null) {
            val dataSets = data?.dataSets.orEmpty()
            val nearest = dataSets.indices.flatMap { i -> dataSets[i].entries.map { i to it } }.minByOrNull { (_, entry) ->
                val point = bounds.toScreen(entry)
                (point.x - event.x) * (point.x - event.x) + (point.y - event.y) * (point.y - event.y)
            }
            if (nearest != null) {
                val (index, entry) = nearest
                touched = entry
                marker?.refreshContent(entry, Highlight(entry.x, entry.y, index))
                invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val dataSets = data?.dataSets.orEmpty()
        // With no data or no entries this draws nothing, where the library writes its no-data
        // text.
        val bounds = bounds() ?: return
        paint.textSize = 10 * density

        dataSets.forEachIndexed { i, set ->
            val points = set.entries.map { bounds.toScreen(it) }
            val path = Path()
            points.forEachIndexed { n, p -> if (n == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = set.lineWidth * density
            paint.color = set.color
            canvas.drawPath(path, paint)
            paint.style = Paint.Style.FILL
            if (set.isDrawCirclesEnabled) points.forEach { canvas.drawCircle(it.x, it.y, 3 * density, paint) }
            paint.color = set.valueTextColor
            paint.textSize = set.valueTextSize
            // Values are drawn for every set, with no check of whether value drawing is enabled,
            // as the library makes.
            set.entries.zip(points).forEach { (e, p) -> canvas.drawText("%.1f".format(e.y), p.x, p.y - 4, paint) }
            paint.textSize = 10 * density

            if (legend.isEnabled) {
                val x = margin + i * 80 * density
                paint.color = set.color
                canvas.drawRect(x, height - margin / 2 - 8 * density, x + 8 * density, height - margin / 2, paint)
                paint.color = legend.textColor
                canvas.drawText(set.label, x + 12 * density, height - margin / 2, paint)
            }
        }

        val axisY = height - 2 * margin + 14 * density
        if (xAxis.isEnabled) {
            paint.color = xAxis.textColor
            canvas.drawText("%.1f".format(bounds.minX), margin, axisY, paint)
            canvas.drawText("%.1f".format(bounds.maxX), width - 2 * margin, axisY, paint)
        }
        if (axisLeft.isEnabled) {
            paint.color = axisLeft.textColor
            canvas.drawText("%.1f".format(bounds.maxY), 2f, margin, paint)
            canvas.drawText("%.1f".format(bounds.minY), 2f, height - 2 * margin, paint)
        }
        if (axisRight.isEnabled) {
            paint.color = axisRight.textColor
            canvas.drawText("%.1f".format(bounds.maxY), width - margin + 2f, margin, paint)
            canvas.drawText("%.1f".format(bounds.minY), width - margin + 2f, height - 2 * margin, paint)
        }

        val entry = touched ?: return
        val point = bounds.toScreen(entry)
        marker?.drawAt(canvas, point.x, point.y)
    }
}
