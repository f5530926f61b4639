/*
 * Renders a black full-screen panel for browsing engine sensor logs, fed here by a remembered list
 * of generated sample entries. A switch sets showGauges. While the switch is off, a scrollable row
 * of checkboxes edits the per-sensor flags, and a button toggles isXAxisTime. LineGraph then draws
 * the samples using those flags and a list of twelve GaugeTile definitions. All view state is held
 * in remember blocks, so it survives recomposition, and each toggle redraws through Compose state
 * reads.
 */
package com.belrovio

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belrovio.data.Log

@Composable
fun LogDetailGaugeContent() {
    // Sample data: 101 entries one second apart, with values flipping sign at regular intervals
    val dummyLogs = remember {
        mutableStateListOf<Log>().apply {
            // Read once inside remember, so the timestamps stay fixed across recompositions. The
            // product i * 1000 is an Int, but adding it to currentTime makes a Long.
            val currentTime = System.currentTimeMillis()
            for (i in 0..100) {
                // Each sensor value is a base plus a step times i, negated when i is a multiple of
                // that sensor's divisor. For rpm, i = 10 gives 1000 - 500 = 500 and i = 11 gives
                // 1000 + 550 = 1550, while i = 0 stays at the base whatever the sign.
                add(
                    Log(
                        sessionId = 12345L,
                        timestamp = currentTime + i * 1000,
                        rpm = (1000 + i * 50 * if (i % 10 == 0) -1 else 1).toFloat(),
                        map = (50 + i * 0.5 * if (i % 5 == 0) -1 else 1).toFloat(),
                        tps = (10 + i * 0.2 * if (i % 3 == 0) -1 else 1).toFloat(),
                        afr = (12 + i * 0.05 * if (i % 2 == 0) -1 else 1).toFloat(),
                        oil_press = (1 + i * 0.02 * if (i % 4 == 0) -1 else 1).toFloat(),
                        fuel_press = (2 + i * 0.03 * if (i % 6 == 0) -1 else 1).toFloat(),
                        clt = (70 + i * 0.1 * if (i % 7 == 0) -1 else 1).toFloat(),
                        mat = (20 + i * 0.08 * if (i % 8 == 0) -1 else 1).toFloat(),
                        oil_temp = (80 + i * 0.15 * if (i % 9 == 0) -1 else 1).toFloat(),
                        ign = (10 + i * 0.1 * if (i % 11 == 0) -1 else 1).toFloat(),
                        batt = (2 + i * 0.01 * if (i % 12 == 0) -1 else 1).toFloat(),
                        injpw = (120 + i * 0.1 * if (i % 13 == 0) -1 else 1).toFloat()
                    )
                )
            }
        }
    }
    var showGauges by remember { mutableStateOf(false) }
    var selectedLogIndex by remember { mutableStateOf(0) }
    // There are twelve flags, one per sensor, and index i must refer to the same sensor as
    // allTiles[i] and tiles[i].
    val selectedSensors = remember { mutableStateListOf(true, true, true, true, true, true, true, true, true, true, true, true) }
    var isXAxisTime by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text("Gauges", color = Color.White)
            // Checking the switch sets showGauges to true, which removes the whole graph section
            // below and leaves only this row.
            Switch(
                checked = showGauges,
                onCheckedChange = { showGauges = it }
            )
            Text("Line Graph", color = Color.White)
        }

        if (dummyLogs.isNotEmpty() && !showGauges) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Scrolls sideways so that all twelve checkbox and label pairs stay reachable when
                // they are wider than the screen.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // This reads indexes 0..11 of both selectedSensors and allTiles, so each
                    // needs at least twelve entries or the loop throws IndexOutOfBoundsException.
                    for (i in 0..11) {
                        // Each lambda captures its own loop value of i, so a checkbox toggles only
                        // its own flag. Writing to the state list recomposes this row and
                        // LineGraph.
                        Checkbox(
                            checked = selectedSensors[i],
                            onCheckedChange = { selectedSensors[i] = it }
                        )
                        Text(allTiles[i].label, color = Color.White)
                    }
                }
                // Flips isXAxisTime, which starts false and is passed unchanged to LineGraph.
                Button(onClick = { isXAxisTime = !isXAxisTime }) {
                    Text("Toggle X-Axis")
                }
                // Remembered inside the conditional branch, so the list leaves composition when
                // the switch is checked and is rebuilt when it is cleared. Only the BOOST and BATT
                // tiles carry an explicit TileType.
                val tiles = remember {
                    listOf(
                        GaugeTile("rpm", "RPM", "RPM", 0f, 8000f, "rpm"),
                        GaugeTile("boost", "BOOST", "MAP", -1f, 1.5f, "bar", TileType.BOOST),
                        GaugeTile("tps", "TPS", "TPS", 0f, 100f, "%"),
                        GaugeTile("afr", "AFR", "AFR", 0f, 20f, "afr"),
                        GaugeTile("oil_p", "Oil P.", "OIL_PRESS", 0f, 7f, "bar"),
                        GaugeTile("fuel_p", "Fuel P.", "FUEL_PRESS", 0f, 5f, "bar"),
                        GaugeTile("clt", "CLT", "CLT", 0f, 120f, "\u00b0C"),
                        GaugeTile("mat", "MAT", "MAT", 0f, 80f, "\u00b0C"),
                        GaugeTile("oil_t", "Oil T.", "OIL_TEMP", 0f, 150f, "\u00b0C"),
                        GaugeTile("ign", "Ignition", "IGN", 0f, 45f, "deg"),
                        GaugeTile("inj", "Injector", "INJPW", 0f, 10f, "ms"),
                        GaugeTile("batt", "BATT", "BATT", 0f, 16f, "V", TileType.BATT)
                    )
                }
                // LineGraph receives the same state list objects that the checkboxes and sample
                // data live in, so flag changes reach the graph on the next recomposition.
                LineGraph(logs = dummyLogs, selectedSensors = selectedSensors, isXAxisTime = isXAxisTime, allTiles = tiles)
            }
        }
    }
}
