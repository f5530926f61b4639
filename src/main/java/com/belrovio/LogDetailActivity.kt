/*
 * Shows one recorded session's engine log samples, either as a grid of gauges for a single
 * selected sample or as a multi-series line chart. LogDetailActivity reads a session id from its
 * intent and hands it to LogDetailScreen, which asks LogViewModel for that session's logs and
 * passes the collected list to LogDetailScreenContent. The content holds the shared UI state: the
 * gauge/graph switch, the selected sample index, playback, and twelve sensor flags. The positions
 * of those flags match the tile list, the value mapping in LineGraph and its colour list. Playback
 * advances the index every 400 ms, and the timeline scrolls to follow it.
 */
package com.belrovio

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belrovio.data.Log
import com.belrovio.ui.theme.BelroVioTheme
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LogDetailActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "SESSION_ID" extra yields -1L, which LogDetailScreen treats as no session and
        // never queries.
        val sessionId = intent.getLongExtra("SESSION_ID", -1L)
        setContent {
            BelroVioTheme {
                LogDetailScreen(sessionId)
            }
        }
    }
}

@Composable
fun LogDetailScreen(sessionId: Long) {
    val context = LocalContext.current
    // The view model is built through its factory with the application context; viewModel()
    // returns the same instance for this activity across recompositions and configuration changes.
    val viewModel: LogViewModel = viewModel(
        factory = LogViewModel.factory(context.applicationContext as Application)
    )
    // Recomposes whenever viewModel.logs emits a new list; while that list is empty the content
    // below renders nothing but the switch row.
    val logs by viewModel.logs.collectAsState()

    // Keyed on sessionId, so the request runs on first composition and again only if a different
    // id is passed, not on every recomposition.
    LaunchedEffect(sessionId) {
        if (sessionId != -1L) {
            viewModel.getLogsBySession(sessionId)
        }
    }

    LogDetailScreenContent(logs)
}

