/*
 * Shows a two-button menu on a black background and routes the user onward: Dashboard opens
 * DataActivity with the device address, and Logs opens LogListActivity with nothing attached.
 * MenuActivity reads the address from its launching intent once in onCreate and hands it to the
 * MenuScreen composable. MenuScreen keeps no state of its own and uses the address only inside the
 * Dashboard click handler.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrovio.ui.theme.BelroVioTheme

class MenuActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing DEVICE_ADDRESS extra becomes an empty string rather than null, so MenuScreen
        // always gets a non-null String to forward.
        val deviceAddress = intent.getStringExtra("DEVICE_ADDRESS").orEmpty()
        setContent {
            BelroVioTheme {
                MenuScreen(deviceAddress)
            }
        }
    }
}

@Composable
fun MenuScreen(deviceAddress: String) {
    // The composition's context is used both to build the intents and to start the activities, so
    // MenuScreen needs no Activity parameter.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Pulsante DASHBOARD
        Button(
            onClick = {
                val intent = Intent(context, DataActivity::class.java).apply {
                    // This is the same key that MenuActivity reads, so the address reaches
                    // DataActivity unchanged.
                    putExtra("DEVICE_ADDRESS", deviceAddress)
                }
                context.startActivity(intent)
            },
            modifier = Modifier
                .width(200.dp)
                .height(80.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Green
            )
        ) {
            // The explicit fontSize takes precedence over the size in titleLarge, so only the bold
            // weight comes from the theme style.
            Text(
                text = "Dashboard",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                fontSize = 28.sp // Testo leggibile
            )
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Pulsante LOGS
        Button(
            onClick = {
                val intent = Intent(context, LogListActivity::class.java)
                context.startActivity(intent)
            },
            modifier = Modifier
                .width(200.dp)
                .height(80.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Green
            )
        ) {
            Text(
                text = "Logs",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                fontSize = 28.sp
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewMenuScreen() {
    BelroVioTheme {
        // MenuScreen uses this argument only inside the Dashboard click handler, so it has no
        // effect on what the preview draws.
        MenuScreen("00:00:00:00:00:00")
    }
}
