/*
 * Persists a single bank label string in a Preferences DataStore file and exposes it as two flows.
 * getBank emits the stored label or a default, getBankNumber parses the parenthesized digits of
 * that same value into an Int, and saveBank overwrites the key, which makes both flows emit again.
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

class BankStore (private val context: Context){

    companion object{
      /**
       * Sits in the companion so every BankStore uses one DataStore for this file, since DataStore
       * allows only one active instance per file in a process.
       */
      private val Context.dataStore:DataStore<Preferences> by preferencesDataStore("bankStore")
      val BANK_STORE = stringPreferencesKey("bank_store")
    }

    val getBank : Flow<String> = context.dataStore.data.map {
        it[BANK_STORE] ?: "BN (2627)"
    }

    val getBankNumber : Flow<Int> = context.dataStore.data.map {
        // A stored value with no parenthesized digit group makes this flow throw
        // NullPointerException.
        extractNumberInParentheses(it[BANK_STORE] ?: "BN (2627)")!!
    }

    suspend fun saveBank(value:String){
        context.dataStore.edit {
            it[BANK_STORE] = value
        }
    }

    // Returns the digits inside the first "(...)" group, e.g. "BN (2627)" -> 2627
    private fun extractNumberInParentheses(input: String): Int? {
        val regex = Regex("""\((\d+)\)""")
        val result = regex.find(input)
        // A digit run beyond Int range throws NumberFormatException.
        return result?.groupValues?.get(1)?.toInt()
    }
}
