/*
 * Stores the gauge order as one comma-joined string preference and exposes it as a flow of ids
 * that saveOrder rewrites.
 */
package com.belrovio

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GaugeRepository(private val context: Context) {

    private val orderKey = stringPreferencesKey("gauge_order")

    /**
     * Only a missing key falls back to the allGauges ids; a stored empty string splits to [""],
     * which is then filtered to an empty list.
     */
    val gaugeOrderFlow: Flow<List<String>> = context.dataStore.data.map { prefs ->
        prefs[orderKey]?.split(",")?.filter { it.isNotBlank() } ?: allGauges.map { it.id }
    }

    suspend fun saveOrder(orderedIds: List<String>) {
        context.dataStore.edit { prefs ->
            prefs[orderKey] = orderedIds.joinToString(",")
        }
    }
}
