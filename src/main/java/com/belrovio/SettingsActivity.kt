/*
 * Shows a black settings menu with two equal dark gray buttons, one opening ColorSettingsActivity
 * and one opening LogControlActivity. Neither intent carries extras and the screen keeps no state,
 * so each tap simply starts the target activity on top of this one.
 */
package com.belrovio

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrovio.ui.theme.BelroVioTheme

/**
 * Only hosts SettingsMenuScreen inside the app theme; settings UI lives in the composable.
 */
class SettingsActivity : ComponentActivity() {

    /**
     * Unlike MenuActivity, this reads no intent extras, so the screen can be launched with a bare
     * intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BelroVioTheme {
                SettingsMenuScreen()
            }
        }
    }
}

@Composable
fun SettingsMenuScreen() {
    val context = LocalContext.current
    Column(
        Modifier
            .fillMaxSize()
            .background(Color.Black),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(
            onClick = {
                context.startActivity(Intent(context, ColorSettingsActivity::class.java))
            },
            modifier = Modifier
                .width(200.dp)
                .height(80.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray)
        ) {
            // The text color is set to white so it stays readable on the dark gray container.
            Text("Colori Parametri", color = Color.White, fontSize = 20.sp)
        }
        // The 32 dp gap and the 200 by 80 dp button size match MenuScreen, so both menus lay out
        // alike.
        Spacer(Modifier.height(32.dp))
        // This opens LogControlActivity, which is a different screen from the LogListActivity
        // reached through MenuScreen's Logs button.
        Button(
            onClick = {
                context.startActivity(Intent(context, LogControlActivity::class.java))
            },
            modifier = Modifier
                .width(200.dp)
                .height(80.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray)
        ) {
            Text("Log", color = Color.White, fontSize = 20.sp)
        }
}
}
