/*
 * Shows the stored bank choice on a button that opens a dialog of fixed bank labels, where picking
 * one saves it through BankStore and closes the dialog. The button label follows the store's flow,
 * so it changes only once the saved value is emitted back, while a remembered flag decides whether
 * the dialog is composed.
 */
package com.solrarel.app.ui.composables

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.solrarel.app.dataStore.BankStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun BankSelector(context: Context) {
    // Remembered, so closing the dialog does not start the store's collection again: a collection
    // started while the choice is being saved can miss that save.
    val dataStore = remember { BankStore(context) }
    // Until the store emits, the label falls back to the first entry of the list below.
    val selectedBank = dataStore.getBank.collectAsState(initial = "BN (2627)")
    // List order is the order shown in the dialog; entries are saved exactly as written.
    val banks = listOf("BN (2627)", "BCR (4066)", "BAC (70701222)", "BCT (60400300)", "Caja de Ande (62229532)", "Coopealianza (62229523)", "Coocique (62229537)", "Coopecaja (62229526)", "Coopelecheros (60405957)", "Coopenae (62232599)", "Davivienda (70707474)", "LAFISE (9091)", "MUCAP (62229525)", "Mutual Alajuela (70707079)", "Promerica (62232450)", "Credecoop (71984256)")
    val showDialog = remember { mutableStateOf(false) }
    OutlinedButton(onClick = { showDialog.value = true }) {
        Text(text = selectedBank.value)
    }
    if (showDialog.value) {
        // Dismissing by back or an outside tap only clears the flag, leaving the stored bank
        // unchanged.
        Dialog(onDismissRequest = { showDialog.value = false }) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                LazyColumn {
                    items(banks) { bank ->
                        TextButton(onClick = {
                            // Persist the choice off the main thread, then close the dialog
                            CoroutineScope(Dispatchers.IO).launch {
                                // The scope is created per tap with no parent, so leaving
                                // composition does not cancel this write, and the dialog closes
                                // before it finishes.
                                dataStore.saveBank(bank)
                            }
                            showDialog.value = false
                        }) {
                            Text(bank)
                        }
                    }
                }
            }
        }
    }
}
