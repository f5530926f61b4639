// Stands in for the chart library (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.highlight

/** A touched entry's values and the index of its data set in the chart's data. */
class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
