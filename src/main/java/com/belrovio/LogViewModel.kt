package com.belrovio

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.belrovio.data.AppDatabase
import com.belrovio.data.Log
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class LogViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * The open session is shared by every instance: connectToDevice opens it on the
         * dashboard's instance, while LogControlScreen records through its own.
         */
        @Volatile
        private var openSession: Session? = null

        fun factory(application: Application): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return LogViewModel(application) as T
            }
        }
    }

    private class Session(val id: Long, val file: File)

    private val logDao = AppDatabase.getDatabase(application).logDao()
    private val logRepository = LogRepository(application)

    private val _logs = MutableStateFlow<List<Log>>(emptyList())
    val logs: StateFlow<List<Log>> = _logs.asStateFlow()

    // Recorded sessions, newest first.
    val sessionIds: Flow<List<Long>> = logDao.getUniqueSessionIds()

    fun getLogsBySession(sessionId: Long) {
        viewModelScope.launch {
            logDao.getLogsBySessionId(sessionId).collect { _logs.value = it }
        }
    }

    // The session id is its start time in ms; its samples also go to a new CSV file.
    suspend fun startNewSession() {
        val startTime = System.currentTimeMillis()
        openSession = Session(startTime, logRepository.startNewLog())
    }

    // Stores each telemetry map that arrives after listening starts as a row of the open session
    // and a line of its CSV file; the value the flow already holds is skipped.
    suspend fun listenToTelemetry(telemetry: StateFlow<Map<String, String>?>) {
        telemetry.drop(1).filterNotNull().collect { data ->
            val session = openSession ?: return@collect
            fun reading(key: String) = data[key]?.toFloatOrNull() ?: 0f
            logDao.insert(
                Log(
                    sessionId = session.id,
                    timestamp = System.currentTimeMillis(),
                    rpm = reading("RPM"),
                    map = reading("MAP"),
                    tps = reading("TPS"),
                    afr = reading("AFR"),
                    oil_press = reading("OIL_PRESS"),
                    fuel_press = reading("FUEL_PRESS"),
                    clt = reading("CLT"),
                    mat = reading("MAT"),
                    oil_temp = reading("OIL_TEMP"),
                    ign = reading("IGN"),
                    injpw = reading("INJPW"),
                    batt = reading("BATT")
                )
            )
            logRepository.appendSample(session.file, data)
        }
    }
}
