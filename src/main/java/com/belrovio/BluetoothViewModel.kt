package com.belrovio

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.lifecycle.AndroidViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// The class must extend AndroidViewModel to have access to the application context
class BluetoothViewModel(application: Application) : AndroidViewModel(application) {

    // _scannedDevices is a companion object property.
    // This means there's only one shared instance that all parts of the app can access.
    companion object {
        /**
         * Shared by every instance of this ViewModel, so a startScan from any instance clears the
         * list all observers see.
         */
        private val _scannedDevices = MutableStateFlow<List<String>>(emptyList())
        val scannedDevices: StateFlow<List<String>> = _scannedDevices.asStateFlow()
    }

    private val bluetoothManager = application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
    private val bleScanner: BluetoothLeScanner? = bluetoothAdapter?.bluetoothLeScanner

    private val scanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            result?.device?.let { device ->
                // Check for BLUETOOTH_CONNECT permission before accessing device.name
                val deviceName: String? = if (ActivityCompat.checkSelfPermission(
                        getApplication(),
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Reading device.name needs BLUETOOTH_CONNECT on Android 12 and later, so
                    // without it the hardware address is shown instead.
                    device.address // Fallback to address if permission not granted
                } else {
                    device.name ?: device.address
                }
                // Entries are unique by the displayed string, so two devices advertising the same
                // name appear only once.
                if (!deviceName.isNullOrBlank() && !_scannedDevices.value.contains(deviceName)) {
                    // A new list is assigned because StateFlow emits only when the value changes
                    // by equality, so changing the list in place would not notify collectors.
                    _scannedDevices.value = _scannedDevices.value + deviceName
                }
            }
        }
    }

    // Starts scanning for new devices, clearing earlier results.
    @SuppressLint("MissingPermission")
    fun startScan() {
        // Without BLUETOOTH_SCAN this does nothing and the earlier results stay in the list.
        if (ActivityCompat.checkSelfPermission(
                getApplication(),
                Manifest.permission.BLUETOOTH_SCAN
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Cleared before scanning starts so results from an earlier scan are not mixed with the
        // new ones.
        _scannedDevices.value = emptyList() // Clear previous results
        // The scanner is read once at construction, so if it was null then, this instance never
        // scans.
        bleScanner?.startScan(scanCallback)
    }

    // Stops scanning.
    @SuppressLint("MissingPermission")
    fun stopScan() {
        if (ActivityCompat.checkSelfPermission(
                getApplication(),
                Manifest.permission.BLUETOOTH_SCAN
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        bleScanner?.stopScan(scanCallback)
    }

    // Automatically stops scanning when the ViewModel is destroyed.
    override fun onCleared() {
        super.onCleared()
        // Uses the same callback object that started the scan, which is how the platform
        // identifies the scan to stop.
        stopScan()
    }
}
