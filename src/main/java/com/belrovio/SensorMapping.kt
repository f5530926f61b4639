package com.belrovio

/**
 * Ties a numbered slot to a sensor key and label.
 */
data class SensorMapping(
    val sensorNumber: Int, // Il numero (1-6)
    val key: String,       // La chiave del sensore
    val label: String      // Il nome che vuoi vedere sulla UI
)
