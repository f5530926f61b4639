/*
 * Drives the log screens on Robolectric with the Compose test rule. Rows go straight into the
 * database, then a list, detail or control activity is launched. The test waits for texts, clicks
 * nodes and checks the screen or the intent it started. The detail tests replay a three-sample
 * session and read the chart view's data sets and marker. resetAppState closes the screens and
 * clears the stored and shared state after each test.
 */
package com.belrovio

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belrovio.data.AppDatabase
import com.belrovio.data.Log
import com.github.mikephil.charting.charts.LineChart
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogScreensTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * A getter, not a stored value: resetAppState closes and drops the database instance after
     * each test, so each access fetches the current database's dao.
     */
    private val dao get() = AppDatabase.getDatabase(app).logDao()
    /**
     * Serves both as the session id and as the first sample's timestamp, which the log list shows
     * as the row's date.
     */
    private val sessionId = 1_700_000_000_000L

    @After
    fun tearDown() = resetAppState()

    /**
     * Writes one row per rpm, one second apart, with map rising by one: record(1000f, 2000f) gives
     * timestamps sessionId and sessionId + 1000 and maps 100.5 and 101.5.
     */
    private fun record(vararg rpms: Float) = runBlocking {
        rpms.forEachIndexed { i, rpm ->
            dao.insert(Log(sessionId = sessionId, timestamp = sessionId + i * 1000L, rpm = rpm, map = 100.5f + i, tps = 10f, afr = 14f,
                oil_press = 3f, fuel_press = 3f, clt = 80f, mat = 30f, oil_temp = 90f, ign = 20f, injpw = 2f, batt = 125f))
        }
    }

    private fun waitForText(text: String) =
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    @Test
    fun logListShowsARecordedSessionAndATapOpensItsDetails() {
        record(1000f)
        launch<LogListActivity>()
        val shown = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(sessionId))
        waitForText(shown)
        composeRule.onNodeWithText(shown).performClick()
        val started = lastStartedActivity()!!
        assertEquals(LogDetailActivity::class.java.name, started.component?.className)
        assertEquals(sessionId, started.getLongExtra("SESSION_ID", -1))
    }

    @Test
    fun detailGaugesReplayTheSamplesAndTheTimelineSelects() {
        record(1000f, 2000f, 3000f)
        launch<LogDetailActivity>("SESSION_ID" to sessionId)
        waitForText("1000.0 rpm")
        // The first sample's map of 100.5 is expected to show as this text.
        composeRule.onNodeWithText("0.5 bar").assertExists()

        // With the clock stopped, playback only moves by the 450 ms advanced below, after which
        // the second sample must be showing.
        composeRule.mainClock.autoAdvance = false
        composeRule.onNodeWithContentDescription("Play").performClick()
        composeRule.mainClock.advanceTimeBy(450)
        composeRule.onNodeWithText("2000.0 rpm").assertExists()
        composeRule.mainClock.autoAdvance = true

        // Timeline entries are numbered from 1: the entry "3" is the third sample, 3000 rpm.
        composeRule.onNodeWithText("3").performClick()
        composeRule.onNodeWithText("3").assertIsSelected()
        composeRule.onNodeWithText("3000.0 rpm").assertExists()
    }

    @Test
    fun graphModeDrawsTickedSensorsAndTheMarkerNamesTheTouchedPoint() {
        record(1000f, 2000f, 3000f)
        val scenario = launch<LogDetailActivity>("SESSION_ID" to sessionId)
        waitForText("1000.0 rpm")
        // The first toggleable node switches to graph mode; with the sensors as first ticked, the
        // chart holds 12 data sets.
        composeRule.onAllNodes(isToggleable())[0].performClick()
        composeRule.waitForIdle()
        lateinit var chart: LineChart
        scenario.onActivity { chart = it.window.decorView.find(LineChart::class.java)!! }
        assertEquals(12, chart.data!!.dataSets.size)

        composeRule.onAllNodes(isToggleable())[1].performClick()
        composeRule.waitForIdle()
        assertEquals(11, chart.data!!.dataSets.size)
        assertEquals("BOOST", chart.data!!.dataSets[0].label)

        // With RPM unticked, Oil T. (90) is the highest line: the top right corner is nearest its last
        // point, and its data set index maps back to the sensor through the ticked ones.
        scenario.onActivity {
            val now = SystemClock.uptimeMillis()
            // The stub chart reacts only when touch has been enabled and picks a point on a
            // one-pointer ACTION_DOWN, so this single event sets the marker.
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.width - 1f, 1f, 0))
        }
        assertEquals("Oil T.: 90.00 °C", chart.marker!!.find(TextView::class.java)!!.text.toString())
    }

    @Test
    fun logControlRecordsIntoTheOpenSessionAndOpensTheLogList() {
        // A separate view model opens the session; resetAppState clears it through a static field,
        // so the activity's view model records into the same session.
        runBlocking { LogViewModel(app).startNewSession() }
        launch<LogControlActivity>()
        composeRule.waitForIdle()
        TelemetryState.updateData("RPM=4321")
        composeRule.waitUntil(5_000) {
            runBlocking { dao.getUniqueSessionIds().first().firstOrNull()?.let { dao.getLogsBySessionId(it).first() } }
                ?.any { it.rpm == 4321f } == true
        }
        composeRule.onNodeWithText("📂 Voir les logs").performClick()
        assertEquals(LogListActivity::class.java.name, lastStartedActivity()?.component?.className)
    }
}
