/*
 * Lists nearby Bluetooth devices and opens the menu for the one tapped. DeviceListScreen asks for
 * the scan permission on Android 12 and later. A lifecycle observer then starts
 * BluetoothViewModel's scan on each resume and stops it on each pause, and the list renders the
 * shared scannedDevices flow. A tapped entry is turned into a hardware address, either directly or
 * by matching a paired device's name, and passed to MenuActivity as DEVICE_ADDRESS.
 */
package com.belrovio

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belrovio.ui.theme.BelroVioTheme

class DeviceListActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BelroVioTheme {
                DeviceListScreen()
            }
        }
    }
}

/**
 * Lists the scanned devices; the scan runs while the screen is resumed. A tap opens the menu for
 * the device's address.
 */
@SuppressLint("MissingPermission")
@Composable
fun DeviceListScreen() {
    val context = LocalContext.current
    val viewModel: BluetoothViewModel = viewModel()
    // The list comes from the companion's flow, while the scan is started and stopped through the
    // instance.
    val devices by BluetoothViewModel.scannedDevices.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // The permission dialog pauses this screen, so the scan starts on the resume that follows it.
    val scanPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Runs once when the screen is first composed. Below API 31 there is no runtime scan
    // permission, so nothing is requested. The empty result callback leaves the retry to the
    // lifecycle observer.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
        ) {
            scanPermissionLauncher.launch(Manifest.permission.BLUETOOTH_SCAN)
        }
    }

    // Adding the observer replays the events up to the current state, so a screen that is already
    // resumed starts scanning at once.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> viewModel.startScan()
                Lifecycle.Event.ON_PAUSE -> viewModel.stopScan()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // An entry is an address when the name could not be read, else the name of a paired device.
    val openDevice = { entry: String ->
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        val address = if (BluetoothAdapter.checkBluetoothAddress(entry)) {
            // checkBluetoothAddress accepts only upper-case hex pairs such as 00:11:22:33:44:55.
            entry
        } else {
            // Only paired devices can be matched by name. An unpaired name gives null, and when
            // two paired devices share a name the first one wins.
            adapter?.bondedDevices?.firstOrNull { it.name == entry }?.address
        }
        if (address == null) {
            // No activity starts when the entry can't be resolved.
            Toast.makeText(context, "No address for $entry", Toast.LENGTH_SHORT).show()
        } else {
            // Uses the same extra key that DataActivity reads.
            context.startActivity(Intent(context, MenuActivity::class.java).putExtra("DEVICE_ADDRESS", address))
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp)
    ) {
        Text("Devices", color = Color.White, fontSize = 24.sp)
        LazyColumn {
            // Each entry is shown exactly as the flow holds it, name or address.
            items(devices) { entry ->
                Text(
                    text = entry,
                    color = Color.White,
                    fontSize = 18.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { openDevice(entry) }
                        .padding(vertical = 12.dp)
                )
            }
        }
    }
}
