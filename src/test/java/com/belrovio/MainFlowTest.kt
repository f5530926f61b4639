/*
 * Walks MainActivity's connection button through its cases. With permission and Bluetooth on it
 * opens the device list, while a refused permission, a refused enable request or a missing adapter
 * each show a status text. It also checks disconnecting, the settings navigation, and that the
 * colour screen saves the hue and closes. Robolectric only records started activities, so targets
 * are checked by intent and launched separately.
 */
package com.belrovio

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainFlowTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @After
    fun tearDown() = resetAppState()

    @Test
    fun connectionWithPermissionAndBluetoothOnOpensDeviceList() {
        // Both the permission and an enabled adapter are needed for the click to go straight to
        // the device list.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        launch<MainActivity>()
        composeRule.onNodeWithText("Connection").performClick()
        assertEquals(DeviceListActivity::class.java.name, lastStartedActivity()?.component?.className)
    }

    @Test
    fun refusedPermissionShowsItsStatusLine() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val scenario = launch<MainActivity>()
        composeRule.onNodeWithText("Connection").performClick()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        composeRule.onNodeWithText("Bluetooth connect permission is required.").assertExists()
    }

    @Test
    fun bluetoothOffAsksToEnableItAndARefusalShowsItsStatusLine() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val scenario = launch<MainActivity>()
        composeRule.onNodeWithText("Connection").performClick()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        }
        composeRule.onNodeWithText("Bluetooth must be enabled to connect.").assertExists()
    }

    @Test
    fun withNoAdapterBluetoothIsNotSupported() {
        // With Bluetooth unsupported there is no default adapter, and the status shows at launch,
        // before any click.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        launch<MainActivity>()
        composeRule.onNodeWithText("This device does not support Bluetooth.").assertExists()
    }

    @Test
    fun whileConnectedTheButtonDisconnects() {
        launch<MainActivity>()
        // Set after launch, so the button's label must follow the state change.
        ConnectionState.setConnected(true)
        composeRule.onNodeWithText("Disconnect").performClick()
        // The click disconnects, and the label goes back to Connection.
        assertFalse(ConnectionState.isConnected.value)
        composeRule.onNodeWithText("Connection").assertExists()
    }

    @Test
    fun settingsImageOpensSettingsWhoseButtonsOpenColorsAndLogControl() {
        launch<MainActivity>()
        composeRule.onNodeWithContentDescription("Settings").performClick()
        assertEquals(SettingsActivity::class.java.name, lastStartedActivity()?.component?.className)

        // The settings intent was only recorded, so the screen is launched here;
        // lastStartedActivity drains the record, so each check sees only the click before it.
        launch<SettingsActivity>()
        composeRule.onNodeWithText("Colori Parametri").performClick()
        assertEquals(ColorSettingsActivity::class.java.name, lastStartedActivity()?.component?.className)
        composeRule.onNodeWithText("Log").performClick()
        assertEquals(LogControlActivity::class.java.name, lastStartedActivity()?.component?.className)
    }

    @Test
    fun savedHueIsStoredAndTheScreenCloses() {
        val scenario = launch<ColorSettingsActivity>()
        // onNode needs exactly one match, so the colour screen has a single node with a progress
        // action, here set to 200.
        composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(200f) }
        composeRule.onNodeWithText("SAVE").performClick()
        val prefs = app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        assertEquals(200f, prefs.getFloat("accent_color_hue", 0f), 0.01f)
        assertEquals("Color Saved", ShadowToast.getTextOfLatestToast())
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
