/*
 * Keeps one string under a single key in its own Preferences DataStore file, exposed as a flow
 * that emits an empty string until saveNumber stores a value; each save replaces the previous one
 * and re-emits.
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

class LinkStore(private val context: Context) {

    companion object {
        /**
         * The file name differs from BankStore's, so the two classes never write to the same file.
         */
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore("numberStore")
        val NUMBER_STORE = stringPreferencesKey("number_store")
    }

    val getNumber : Flow<String> = context.dataStore.data.map {
        it[NUMBER_STORE] ?: ""
    }

    suspend fun saveNumber(value:String){
        context.dataStore.edit {
            it[NUMBER_STORE] = value
        }
    }
}
