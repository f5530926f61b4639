// Stands in for the chart library (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.components

import android.graphics.Color

/** A part of the chart that LineChart draws in textColor while it is enabled. */
open class ComponentBase {
    var isEnabled: Boolean = true
    var textColor: Int = Color.BLACK
}

/** The chart's description, which the app only switches off. */
class Description : ComponentBase()

/** The colour key of the data sets, under the plot. */
class Legend : ComponentBase()

/** The horizontal axis: its lowest and highest value under the plot. */
class XAxis : ComponentBase()

/** A vertical axis: its lowest and highest value beside the plot. */
class YAxis : ComponentBase()
