package com.belrovio

import android.bluetooth.BluetoothSocket
import android.content.Context

import java.io.IOException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ConnectionState {
    private var context: Context? = null
    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    // This will hold the active Bluetooth socket
    private var socket: BluetoothSocket? = null

    fun init(context: Context) {
        this.context = context
    }

    // Stores the socket when connected
    fun setConnected(status: Boolean, newSocket: BluetoothSocket? = null) {
        // Passing false leaves the stored socket in place; only disconnect() clears it.
        if (status) {
            this.socket = newSocket
        }
        // The socket is closed separately in disconnect()
        _isConnected.value = status
    }

    // Closes the active socket and marks the connection as lost
    fun disconnect() {
        try {
            socket?.close()
        } catch (e: IOException) {
            // Even if closing fails, the connection is terminated.
        } finally {
            // Done in finally so the reference and the flag are reset even when close() throws.
            socket = null
            setConnected(false)
        }
    }
}
