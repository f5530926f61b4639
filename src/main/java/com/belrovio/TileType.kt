package com.belrovio

/**
 * Definisce la funzione specifica di un tile.
 */
enum class TileType {
    NORMAL,
    BOOST,
    BATT
}
