package com.belrovio

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.belrovio.ui.theme.BelroVioTheme

/**
 * Only hosts SettingsScreen inside the app theme; settings UI lives in the composable.
 */
class SettingsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BelroVioTheme {
                SettingsScreen()
            }
        }
    }
}
