/*
 * Opens an RFCOMM connection to a Bluetooth device on the caller's coroutine and feeds each text
 * line it receives into TelemetryState until the stream ends or the coroutine is cancelled. A
 * missing address, a missing BLUETOOTH_CONNECT permission, an unknown device or a connection
 * IOException is reported by writing a message into the error state on the main dispatcher. After
 * a successful connect, the socket is handed to ConnectionState before reading starts. The finally
 * block then calls ConnectionState.disconnect on every exit from the try.
 */
package com.belrovio

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState
import androidx.core.app.ActivityCompat
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

@SuppressLint("MissingPermission")
suspend fun CoroutineScope.connectToDevice(
    deviceAddress: String?,
    context: Context,
    bluetoothAdapter: BluetoothAdapter?,
    sppUuid: UUID,
    logViewModel: LogViewModel,
    error: MutableState<String?>
) {
    // These early returns happen before the try, so disconnect is not called for them.
    if (deviceAddress == null) {
        withContext(Dispatchers.Main) {
            error.value = "No device address"
        }
        return
    }

    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
        != PackageManager.PERMISSION_GRANTED
    ) {
        withContext(Dispatchers.Main) {
            error.value = "No BT permission"
        }
        return
    }

    val device = bluetoothAdapter?.getRemoteDevice(deviceAddress)
    if (device == null) {
        withContext(Dispatchers.Main) {
            error.value = "Device not found"
        }
        return
    }

    try {
        val socket = device.createRfcommSocketToServiceRecord(sppUuid)
        try {
            socket.connect()
        } catch (e: IOException) {
            // Not stored yet, so disconnect() cannot close it.
            socket.close()
            throw e
        }
        ConnectionState.setConnected(true, socket)

        val reader = BufferedReader(InputStreamReader(socket.inputStream))
        // Start a new log session
        logViewModel.startNewSession()
        // Read lines while the coroutine is active and the stream has data
        while (isActive) {
            // readLine blocks, and isActive is checked only between lines, so cancellation takes
            // effect only after the next line arrives or the stream fails. A null result means the
            // remote side closed the stream.
            val line = reader.readLine() ?: break
            TelemetryState.updateData(line)
        }
    } catch (e: IOException) {
        withContext(Dispatchers.Main) {
            error.value = "Connection failed"
        }
    } finally {
        // Ensure disconnection logic runs if we break or get canceled
        ConnectionState.disconnect()
    }
}
