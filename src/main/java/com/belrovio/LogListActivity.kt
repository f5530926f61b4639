/*
 * Lists recorded sessions and opens the details of the one the user taps. The list screen gets a
 * LogViewModel through LogViewModel.factory and collects its sessionIds flow into Compose state.
 * Each id is treated as epoch milliseconds, both for the label it shows and as the value handed to
 * LogDetailActivity.
 */
package com.belrovio

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers

class LogListActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LogListActivityScreen()
        }
    }
}

/**
 * The recorded sessions, newest first, each shown as its start time; a tap opens its details.
 */
@Composable
fun LogListActivityScreen() {
    val context = LocalContext.current
    // The factory takes an Application, hence the cast of the application context; within one
    // activity, viewModel() returns the same instance on each recomposition.
    val viewModel: LogViewModel = viewModel(factory = LogViewModel.factory(context.applicationContext as Application))
    // Room emits on its own thread; collecting on the main thread keeps the list from changing
    // while LazyColumn reads it.
    val sessionIds by viewModel.sessionIds.collectAsState(initial = emptyList(), Dispatchers.Main)
    // remember keeps one formatter for the life of this composition instead of building one per
    // recomposition; it is only used while composing. An id of 0 formats as the epoch instant in
    // the device's default time zone, e.g. "1970-01-01 00:00:00" where that zone is UTC.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp)
    ) {
        Text("Logs", color = Color.White, fontSize = 24.sp)
        // The initial empty list makes this message appear until the first emission, even when
        // sessions exist; the LazyColumn below is still composed and simply has no rows.
        if (sessionIds.isEmpty()) {
            Text("No logs recorded yet.", color = Color.White, modifier = Modifier.padding(top = 16.dp))
        }
        LazyColumn {
            // Items have no explicit key, so rows are identified by position.
            items(sessionIds) { sessionId ->
                Text(
                    text = dateFormat.format(Date(sessionId)),
                    color = Color.White,
                    fontSize = 18.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The id goes out as a Long extra under "SESSION_ID"; the detail
                            // screen has to read it with the same key and type.
                            context.startActivity(Intent(context, LogDetailActivity::class.java).putExtra("SESSION_ID", sessionId))
                        }
                        .padding(vertical = 12.dp)
                )
            }
        }
    }
}
