/*
 * Shows a screen that starts feeding the latest telemetry into a LogViewModel and offers one
 * button that opens the list of recorded sessions. The activity gets the view model through
 * LogViewModel.factory with the application. LogControlScreen calls listenToTelemetry with
 * TelemetryState.latestData inside a LaunchedEffect, so the call starts once the screen is
 * composed. The button only navigates: it neither starts nor stops the telemetry listening.
 */
package com.belrovio

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belrovio.ui.theme.BelroVioTheme

class LogControlActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BelroVioTheme {
                // viewModel() returns the same instance across recompositions and configuration
                // changes of this activity, and the factory is what receives the application.
                LogControlScreen(viewModel(factory = LogViewModel.factory(application)))
            }
        }
    }
}

@Composable
fun LogControlScreen(viewModel: LogViewModel) {
    val context = LocalContext.current

    // Keyed on the view model, so the listening call runs once per view model instance rather than
    // on every recomposition, and it is cancelled when this screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.listenToTelemetry(TelemetryState.latestData)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The list is opened as a separate activity, so this screen, and its LaunchedEffect, stays
        // on the back stack beneath it.
        Button(
            onClick = {
                context.startActivity(Intent(context, LogListActivity::class.java))
            },
            modifier = Modifier
                .width(200.dp)
                .height(80.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.DarkGray)
        ) {
            Text("📂 Voir les logs", color = Color.White, textAlign = TextAlign.Center)
        }
    }
}
