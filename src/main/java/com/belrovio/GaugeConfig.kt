/*
 * Describes one gauge: label, lookup key, unit, and a value range whose minimum defaults to zero.
 */
package com.belrovio

data class GaugeConfig(
    val id: String,
    val label: String,
    val key: String,
    val unit: String,
    val maxValue: Float,
    val minValue: Float = 0f
)
