// Stands in for the chart library (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.components

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 * A view drawn by LineChart at the touched entry. It inflates its layout into itself; subclasses
 * fill it in refreshContent and place it with getOffset.
 */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
    }

    /** Measures and lays out the marker for its current content. */
    open fun refreshContent(e: Entry?, highlight: Highlight?) {
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        measure(unspecified, unspecified)
        layout(0, 0, measuredWidth, measuredHeight)
    }

    open fun getOffset(): MPPointF = MPPointF(0f, 0f)

    /** Draws the marker at the point moved by getOffset. */
    fun drawAt(canvas: Canvas, x: Float, y: Float) {
        val offset = getOffset()
        canvas.save()
        canvas.translate(x + offset.x, y + offset.y)
        draw(canvas)
        canvas.restore()
    }
}
