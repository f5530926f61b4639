/*
 * Writes telemetry samples to CSV files in the app's private "logs" directory. startNewLog creates
 * a file named from the current time and writes the header row; appendSample then adds one row per
 * call to that file, in the order of columns. Both do their file work on the IO dispatcher.
 */
package com.belrovio

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogRepository(private val context: Context) {

    /**
     * Created on first use, so no directory is made until a log is started or written.
     */
    private val logsDir: File by lazy {
        File(context.filesDir, "logs").apply { if (!exists()) mkdirs() }
    }

    // CSV columns, in file order
    private val columns = listOf(
        "timestamp",
        "RPM",
        "MAP",
        "AFR",
        "TPS",
        "CLT",
        "MAT",
        "OIL_PRESS",
        "FUEL_PRESS",
        "BATT",
        "IGN",
        "INJPW",
        "OIL_TEMP"
    )

    /**
     * Names have one-second resolution: two starts in the same second get the same name, and
     * writeText replaces the first file's contents.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault())

    suspend fun startNewLog(): File = withContext(Dispatchers.IO) {
        val filename = "log_${timeFormat.format(Date())}.csv"
        val file = File(logsDir, filename)
        file.writeText(columns.joinToString(",") + "\n")
        file
    }

    /**
     * The timestamp is the append time, not the sample's own. Keys outside columns are dropped,
     * missing ones become empty, and values are written unquoted, so a value containing a comma
     * shifts later fields. Example: data with only RPM = "3000" gives the time, "3000", then
     * eleven empty fields.
     */
    suspend fun appendSample(logFile: File, data: Map<String, String>) = withContext(Dispatchers.IO) {
        val ts = System.currentTimeMillis()
        val row = columns.map { col ->
            when (col) {
                "timestamp" -> ts.toString()
                else -> data[col] ?: ""
            }
        }
        logFile.appendText(row.joinToString(",") + "\n")
    }
}