@Composable
fun LogDetailScreenContent(logs: List<Log>) {
    val context = LocalContext.current
    // showGauges, selectedLogIndex and isPlaying use rememberSaveable, so they survive rotation;
    // the timeline's scroll state below uses plain remember and starts over.
    var showGauges by rememberSaveable { mutableStateOf(true) }
    var selectedLogIndex by rememberSaveable { mutableStateOf(0) }
    var isPlaying by rememberSaveable { mutableStateOf(false) }
    val timelineListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // Restarts each time isPlaying flips. While playing it steps the index every 400 ms until the
    // last sample: with 3 logs from index 0 it goes 0, 1, 2 in 800 ms, then rewinds to 0 and
    // clears isPlaying. Pausing sets isPlaying false, which cancels this coroutine inside delay,
    // so the rewind lines never run and the index stays where it stopped.
    LaunchedEffect(isPlaying) {
        if (isPlaying) {
            // With a single log the condition fails at once, so pressing play only resets to 0 and
            // switches itself off.
            while (selectedLogIndex < logs.size - 1 && isActive) {
                delay(400)
                selectedLogIndex++
            }
            selectedLogIndex = 0
            isPlaying = false
        }
    }

    // Each index change, whether from playback or a tap, scrolls the timeline so the selected cell
    // comes into view; the animation is launched in the screen's scope rather than in this
    // effect's own coroutine.
    LaunchedEffect(selectedLogIndex) {
        coroutineScope.launch {
            timelineListState.animateScrollToItem(selectedLogIndex)
        }
    }

    // Twelve flags, one per entry of allTiles in the same order, all on at first. listSaver stores
    // them as a plain list and rebuilds a snapshot state list on restore, so toggling a checkbox
    // recomposes the graph and the choice survives rotation.
    val selectedSensors = rememberSaveable(saver = listSaver(save = { it.toList() }, restore = { it.toMutableStateList() })) { mutableStateListOf(true, true, true, true, true, true, true, true, true, true, true, true) }
    var isXAxisTime by rememberSaveable { mutableStateOf(true) }

    // Position matters here: index i is checkbox i, branch i of LineGraph's value mapping and
    // colour i there, so reordering this list must be mirrored in both. LineGraph itself reads
    // only each tile's label.
    val allTiles = remember {
        listOf(
            GaugeTile("rpm", "RPM", "RPM", 0f, 8000f, "rpm"),
            GaugeTile("boost", "BOOST", "MAP", -1f, 1.5f, "bar", TileType.BOOST),
            GaugeTile("tps", "TPS", "TPS", 0f, 100f, "%"),
            GaugeTile("afr", "AFR", "AFR", 0f, 20f, "afr"),
            GaugeTile("oil_p", "Oil P.", "OIL_PRESS", 0f, 7f, "bar"),
            GaugeTile("fuel_p", "Fuel P.", "FUEL_PRESS", 0f, 5f, "bar"),
            GaugeTile("clt", "CLT", "CLT", 0f, 120f, "°C"),
            GaugeTile("mat", "MAT", "MAT", 0f, 80f, "°C"),
            GaugeTile("oil_t", "Oil T.", "OIL_TEMP", 0f, 150f, "°C"),
            GaugeTile("ign", "Ignition", "IGN", 0f, 45f, "deg"),
            GaugeTile("inj", "Injector", "INJPW", 0f, 10f, "ms"),
            GaugeTile("batt", "BATT", "BATT", 0f, 16f, "V", TileType.BATT)
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Gauges", color = Color.White)
            Switch(
                checked = showGauges,
                onCheckedChange = { showGauges = it }
            )
            Text("Line Graph", color = Color.White)
        }
        // An empty list shows only the switch row, which also keeps logs[selectedLogIndex] below
        // from running on an empty list.
        if (logs.isNotEmpty()) {
            if (showGauges) {
                // The accent hue is read from the "AppSettings" preferences once, when the gauge
                // view enters composition, defaulting to 120 when unset; a change made elsewhere
                // appears only after the gauge view is rebuilt. Color.hsv at full saturation and
                // value turns it into the gauge colour.
                val sharedPreferences = remember { context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE) }
                val hue = remember { sharedPreferences.getFloat("accent_color_hue", 120f) }
                val accentColor = remember { mutableStateOf(Color.hsv(hue, 1f, 1f)) }

                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top, // Используем Arrangement.Top
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    // The timestamp is used as epoch milliseconds and formatted in the device's
                    // default locale and time zone; selectedLogIndex must be below logs.size here.
                    val currentDate = Date(logs[selectedLogIndex].timestamp)
                    val formattedTime = dateFormat.format(currentDate)
                    Text("Time: $formattedTime", color = Color.White)

                    // weight(1f) gives the grid the height left over after the time text and the
                    // control row.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        GaugeView(logs[selectedLogIndex], accentColor.value)
                    }

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only toggles the flag; the LaunchedEffect keyed on isPlaying does the
                        // stepping.
                        IconButton(onClick = { isPlaying = !isPlaying }) {
                            Icon(
                                imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                                contentDescription = if (isPlaying) "Pause" else "Play",
                                tint = Color.White
                            )
                        }
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            // A tap jumps to that sample and stops playback, cancelling any
                            // running play loop.
                            LogTimeline(logs, selectedLogIndex, {
                                selectedLogIndex = it
                                isPlaying = false
                            }, timelineListState)
                        }
                    }
                }
            } else {
                // Graph mode: sensor checkboxes, an axis toggle and the chart.
                Column(horizontalAlignment = Alignment.Start) {
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Assumes exactly 12 flags and 12 tiles; the row scrolls sideways so all
                        // twelve checkbox-label pairs stay reachable on narrow screens.
                        for (i in 0 until 12) {
                            Checkbox(
                                checked = selectedSensors[i],
                                onCheckedChange = { selectedSensors[i] = it }
                            )
                            Text(allTiles[i].label, color = Color.White)
                        }
                    }
                    // Flips which axis carries elapsed time; LineGraph rebuilds every series on
                    // its next update.
                    Button(onClick = { isXAxisTime = !isXAxisTime }) {
                        Text("Toggle Axis")
                    }
                    LineGraph(
                        logs = logs,
                        selectedSensors = selectedSensors,
                        isXAxisTime = isXAxisTime,
                        allTiles = allTiles
                    )
                }
            }
        }
    }
}

/**
 * A two-column grid with one GaugeTileItem per tile, each fed the same log and accent colour.
 */
@Composable
fun GaugeView(log: Log, accentColor: Color) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The gauge grid builds its tiles from the top-level allTiles, not from the allTiles list that the
        // graph uses.
        items(allTiles.size) { index ->
            val tile = allTiles[index]
            GaugeTileItem(tile = tile, log = log, accentColor = accentColor)
        }
    }
}

/**
 * One gauge for the tile, showing the log's reading for the tile's key, scaled as LineGraph scales
 * the same reading.
 */
@Composable
fun GaugeTileItem(tile: GaugeTile, log: Log, accentColor: Color) {
    // Picks the log field by the tile's key string, not its id; an unrecognised key reads as 0.
    val reading = when (tile.key) {
        "RPM" -> log.rpm
        "MAP" -> log.map
        "TPS" -> log.tps
        "AFR" -> log.afr
        "OIL_PRESS" -> log.oil_press
        "FUEL_PRESS" -> log.fuel_press
        "CLT" -> log.clt
        "MAT" -> log.mat
        "OIL_TEMP" -> log.oil_temp
        "IGN" -> log.ign
        "INJPW" -> log.injpw
        "BATT" -> log.batt
        else -> 0f
    }
    // For example, a MAP reading of 105 shows as 5, and a BATT reading of 140 shows as 14.
    val value = when (tile.type) {
        TileType.BOOST -> reading - 100f
        TileType.BATT -> reading / 10f
        TileType.NORMAL -> reading
    }
    // The tile's min and max are passed unchanged beside the converted value, so each range must
    // be given in converted units, as with BOOST's -1 to 1.5 bar.
    Gauge(label = tile.label, value = value, max = tile.max, unit = tile.unit, valueColor = accentColor, min = tile.min)
}

