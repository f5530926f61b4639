/*
 * Runs the live dashboard for one Bluetooth device. DataActivity reads the device address from its
 * intent and hands it to DashboardScreen. DashboardScreen starts the connection on an IO coroutine
 * and records incoming telemetry through LogViewModel. It renders each gauge from GaugeViewModel
 * with the newest value from TelemetryState.latestData. A long-press drag on a gauge keeps its
 * offset in shared Compose state, and on release the grid positions decide where GaugeViewModel
 * moves that gauge.
 */
package com.belrovio

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.toOffset
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belrovio.ui.theme.BelroVioTheme
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Serial Port Profile, the service the telemetry module offers over RFCOMM.
private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

class DataActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty address counts as none, so connectToDevice reports it.
        val deviceAddress = intent.getStringExtra("DEVICE_ADDRESS")?.ifEmpty { null }
        setContent {
            BelroVioTheme {
                DashboardScreen(deviceAddress)
            }
        }
    }
}

/**
 * Connects to the device, records the session and shows a live gauge for each configured
 * parameter. Long-press and drag a gauge onto another gauge's place to move it there.
 */
@Composable
fun DashboardScreen(deviceAddress: String?) {
    val context = LocalContext.current
    // viewModel() ties the instance to the activity, so recomposition reuses it; the same instance
    // is the one handed to connectToDevice below.
    val logViewModel: LogViewModel = viewModel(factory = LogViewModel.factory(context.applicationContext as Application))
    val gaugeViewModel: GaugeViewModel = viewModel(factory = GaugeViewModel.factory(context))
    val gauges by gaugeViewModel.gauges.collectAsState()
    // Each new telemetry map recomposes the gauges; it is null until the first map arrives.
    val data by TelemetryState.latestData.collectAsState()
    // Handed to connectToDevice, so messages set there appear in red above the grid.
    val error = remember { mutableStateOf<String?>(null) }
    // Read only once per screen; a hue changed elsewhere shows when the screen is recreated. With
    // full saturation and value, the default hue of 120 gives pure green.
    val accentColor = remember {
        val hue = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getFloat("accent_color_hue", 120f)
        Color.hsv(hue, 1f, 1f)
    }
    val scope = rememberCoroutineScope()

    // The read loop blocks, so it runs off the main thread; leaving the screen cancels it and
    // disconnects.
    DisposableEffect(deviceAddress) {
        // Null when the system has no Bluetooth service; it is passed on as is.
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        val job = scope.launch(Dispatchers.IO) {
            connectToDevice(deviceAddress, context, adapter, SPP_UUID, logViewModel, error)
        }
        JobCancelDisposable(job)
    }

    // listenToTelemetry collects for as long as this screen is composed. Only maps that arrive
    // after it starts, while a session is open, become rows and CSV lines.
    LaunchedEffect(logViewModel) {
        logViewModel.listenToTelemetry(TelemetryState.latestData)
    }

    val gridState = rememberLazyGridState()
    // Index of the gauge being dragged, or null; only one drag is tracked at a time, so one offset
    // serves every item.
    val draggingIndex = remember { mutableStateOf<Int?>(null) }
    val dragOffset = remember { mutableStateOf(Offset.Zero) }

    // The gauge whose place holds the centre of the dragged gauge, if any.
    fun dropIndex(from: Int): Int? {
        // Only laid-out items count, so a drag that starts or ends off screen gives null and
        // nothing moves.
        val items = gridState.layoutInfo.visibleItemsInfo
        val dragged = items.firstOrNull { it.index == from } ?: return null
        // Example: the dragged item sits at (0,0) with size 200x150, so its centre is (100,75).
        // After a drag of (230,10) the centre is (330,85), which falls inside an item at (208,0)
        // of the same size, so that item's index is returned.
        val centre = ((dragged.offset + dragged.size.center).toOffset() + dragOffset.value).round()
        // A centre in the spacing between items, or past the last one, matches nothing; a centre
        // still inside the dragged item returns its own index.
        return items.firstOrNull { IntRect(it.offset, it.size).contains(centre) }?.index
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(8.dp)
    ) {
        error.value?.let { Text(it, color = Color.Red) }
        // Two fixed columns with 8 dp gaps, so a sideways drag of about one item width reaches the
        // other column.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            state = gridState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Keys by gauge id so each gauge keeps its item state when the order changes.
            itemsIndexed(gauges, key = { _, gauge -> gauge.id }) { index, gauge ->
                val isDragging = draggingIndex.value == index
                // Built for each item and called after the drop, whether or not a target was
                // found.
                val endDrag = DragEndHandler(draggingIndex)
                // The raised zIndex draws the dragged gauge over its neighbours instead of under
                // later items.
                Column(
                    modifier = Modifier
                        .zIndex(if (isDragging) 1f else 0f)
                        .pointerInput(index) {
                            // Keyed by index, so after a move the detector restarts with the new
                            // index in its handlers. Dragging only begins after a long press, so
                            // ordinary scrolling still moves the grid, and consuming each change
                            // stops the grid from scrolling during a drag.
                            detectDragGesturesAfterLongPress(
                                onDragStart = DragStartHandler(index, draggingIndex, dragOffset),
                                onDragEnd = {
                                    dropIndex(index)?.let { gaugeViewModel.moveGauge(index, it) }
                                    endDrag()
                                },
                                onDragCancel = DragCancelHandler(draggingIndex),
                                onDrag = { change, amount ->
                                    change.consume()
                                    dragOffset.value += amount
                                }
                            )
                        }
                        .graphicsLayer(DraggedGaugeGraphicsLayer(isDragging, dragOffset))
                ) {
                    // A missing key or an unparsable string shows as 0, as does every gauge before
                    // the first map.
                    Gauge(
                        label = gauge.label,
                        value = data?.get(gauge.key)?.toFloatOrNull() ?: 0f,
                        max = gauge.maxValue,
                        unit = gauge.unit,
                        valueColor = accentColor,
                        min = gauge.minValue
                    )
                }
            }
        }
    }
}
