/*
 * Holds one tile's display data and value range, with a TileType that defaults to NORMAL.
 */
package com.belrovio

data class GaugeTile(
    val id: String,
    val label: String,
    val key: String,
    val min: Float,
    val max: Float,
    val unit: String,
    val type: TileType = TileType.NORMAL
)
