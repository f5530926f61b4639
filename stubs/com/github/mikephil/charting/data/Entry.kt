// Stands in for the chart library (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.data

/** One point of a data set. */
open class Entry(var x: Float, var y: Float)
