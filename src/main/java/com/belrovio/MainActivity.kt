package com.belrovio

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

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
