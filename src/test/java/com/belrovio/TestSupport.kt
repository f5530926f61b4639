package com.belrovio

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.belrovio.data.AppDatabase
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import org.robolectric.Shadows.shadowOf

val app: Application get() = ApplicationProvider.getApplicationContext()

val scenarios = mutableListOf<ActivityScenario<*>>()

// Launches the activity with the given extras; resetAppState closes it.
inline fun <reified A : Activity> launch(vararg extras: Pair<String, Any>): ActivityScenario<A> {
    val intent = Intent(app, A::class.java)
    extras.forEach { (key, value) -> if (value is Long) intent.putExtra(key, value) else intent.putExtra(key, value.toString()) }
    return ActivityScenario.launch<A>(intent).also { scenarios += it; lastStartedActivity() }
}

// Robolectric keeps static state and the app's files between tests: close the screens, delete the
// database and the CSV files, and drop the open session and the telemetry.
fun resetAppState() {
    scenarios.forEach { it.close() }
    scenarios.clear()
    val instance = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (instance.get(null) as AppDatabase?)?.close()
    instance.set(null, null)
    app.deleteDatabase("belrovio_logs.db")
    File(app.filesDir, "logs").deleteRecursively()
    LogViewModel::class.java.getDeclaredField("openSession").apply { isAccessible = true }.set(null, null)
    ConnectionState.disconnect()
    @Suppress("UNCHECKED_CAST")
    val telemetry = TelemetryState::class.java.getDeclaredField("_latestData").apply { isAccessible = true }
    (telemetry.get(TelemetryState) as MutableStateFlow<Map<String, String>?>).value = null
}

// The activity most recently started, with the record of started activities emptied.
fun lastStartedActivity(): Intent? {
    var last: Intent? = null
    while (true) {
        last = shadowOf(app).nextStartedActivity ?: return last
    }
}
