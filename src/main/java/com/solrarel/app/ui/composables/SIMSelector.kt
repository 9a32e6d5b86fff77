/*
 * Shows a button labelled with the display name of the SIM whose subscription id is stored in
 * SIMStore, plus a dialog listing the active SIMs to pick another. On first composition, if
 * READ_PHONE_STATE is granted, the active subscriptions are read once into result. The label and
 * the dialog rows both read that list. Picking a row saves its id, and the label follows once the
 * store's flow emits it.
 */
package com.solrarel.app.ui.composables

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.app.ActivityCompat
import com.solrarel.app.dataStore.SIMStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
fun SIMSelector(context: Context) {
    // Remembered, so closing the dialog does not start the store's collection again: a collection
    // started while the choice is being saved can miss that save.
    val store = remember { SIMStore(context) }
    // Starts as null until the store emits, so the fallback check below reads the store itself.
    val sim = store.getSubscriptionId.collectAsState(initial = null)

    val subscriptionManager: SubscriptionManager = SubscriptionManager.from(context)

    val result = remember { mutableStateOf<List<SubscriptionInfo>>(emptyList()) }

    // Keyed on Unit, so this runs once per entry into composition; a later permission grant or SIM
    // change is not picked up until then.
    LaunchedEffect(Unit) {
        if (ActivityCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // A null list leaves result empty, so the label reads "SIM" and the dialog shows no
            // rows.
            val sims = subscriptionManager.activeSubscriptionInfoList?.toList()

            sims?.let {
                result.value = it
            }

            // Fall back to the first active SIM when the stored one is not active
            val stored = store.getSubscriptionId.first()
            // With active ids [3, 5], a stored 7 saves 3 while a stored 5 saves nothing; an empty
            // list never saves.
            if (result.value.isNotEmpty() && result.value.find { it.subscriptionId == stored } == null) {
                // The new scope is not tied to composition, so the save keeps running if the
                // composable leaves.
                CoroutineScope(Dispatchers.IO).launch {
                    store.save(result.value[0].subscriptionId)
                }
            }
        }
    }

    val showDialog = remember { mutableStateOf(false) }

    OutlinedButton(
        onClick = {
            showDialog.value = true
        }
    ) {
        val simText = if (result.value.isNotEmpty()) {
            // While sim.value is still null, or its id is not in the list, foundSim is null and
            // the label falls back to "SIM".
            val foundSim = result.value.find { it.subscriptionId == sim.value }

            "${foundSim?.displayName ?: "SIM"}"
        } else {
            "SIM"
        }

        Text(text = simText)
    }

    if (showDialog.value) {
        Dialog(
            onDismissRequest = { showDialog.value = false }
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                LazyColumn {
                    // Rows follow the order of the active list, and the current choice is not
                    // marked.
                    items(result.value) { subscription ->
                        TextButton(
                            onClick = {
                                CoroutineScope(Dispatchers.IO).launch {
                                    // The dialog closes without waiting for this save to finish.
                                    store.save(subscription.subscriptionId)
                                }

                                showDialog.value = false
                            }
                        ) {
                            Text(text = "${subscription.displayName}")
                        }
                    }
                }
            }
        }
    }
}
