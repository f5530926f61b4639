/*
 * Builds the process-wide Room database that holds the logs table.
 */
package com.belrovio.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Log::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun logDao(): LogDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        // One database per process, built from the application context.
        fun getDatabase(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // Checked again under the lock so two racing first calls build only one database.
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "belrovio_logs.db")
                    .build()
                    .also { instance = it }
            }
    }
}
