// Stands in for the chart library (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/** A labelled series of entries drawn as one line; lineWidth is in dp, valueTextSize in px. */
class LineDataSet(override val entries: List<Entry>, override val label: String) : ILineDataSet {
    override var color: Int = Color.CYAN
    override var lineWidth: Float = 1f
    override var valueTextColor: Int = Color.BLACK
    override var valueTextSize: Float = 9f
    override var isDrawCirclesEnabled: Boolean = true
        private set

    fun setDrawCircles(enabled: Boolean) {
        isDrawCirclesEnabled = enabled
    }
}
