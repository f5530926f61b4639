/*
 * Initialises ConnectionState, then shows a single button whose label and action follow
 * ConnectionState.isConnected, plus a settings icon that opens SettingsActivity. When
 * disconnected, a press runs a chain: on Android 12 and later BLUETOOTH_CONNECT is checked and
 * requested if missing. Once granted, DeviceListActivity opens directly if the adapter is on;
 * otherwise the system is asked to enable Bluetooth, and the list opens only on RESULT_OK. A
 * denied permission or a declined enable request leaves a message under the button. When
 * connected, the button calls ConnectionState.disconnect. Without a Bluetooth adapter, only a
 * notice is shown.
 */
package com.belrovio

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.belrovio.ui.theme.BelroVioTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
	// Runs before setContent, so it completes before BelroVioApp is first composed.
	ConnectionState.init(applicationContext)
        setContent {
            BelroVioApp(onRequestBluetooth = {})
        }
    }
}

/**
 * The app's root: the main screen in the app theme.
 */
@Composable
fun BelroVioApp(onRequestBluetooth: () -> Unit) {
    BelroVioTheme {
        MainScreen()
    }
}

@Composable
fun MainScreen() {
    val context = LocalContext.current
    // Plain remember, so the message is lost when the activity is recreated; the message Text is
    // drawn only while it is non-empty.
    var statusMessage by remember { mutableStateOf("") }
    // Each change of the connection flag recomposes the screen, swapping both the button label and
    // the action it runs.
    val isConnected by ConnectionState.isConnected.collectAsState()

    // The safe cast yields null when the service is unavailable, and a null adapter is the "no
    // Bluetooth" case handled in the layout below.
    val bluetoothManager = remember { context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager }
    val bluetoothAdapter: BluetoothAdapter? = remember { bluetoothManager?.adapter }

    // Remembered per context so its identity stays stable, which keeps the remember blocks that
    // use it as a key from rebuilding their lambdas.
    val launchDeviceList = remember(context) {
        {
            context.startActivity(Intent(context, DeviceListActivity::class.java))
        }
    }

    // Any result other than RESULT_OK, including the user cancelling the system dialog, ends in
    // the status message instead of the device list.
    val enableBluetoothLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            launchDeviceList()
        } else {
            statusMessage = "Bluetooth must be enabled to connect."
        }
    }

    val onPermissionsGranted = remember(bluetoothAdapter, launchDeviceList, enableBluetoothLauncher) {
        {
            // isEnabled is read at press time, not at composition time, so a Bluetooth toggle
            // between the two is taken into account.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
                launchDeviceList()
            } else {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                enableBluetoothLauncher.launch(enableBtIntent)
            }
        }
    }

    // BLUETOOTH_CONNECT is a runtime permission only from Android 12 on
    val permissionsToRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        // Below Android 12 nothing needs a runtime grant, and the empty array sends the press
        // straight to onPermissionsGranted.
        emptyArray()
    }

    // Only BLUETOOTH_CONNECT is looked at; if it is absent from the result map it counts as
    // denied. For example, {BLUETOOTH_CONNECT=false} sets the message and stops the chain.
    val onPermissionsResult = remember(onPermissionsGranted) {
        { permissions: Map<String, Boolean> ->
            if (permissions.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false)) {
                onPermissionsGranted()
            } else {
                statusMessage = "Bluetooth connect permission is required."
            }
        }
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = onPermissionsResult,
    )

    // permissionsToRequest is a new array on each composition and arrays compare by identity, so
    // this lambda is rebuilt on every recomposition.
    val checkPermissionsAndProceed = remember(permissionsToRequest, context, onPermissionsGranted, permissionLauncher) {
        {
            if (permissionsToRequest.isEmpty()) {
                onPermissionsGranted()
            } else {
                // Checking first avoids showing the permission dialog when the permission is
                // already granted.
                val allPermissionsGranted = permissionsToRequest.all {
                    ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
                }
                if (allPermissionsGranted) {
                    onPermissionsGranted()
                } else {
                    permissionLauncher.launch(permissionsToRequest)
                }
            }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        val settingsClick = remember(context) {
            {
                context.startActivity(Intent(context, SettingsActivity::class.java))
            }
        }

        Image(
            painter = painterResource(id = R.drawable.settings),
            contentDescription = "Settings",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(16.dp)
                .size(48.dp)
                .clickable(onClick = settingsClick)
        )

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With no adapter, no connect button is composed, so none of the permission or enable
            // steps can run.
            if (bluetoothAdapter == null) {
                Text(
                    text = "This device does not support Bluetooth.",
                    color = Color.Red,
                    textAlign = TextAlign.Center
                )
            } else {
                val buttonText = if (isConnected) "Disconnect" else "Connection"
                // While disconnected, a press goes through the whole permission and adapter chain;
                // once connected, it only calls disconnect.
                val onClick = if (isConnected) {
                    remember { { ConnectionState.disconnect() } }
                } else {
                    checkPermissionsAndProceed
                }

                Button(
                    onClick = onClick,
                    modifier = Modifier.width(200.dp).height(80.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Green)
                ) {
                    Text(text = buttonText, color = Color.Black)
                }

                // Nothing on this screen clears statusMessage, so once set, it stays visible after
                // later presses, including a later successful connect.
                if (statusMessage.isNotEmpty()) {
                    Text(
                        text = statusMessage,
                        modifier = Modifier.padding(top = 16.dp),
                        color = Color.White,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
