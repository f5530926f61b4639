/*
 * Exercises the screens end to end under Robolectric with a shadowed Bluetooth adapter. The tests
 * cover tapping a scanned device to reach the menu, the menu's links, and telemetry reaching the
 * gauges and the database. They also check that connection errors are shown and that a dragged
 * gauge's new order persists. Each test grants the Bluetooth permissions and enables the adapter
 * first, and resets the app state afterwards.
 */
package com.belrovio

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.belrovio.data.AppDatabase
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val address = "00:11:22:33:44:55"
    /**
     * A getter, so each use reads the current default adapter rather than one held from an earlier
     * test.
     */
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter).setEnabled(true)
    }

    @After
    fun tearDown() = resetAppState()

    @Test
    fun scannedDeviceIsListedAndATapOpensTheMenuWithItsAddress() {
        val device = ShadowBluetoothDevice.newInstance(address)
        shadowOf(device).setName("ECU")
        // Scanned but not paired, so its name can't be turned into an address.
        val unpaired = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB")
        shadowOf(unpaired).setName("Other")
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Each result has no scan record, an RSSI of -50 and timestamp 0.
        listOf(device, unpaired).forEach { shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(it, null, -50, 0L)) }
        launch<DeviceListActivity>()
        composeRule.onNodeWithText("Other").performClick()
        assertEquals("No address for Other", ShadowToast.getTextOfLatestToast())
        // A failed lookup only shows the toast and starts nothing.
        assertEquals(null, lastStartedActivity())
        // ECU is paired, so its name resolves to the address passed on.
        composeRule.onNodeWithText("ECU").performClick()
        val started = lastStartedActivity()!!
        assertEquals(MenuActivity::class.java.name, started.component?.className)
        assertEquals(address, started.getStringExtra("DEVICE_ADDRESS"))
    }

    @Test
    fun menuOpensTheDashboardWithTheAddressAndTheLogList() {
        launch<MenuActivity>("DEVICE_ADDRESS" to address)
        composeRule.onNodeWithText("Dashboard").performClick()
        val dashboard = lastStartedActivity()!!
        assertEquals(DataActivity::class.java.name, dashboard.component?.className)
        assertEquals(address, dashboard.getStringExtra("DEVICE_ADDRESS"))
        composeRule.onNodeWithText("Logs").performClick()
        assertEquals(LogListActivity::class.java.name, lastStartedActivity()?.component?.className)
    }

    @Test
    fun deviceLinesShowOnTheGaugesAndAreRecordedUntilTheScreenCloses() {
        // Uses the same SPP UUID as the dashboard; the test feeds bytes into this socket's input
        // stream once the screen reports a connection.
        val socket = ShadowBluetoothDevice.newInstance(address)
            .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val scenario = launch<DataActivity>("DEVICE_ADDRESS" to address)
        composeRule.waitUntil(5_000) { ConnectionState.isConnected.value }
        // One line sets two keys; the gauges format values with one decimal, so 3000 shows as
        // "3000.0 rpm".
        shadowOf(socket).inputStreamFeeder.write("RPM=3000 MAP=120\n".toByteArray())
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("3000.0 rpm").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("120.0 bar").assertExists()

        val dao = AppDatabase.getDatabase(app).logDao()
        // Polls the newest session, the first in descending order, until it holds a row with both
        // values.
        composeRule.waitUntil(5_000) {
            runBlocking { dao.getUniqueSessionIds().first().firstOrNull()?.let { dao.getLogsBySessionId(it).first() } }
                ?.any { it.rpm == 3000f && it.map == 120f } == true
        }
        // Closing destroys the activity, which disposes the connection effect.
        scenario.close()
        assertFalse(ConnectionState.isConnected.value)
    }

    @Test
    fun connectionErrorsAreShown() {
        // No extra gives a null address, which is reported as an error.
        launch<DataActivity>()
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("No device address").fetchSemanticsNodes().isNotEmpty() }
        // Clears the first launch's state before the second.
        resetAppState()

        val socket = ShadowBluetoothDevice.newInstance(address).createRfcommSocketToServiceRecord(UUID.randomUUID())
        socket.close() // a closed socket refuses to connect
        launch<DataActivity>("DEVICE_ADDRESS" to address)
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("Connection failed").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun draggedGaugeMovesAndTheOrderIsKept() {
        launch<DataActivity>("DEVICE_ADDRESS" to address)
        // Waiting for BOOST makes sure the gauge list has loaded before the drag.
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("BOOST").fetchSemanticsNodes().isNotEmpty() }
        // Holds past the long-press timeout, then moves 160 px to the right in ten steps before
        // lifting.
        composeRule.onNodeWithText("RPM").performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            repeat(10) { moveBy(Offset(16f, 0f)) }
            up()
        }

        // A fresh view model on the same repository reads the stored order, so a match shows the
        // move was saved.
        val viewModel = GaugeViewModel(GaugeRepository(app))
        val collector = MainScope()
        // Keeps gauges subscribed while polling; the collector is cancelled afterwards.
        collector.launch { viewModel.gauges.collect {} }
        composeRule.waitUntil(5_000) {
            // Lets pending UI and coroutine work settle before each check.
            composeRule.waitForIdle()
            viewModel.gauges.value.take(3).map { it.id } == listOf("BOOST", "RPM", "TPS")
        }
        collector.cancel()
    }
}
