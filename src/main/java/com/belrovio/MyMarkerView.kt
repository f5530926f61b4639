package com.belrovio

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class MyMarkerView(
    context: Context,
    layoutResource: Int,
    private val allTiles: List<GaugeTile>,
    private val selectedSensorIndices: List<Int>
) : MarkerView(context, layoutResource) {

    private val tvContent: TextView = findViewById(R.id.tvContent)

    // Questa funzione viene chiamata da MPAndroidChart ogni volta che tocchi un punto
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        if (e == null) return

        // Recuperiamo l'indice del dataset (0 per il primo grafico, 1 per il secondo, ecc.)
        // MPAndroidChart ci dice quale dataset è stato toccato tramite l'oggetto highlight
        val dataSetIndex = highlight?.dataSetIndex ?: 0

        // Maps the touched dataset to a tile through selectedSensorIndices; both range checks stop
        // a stray index from throwing, leaving the previous text shown.
        if (dataSetIndex in selectedSensorIndices.indices) {
            val sensorIndex = selectedSensorIndices[dataSetIndex]

            if (sensorIndex in allTiles.indices) {
                val sensor = allTiles[sensorIndex]

                // Formattazione del testo (es: "CLT: 38.00 °C")
                // Mostriamo nome, valore e unità di misura
                tvContent.text = "${sensor.label}: ${"%.2f".format(e.y)} ${sensor.unit}"
            }
        }

        // super measures and lays out the marker, so it runs after the text is set to size the
        // view to the new text.
        super.refreshContent(e, highlight)
    }

    /**
     * Width 200 gives x -100, so the marker's bottom centre sits on the touched point.
     */
    override fun getOffset(): MPPointF {
        // Centra il marker sopra il punto
        return MPPointF(-(width / 2f), -height.toFloat())
    }
}