/**
 * One sample's cell in the timeline, numbered from 1 and filled when selected.
 */
@Composable
fun LogTimelineItem(index: Int, selectedIndex: Int, onIndexSelected: (Int) -> Unit) {
    // Selection is by position, so the highlighted cell is the one whose index equals the parent's
    // selectedLogIndex.
    val isSelected = index == selectedIndex
    Box(
        modifier = Modifier
            .size(40.dp)
            .background(if (isSelected) Color.Green else Color.DarkGray)
            .selectable(selected = isSelected, onClick = { onIndexSelected(index) }),
        contentAlignment = Alignment.Center
    ) {
        // Labels are 1-based, so index 0 shows "1".
        Text("${index + 1}", color = if (isSelected) Color.Black else Color.White)
    }
}

/**
 * A horizontal strip of sample cells driven by the caller's LazyListState, which lets the parent's
 * effect scroll it to the selection.
 */
@Composable
fun LogTimeline(
    logs: List<Log>,
    selectedIndex: Int,
    onIndexSelected: (Int) -> Unit,
    listState: LazyListState
) {
    val modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 12.dp)

    LazyRow(
        modifier = modifier,
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // One cell per log, identified only by its position in the list.
        items(logs.size) { index ->
            LogTimelineItem(index, selectedIndex, onIndexSelected)
        }
    }
}

/**
 * Hosts an MPAndroidChart LineChart in Compose. factory runs once to create and style the chart.
 * update runs after creation and again on recomposition, rebuilding the marker and every data set
 * from scratch.
 */
@Composable
fun LineGraph(
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .height(300.dp),
    logs: List<Log>,
    selectedSensors: List<Boolean>,
    isXAxisTime: Boolean,
    allTiles: List<GaugeTile>
) {
    AndroidView(
        factory = { context ->
            LineChart(context).apply {
                description.isEnabled = false
                xAxis.textColor = android.graphics.Color.WHITE
                axisLeft.textColor = android.graphics.Color.WHITE
                axisRight.textColor = android.graphics.Color.WHITE
                legend.textColor = android.graphics.Color.WHITE
                setTouchEnabled(true)
                setPinchZoom(true)
            }
        },
        modifier = modifier,
        update = { chart ->
            if (logs.isEmpty()) {
                // clear() drops all data, so no stale series remain once the list is empty.
                chart.clear()
                return@AndroidView
            }

            val selectedIndices = selectedSensors.indices.filter { selectedSensors[it] }
            val markerView = MyMarkerView(chart.context, R.layout.marker_view, allTiles, selectedIndices)
            chart.marker = markerView

            val colors = listOf(
                android.graphics.Color.RED,
                android.graphics.Color.GREEN,
                android.graphics.Color.BLUE,
                android.graphics.Color.CYAN,
                android.graphics.Color.MAGENTA,
                android.graphics.Color.YELLOW,
                android.graphics.Color.GRAY,
                android.graphics.Color.LTGRAY,
                android.graphics.Color.WHITE,
                android.graphics.Color.parseColor("#FFA500"),
                android.graphics.Color.parseColor("#800080"),
                android.graphics.Color.parseColor("#008080")
            )

            val startTime = logs.first().timestamp
            val dataSets = ArrayList<LineDataSet>()
            for (i in selectedIndices) {
                // X is milliseconds since the first sample, so for samples 1000 ms apart the
                // points sit at 0, 1000 and 2000, shared by every selected sensor. Cases 1 and 11
                // apply the same conversions as the gauges.
                val entries = logs.map { log ->
                    val value = when (i) {
                        0 -> log.rpm
                        1 -> log.map - 100f
                        2 -> log.tps
                        3 -> log.afr
                        4 -> log.oil_press
                        5 -> log.fuel_press
                        6 -> log.clt
                        7 -> log.mat
                        8 -> log.oil_temp
                        9 -> log.ign
                        10 -> log.injpw
                        11 -> log.batt / 10f
                        else -> 0f
                    }
                    if (isXAxisTime) {
                        Entry((log.timestamp - startTime).toFloat(), value)
                    } else {
                        // Axes swapped: the sensor value becomes x and elapsed time becomes y, so
                        // an RPM of 4000 at 1000 ms becomes the point (4000, 1000).
                        Entry(value, (log.timestamp - startTime).toFloat())
                    }
                }
                // i must be a valid index into both allTiles and the twelve colours; a flag list
                // longer than either would throw here.
                val dataSet = LineDataSet(entries, allTiles[i].label).apply {
                    color = colors[i]
                    valueTextColor = android.graphics.Color.WHITE
                    valueTextSize = 1f
                    lineWidth = 2f
                    // Circles are off, so each series is drawn as a bare line.
                    setDrawCircles(false)
                }
                dataSets.add(dataSet)
            }

            chart.data = LineData(dataSets)
            chart.invalidate()
        }
    )
}

