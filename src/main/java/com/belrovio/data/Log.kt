package com.belrovio.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One telemetry sample of a session. Column names, types and constructor order are the ones
 * LogDao_Impl binds and reads.
 */
@Entity(tableName = "logs")
data class Log(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val sessionId: Long,
    val timestamp: Long,
    val rpm: Float,
    val map: Float,
    val tps: Float,
    val afr: Float,
    val oil_press: Float,
    val fuel_press: Float,
    val clt: Float,
    val mat: Float,
    val oil_temp: Float,
    val ign: Float,
    val injpw: Float,
    val batt: Float
)
