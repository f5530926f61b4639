/*
 * Lets the user pick an accent hue with a slider, previews it live, and stores it in private
 * SharedPreferences when saved. The activity only hosts the composable. The composable reads the
 * stored hue once and keeps edits in Compose state. It derives one fully saturated,
 * full-brightness color from that hue and uses it for the gauge, the slider and the button.
 * Nothing is written until SAVE, which stores the hue, shows a toast and finishes the host if the
 * context is an Activity.
 */
package com.belrovio

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ColorSettingsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ColorSettingsScreen()
        }
    }
}

@Composable
fun ColorSettingsScreen() {
    val context = LocalContext.current
    // The file name "AppSettings" and the key "accent_color_hue" must match whatever code reads
    // the hue back. remember keeps one preferences object across recompositions.
    val sharedPreferences = remember { context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE) }

    // Load the saved hue value. 120f is the default (green).
    val savedHue = remember { sharedPreferences.getFloat("accent_color_hue", 120f) }

    // Seeded from the stored hue. Slider moves only change this state, so leaving the screen
    // without SAVE discards the edit.
    var currentHue by remember { mutableStateOf(savedHue) }
    // Recomputed only when the hue changes. For example, hue 240 gives pure blue and the default
    // 120 gives pure green.
    val currentColor = remember(currentHue) { Color.hsv(currentHue, 1f, 1f) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Accent Color",
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
        // The gauge below always shows a fixed sample of 180 out of 250 kPa. Only its value color
        // follows the hue.
        Spacer(modifier = Modifier.height(32.dp))

        // Preview Gauge
        Gauge(
            label = "PREVIEW",
            value = 180f,
            max = 250f,
            unit = "kPa",
            valueColor = currentColor
        )

        Spacer(modifier = Modifier.height(32.dp))

        // Hue Slider
        Slider(
            value = currentHue,
            onValueChange = { currentHue = it },
            valueRange = 0f..360f,
            colors = SliderDefaults.colors(
                thumbColor = currentColor,
                activeTrackColor = currentColor
            ),
            modifier = Modifier.padding(horizontal = 16.dp)
        )

        // The weighted spacer takes all leftover height, so the Center arrangement has no free
        // space left and the content above ends up at the top.
        Spacer(modifier = Modifier.weight(1f)) // Pushes save button to the bottom

        // Save Button
        Button(
            onClick = {
                // Save the selected hue to SharedPreferences
                sharedPreferences.edit().putFloat("accent_color_hue", currentHue).apply()
                Toast.makeText(context, "Color Saved", Toast.LENGTH_SHORT).show()
                (context as? Activity)?.finish()
            },
            colors = ButtonDefaults.buttonColors(containerColor = currentColor),
            modifier = Modifier
                .width(200.dp)
                .height(60.dp)
        ) {
            Text("SAVE", fontSize = 20.sp, color = Color.Black)
        }
    }
}
