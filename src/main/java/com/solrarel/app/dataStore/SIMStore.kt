/*
 * Keeps one integer subscription id in a Preferences DataStore named SIMStore. It writes the id as
 * a string through save and reads it back through a Flow that emits again after each save.
 */
package com.solrarel.app.dataStore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SIMStore(private val context: Context) {

    companion object {
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "SIMStore")
        val SIM_STORE = stringPreferencesKey("SIM_store")
    }

    /**
     * Emits 0 until a value has been saved.
     */
    val getSubscriptionId: Flow<Int> = context.dataStore.data.map { preferences ->
        preferences[SIM_STORE]?.toInt() ?: 0
    }

    suspend fun save(value: Int) {
        context.dataStore.edit { preferences -> preferences[SIM_STORE] = value.toString() }
    }
}
