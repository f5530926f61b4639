@file:JvmName("GaugeViewModelKt")

package com.belrovio

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The saved order stores these ids and GaugeViewModel looks them up. Keep them unique, because the
 * lookup takes the first match.
 */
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
 * This top-level delegate keeps one DataStore per process for "gauge_settings".
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "gauge_settings")
