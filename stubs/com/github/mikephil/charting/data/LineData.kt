// Stands in for the chart library (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/** The data sets a LineChart shows, in drawing order. */
class LineData(val dataSets: List<ILineDataSet>)
