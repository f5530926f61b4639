// Stands in for the chart library (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.utils

/** A point or an offset in pixels. */
class MPPointF(var x: Float, var y: Float)
