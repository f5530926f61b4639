package com.belrovio

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * Hosts LogListActivityScreen; started from the LogControlScreen button.
 */
class LogListActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LogListActivityScreen()
        }
    }
}