// Preview Functions
@Composable
fun PreviewLogDetailScreenContent() {
    // Sample data with two logs one second apart; the screen opens in gauge mode on the first, and
    // playback has one step.
    BelroVioTheme {
        val logs = listOf(
            Log(1, 1, System.currentTimeMillis(), 4000f, 105f, 8.0f, 0.2f, 10.2f, 0.0f, 0.0f, 180f, 44f, 72f, 5.3f, 16.0f),
            Log(2, 1, System.currentTimeMillis() + 1000, 4100f, 110f, 8.2f, 0.4f, 12.0f, 0.0f, 0.0f, 180f, 47f, 70f, 6.0f, 16.2f)
        )
        LogDetailScreenContent(logs)
    }
}

@Composable
fun PreviewLogTimeline() {
    BelroVioTheme {
        val logs = listOf(
            Log(1, 1, System.currentTimeMillis(), 4000f, 105f, 8.0f, 0.2f, 10.2f, 0.0f, 0.0f, 180f, 44f, 72f, 5.3f, 16.0f),
            Log(2, 1, System.currentTimeMillis() + 1000, 4100f, 110f, 8.2f, 0.4f, 12.0f, 0.0f, 0.0f, 180f, 47f, 70f, 6.0f, 16.2f),
            Log(3, 1, System.currentTimeMillis() + 2000, 4200f, 115f, 8.4f, 0.6f, 14.5f, 0.0f, 0.0f, 180f, 49f, 68f, 7.0f, 16.4f)
        )
        // Selects index 1, so the second cell, labelled "2", is highlighted; the empty callback
        // makes taps do nothing.
        LogTimeline(logs, 1, {}, rememberLazyListState())
    }
}

@Composable
fun PreviewLineGraph() {
    BelroVioTheme {
        val logs = listOf(
            Log(1, 1, System.currentTimeMillis(), 4000f, 105f, 8.0f, 0.2f, 10.2f, 0.0f, 0.0f, 180f, 44f, 72f, 5.3f, 16.0f),
            Log(2, 1, System.currentTimeMillis() + 1000, 4100f, 110f, 8.2f, 0.4f, 12.0f, 0.0f, 0.0f, 180f, 47f, 70f, 6.0f, 16.2f),
            Log(3, 1, System.currentTimeMillis() + 2000, 4200f, 115f, 8.4f, 0.6f, 14.5f, 0.0f, 0.0f, 180f, 49f, 68f, 7.0f, 16.4f)
        )
        // Two flags paired with two tiles keep every index within allTiles; the series take only
        // the labels from these tiles, so the different BOOST range here does not change the
        // plotted values.
        LineGraph(
            logs = logs,
            selectedSensors = listOf(true, true),
            isXAxisTime = true,
            allTiles = listOf(
                GaugeTile("rpm", "RPM", "RPM", 0f, 8000f, "rpm"),
                GaugeTile("boost", "BOOST", "MAP", 0f, 20f, "Bar")
            )
        )
    }
}

@Composable
fun PreviewLogDetailScreenContentLineGraph() {
    BelroVioTheme {
        val logs = listOf(
            Log(1, 1, System.currentTimeMillis(), 4000f, 105f, 8.0f, 0.2f, 10.2f, 0.0f, 0.0f, 180f, 44f, 72f, 5.3f, 16.0f),
            Log(2, 1, System.currentTimeMillis() + 1000, 4100f, 110f, 8.2f, 0.4f, 12.0f, 0.0f, 0.0f, 180f, 47f, 70f, 6.0f, 16.2f),
            Log(3, 1, System.currentTimeMillis() + 2000, 4200f, 115f, 8.4f, 0.6f, 14.5f, 0.0f, 0.0f, 180f, 49f, 68f, 7.0f, 16.4f)
        )
        // Passed as a snapshot state list, which LogDetailScreenContent reads as a plain List; it
        // still opens in gauge mode, since showGauges starts true.
        val mutableLogs = mutableStateListOf(*logs.toTypedArray())
        LogDetailScreenContent(mutableLogs)
    }
}
