// Stands in for the chart library (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry

/** What LineChart reads of a data set to draw it. */
interface ILineDataSet {
    val entries: List<Entry>
    val label: String
    val color: Int
    val lineWidth: Float
    val valueTextColor: Int
    val valueTextSize: Float
    val isDrawCirclesEnabled: Boolean
}
