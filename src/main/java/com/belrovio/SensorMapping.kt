/*
 * Holds two fixed lookup tables. sensorMappings ties slot numbers 1 to 6 to a sensor key and a
 * display label. allTiles lists twelve gauge definitions, and its first six use the same key and
 * label pairs in the same order, so slot n matches allTiles[n - 1].
 */
package com.belrovio

data class SensorMapping(
    val sensorNumber: Int, // Il numero (1-6)
    val key: String,       // La chiave del sensore
    val label: String      // Il nome che vuoi vedere sulla UI
)

val sensorMappings = listOf(
    SensorMapping(1, "RPM", "RPM"),
    SensorMapping(2, "MAP", "BOOST"),
    SensorMapping(3, "TPS", "TPS"),
    SensorMapping(4, "AFR", "AFR"),
    SensorMapping(5, "OIL_PRESS", "Oil P."),
    SensorMapping(6, "FUEL_PRESS", "Fuel P.")
)


/**
 * Only BOOST and BATT pass a TileType; the other ten tiles are built without one.
 */
val allTiles = listOf(
    GaugeTile("rpm", "RPM", "RPM", 0f, 8000f, "rpm"),
    GaugeTile("boost", "BOOST", "MAP", -1.0f, 1.5f, "bar", TileType.BOOST),
    GaugeTile("tps", "TPS", "TPS", 0f, 100f, "%"),
    GaugeTile("afr", "AFR", "AFR", 0f, 20f, "afr"),
    GaugeTile("oil_p", "Oil P.", "OIL_PRESS", 0f, 7f, "bar"),
    GaugeTile("fuel_p", "Fuel P.", "FUEL_PRESS", 0f, 5f, "bar"),
    GaugeTile("clt", "CLT", "CLT", 0f, 120f, "°C"),
    GaugeTile("mat", "MAT", "MAT", 0f, 80f, "°C"),
    GaugeTile("oil_t", "Oil T.", "OIL_TEMP", 0f, 150f, "°C"),
    GaugeTile("ign", "Ignition", "IGN", 0f, 45f, "deg"),
    GaugeTile("inj", "Injector", "INJPW", 0f, 10f, "ms"),
    GaugeTile("batt", "BATT", "BATT", 0f, 16f, "V", TileType.BATT)
)
