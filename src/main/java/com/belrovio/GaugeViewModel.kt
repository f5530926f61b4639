/*
 * Keeps an ordered list of gauge ids from a repository and turns it into the gauge configurations
 * the UI observes. The init block copies each stored order into a private state flow, and gauges
 * looks those ids up in allGauges. moveGauge reorders that flow at once, then persists the new
 * order.
 */
package com.belrovio

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GaugeViewModel(private val repository: GaugeRepository) : ViewModel() {

    private val _orderedGaugeIds = MutableStateFlow<List<String>>(emptyList())
    
    /**
     * Ids with no match in allGauges are dropped rather than failing; the mapping keeps running
     * five seconds after the last collector leaves.
     */
    val gauges: StateFlow<List<GaugeConfig>> = _orderedGaugeIds.map { ids ->
        ids.mapNotNull { id -> allGauges.find { it.id == id } }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        viewModelScope.launch {
            repository.gaugeOrderFlow.collect { ids ->
                _orderedGaugeIds.value = ids
            }
        }
    }

    fun moveGauge(from: Int, to: Int) {
        val currentList = _orderedGaugeIds.value.toMutableList()
        // Removal happens before insertion, so to indexes the shortened list: moving 0 to 2 in [A,
        // B, C] gives [B, C], then [B, C, A]. Out-of-range indices change nothing.
        if (from in currentList.indices && to in currentList.indices) {
            val item = currentList.removeAt(from)
            currentList.add(to, item)
            _orderedGaugeIds.value = currentList
            
            // The in-memory order is set before saving, so the UI updates without waiting for
            // storage.
            viewModelScope.launch {
                repository.saveOrder(currentList)
            }
        }
    }

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Passes the application context rather than the caller's.
                val repository = GaugeRepository(context.applicationContext)
                return GaugeViewModel(repository) as T
            }
        }
    }
}

val allGauges = listOf(
    GaugeConfig("RPM", "RPM", "RPM", "rpm", 8000f),
    GaugeConfig("BOOST", "BOOST", "MAP", "bar", 1.5f, -1f),
    GaugeConfig("TPS", "TPS", "TPS", "%", 100f),
    GaugeConfig("AFR", "AFR", "AFR", "afr", 20f),
    GaugeConfig("OIL_PRESS", "Oil P.", "OIL_PRESS", "bar", 7f),
    GaugeConfig("FUEL_PRESS", "Fuel P.", "FUEL_PRESS", "bar", 5f),
    GaugeConfig("CLT", "CLT", "CLT", "°C", 120f),
    GaugeConfig("MAT", "MAT", "MAT", "°C", 80f),
    GaugeConfig("OIL_TEMP", "Oil T.", "OIL_TEMP", "°C", 150f),
    GaugeConfig("IGN", "Ignition", "IGN", "deg", 45f),
    GaugeConfig("INJPW", "Injector", "INJPW", "ms", 10f),
    GaugeConfig("BATT", "BATT", "BATT", "V", 16f)
)

/**
 * The preferencesDataStore delegate gives one DataStore per process for this file name, shared by
 * every access.
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "gauge_settings")
