/*
 * Declares the Room queries on the logs table; the Flow queries re-emit whenever logs changes.
 */
package com.belrovio.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LogDao {
    @Insert
    suspend fun insert(log: Log)

    @Query("SELECT * FROM logs WHERE timestamp BETWEEN :startTime AND :endTime ORDER BY timestamp ASC")
    fun getLogsByDateRange(startTime: Long, endTime: Long): Flow<List<Log>>

    /**
     * Newest session first, since session ids are start times in ms.
     */
    @Query("SELECT DISTINCT sessionId FROM logs ORDER BY sessionId DESC")
    fun getUniqueSessionIds(): Flow<List<Long>>

    @Query("SELECT * FROM logs WHERE sessionId = :sessionId ORDER BY timestamp ASC")
    fun getLogsBySessionId(sessionId: Long): Flow<List<Log>>
}
