/*
 * Checks how LogViewModel stores telemetry and how the dao queries rows, against the real
 * database. A session is opened, a listener collects TelemetryState.latestData and lines are
 * pushed into it. The test polls the database and the CSV file until the rows appear. Other tests
 * cover no session, a line held before listening, query bounds and order, and line parsing.
 */
package com.belrovio

import com.belrovio.data.AppDatabase
import com.belrovio.data.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogStorageTest {
    private val dao get() = AppDatabase.getDatabase(app).logDao()

    @After
    fun tearDown() = resetAppState()

    private fun sample(sessionId: Long, timestamp: Long) =
        Log(sessionId = sessionId, timestamp = timestamp, rpm = 0f, map = 0f, tps = 0f, afr = 0f, oil_press = 0f, fuel_press = 0f,
            clt = 0f, mat = 0f, oil_temp = 0f, ign = 0f, injpw = 0f, batt = 0f)

    /**
     * Reads again every 20 ms until done holds and returns that value; after 10 s withTimeout
     * throws and the test fails.
     */
    private fun <T> eventually(read: suspend () -> T, done: (T) -> Boolean): T = runBlocking {
        withTimeout(10_000) {
            var value = read()
            while (!done(value)) {
                delay(20)
                value = read()
            }
            value
        }
    }

    // Starts a listener that has subscribed by the time this returns, so it sees every later line.
    private fun listen(viewModel: LogViewModel) = CoroutineScope(Dispatchers.IO).also {
        it.launch(start = CoroutineStart.UNDISPATCHED) { viewModel.listenToTelemetry(TelemetryState.latestData) }
    }

    @Test
    fun openSessionStoresEachSampleAsRowAndCsvLine() {
        val viewModel = LogViewModel(app)
        val before = System.currentTimeMillis()
        runBlocking { viewModel.startNewSession() }
        val listener = listen(viewModel)
        // CLT=x is no number: the row stores 0 for it while the CSV line keeps the raw x.
        TelemetryState.updateData("RPM=3000 MAP=105 AFR=14.7 BATT=125 CLT=x")
        val sessionId = eventually({ dao.getUniqueSessionIds().first() }) { it.isNotEmpty() }.single()
        assertTrue(sessionId in before..System.currentTimeMillis())
        eventually({ dao.getLogsBySessionId(sessionId).first() }) { it.size == 1 }
        // Only RPM and TPS are sent, yet the second row still has map 105, since telemetry keeps
        // keys from earlier lines.
        TelemetryState.updateData("RPM=3500 TPS=40")
        val rows = eventually({ dao.getLogsBySessionId(sessionId).first() }) { it.size == 2 }
        // The listener appends the CSV line after it stores the row.
        val csv = eventually({ File(app.filesDir, "logs").listFiles()!!.single().readLines() }) { it.size >= 3 }
        listener.cancel()

        assertEquals(listOf(3000f, 3500f), rows.map { it.rpm })
        assertEquals(listOf(105f, 105f), rows.map { it.map })
        assertEquals(14.7f, rows[0].afr, 0.001f)
        assertEquals(125f, rows[0].batt)
        assertEquals(0f, rows[0].clt)
        assertEquals(40f, rows[1].tps)

        // Columns follow this header order, not the order of the Log fields.
        assertEquals("timestamp,RPM,MAP,AFR,TPS,CLT,MAT,OIL_PRESS,FUEL_PRESS,BATT,IGN,INJPW,OIL_TEMP", csv[0])
        assertEquals(3, csv.size)
        // Keys never sent stay empty: after the timestamp come RPM 3500, MAP 105, AFR 14.7, TPS
        // 40, CLT x, three empty fields, BATT 125 and three more empty fields.
        assertTrue(csv[2].endsWith(",3500,105,14.7,40,x,,,,125,,,"))
    }

    @Test
    fun aSampleHeldBeforeListeningIsNotStoredAgain() {
        val viewModel = LogViewModel(app)
        runBlocking { viewModel.startNewSession() }
        TelemetryState.updateData("RPM=3500 TPS=40")
        val listener = listen(viewModel)
        runBlocking { delay(500) }
        // The line held before listening reaches the new collector but is not stored, and a
        // session with no rows lists no id.
        assertEquals(emptyList<Long>(), runBlocking { dao.getUniqueSessionIds().first() })
        TelemetryState.updateData("RPM=4000")
        val sessionId = eventually({ dao.getUniqueSessionIds().first() }) { it.isNotEmpty() }.single()
        eventually({ dao.getLogsBySessionId(sessionId).first() }) { it.isNotEmpty() }
        runBlocking { delay(500) }
        listener.cancel()
        assertEquals(listOf(4000f), runBlocking { dao.getLogsBySessionId(sessionId).first() }.map { it.rpm })
        assertEquals(2, File(app.filesDir, "logs").listFiles()!!.single().readLines().size)
    }

    @Test
    fun withNoSessionNothingIsStored() {
        val listener = listen(LogViewModel(app))
        TelemetryState.updateData("RPM=1234")
        runBlocking { delay(500) }
        listener.cancel()
        // resetAppState clears the open session, so no session is left from an earlier test.
        assertEquals(emptyList<Long>(), runBlocking { dao.getUniqueSessionIds().first() })
    }

    @Test
    fun queriesIncludeBothEndsAndListSessionsNewestFirst() = runBlocking {
        listOf(sample(100, 1000), sample(300, 2000), sample(200, 3000), sample(200, 4000)).forEach { dao.insert(it) }
        // Both ends of the range are included: 2000 and 3000 are kept, 1000 and 4000 are not.
        assertEquals(listOf(2000L, 3000L), dao.getLogsByDateRange(2000, 3000).first().map { it.timestamp })
        // Ids are unique and ordered by id, not by time: session 200 holds the latest rows yet
        // comes after 300.
        assertEquals(listOf(300L, 200L, 100L), dao.getUniqueSessionIds().first())
    }

    @Test
    fun telemetryKeepsEarlierKeysAndSkipsPairsWithoutEquals() {
        TelemetryState.updateData("RPM=1000 MAP=90")
        // Pairs split at the first '=', so TPS gets "5=6"; junk has no '=' and is skipped; MAP
        // survives from the line before.
        TelemetryState.updateData(" RPM=2000  junk TPS=5=6 ")
        val data = TelemetryState.latestData.value!!
        assertEquals("2000", data["RPM"])
        assertEquals("90", data["MAP"])
        assertEquals("5=6", data["TPS"])
        assertTrue("junk" !in data)
    }
}
