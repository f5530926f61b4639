package com.belrovio

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object TelemetryState {
    // Stato interno mutabile
    private val _latestData = MutableStateFlow<Map<String, String>?>(null)
    // Stato esterno immutabile
    val latestData: StateFlow<Map<String, String>?> = _latestData.asStateFlow()

    // Funzione per aggiornare i dati
    fun updateData(line: String) {
        val newDataMap = _latestData.value?.toMutableMap() ?: mutableMapOf()

        // Logica di parsing
        val pairs = line.trim().split(' ')
        pairs.forEach { pair ->
            if (pair.isNotBlank()) {
                val kv = pair.split('=', limit = 2)
                if (kv.size == 2) {
                    newDataMap[kv[0]] = kv[1]
                }
            }
        }

        // Aggiorna il StateFlow, notificando l'UI
        _latestData.value = newDataMap
    }
}
