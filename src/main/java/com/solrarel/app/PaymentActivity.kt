/*
 * Handles a payment link by decoding its data parameter into a receiver, an amount and a detail,
 * showing them, and sending an SMS to the selected bank number from the chosen SIM once the user
 * confirms. onCreate parses the link, resets the shared SmsStatusModel status for a fresh launch,
 * requests SEND_SMS and READ_PHONE_STATE, and hosts PaymentDetails with a dialog for each refused
 * permission. PaymentDetails reads the bank number and SIM subscription from BankStore and
 * SIMStore. Its buttons and messages follow smsStatusModel.status, which becomes PENDING when the
 * SMS is handed off. When the status turns SENT, the optional redirect address is opened.
 */
package com.solrarel.app

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.SmsManager
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.solrarel.app.dataStore.BankStore
import com.solrarel.app.dataStore.SIMStore
import com.solrarel.app.ui.composables.BankSelector
import com.solrarel.app.ui.composables.PermissionDialog
import com.solrarel.app.ui.composables.ReadPhoneStatePermissionTextProvider
import com.solrarel.app.ui.composables.SIMSelector
import com.solrarel.app.ui.composables.SendSmsStatePermissionTextProvider
import com.solrarel.app.ui.composables.SinpepayLogo
import com.solrarel.app.viewModel.SmsStatus
import com.solrarel.app.viewModel.SmsStatusModel
import dagger.hilt.android.AndroidEntryPoint

import java.net.URLDecoder
import java.text.NumberFormat
import java.util.Locale

import javax.inject.Inject

import org.json.JSONArray

/**
 * Opened by a payment link: https://pay-links.example/pay?data=<[receiver, amount, "detail"]>, with an
 * optional redirect address to open once the SMS is sent.
 */
@AndroidEntryPoint(ComponentActivity::class)
class PaymentActivity : Hilt_PaymentActivity() {
    /**
     * Hilt injects this during super.onCreate, so it can only be used after that call. Its status
     * is shared state: onCreate resets it, and PaymentDetails reads and writes it to drive the
     * screen.
     */
    @Inject
    lateinit var smsStatusModel: SmsStatusModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or malformed data parameter gives null, and the activity then closes without
        // showing anything.
        val data = getData(intent.data?.getQueryParameter("data"))
        if (data == null) {
            finish()
            return
        }
        // Read as given and may be null. PaymentDetails opens it only after the SMS is reported
        // sent.
        val redirect = intent.data?.getQueryParameter("redirect")
        // A newly opened link starts unpaid; a recreated screen keeps the status of its SMS.
        if (savedInstanceState == null) {
            smsStatusModel.status.value = SmsStatus.WAITING_USER
        }

        setContent {
            // Holds the denied permissions in the order they were refused, with no duplicates
            // because the result handler skips ones already listed. Only the first entry gets a
            // dialog.
            val refused = remember { mutableStateListOf<String>() }
            val phoneStateGranted = remember { mutableStateOf(isGranted(Manifest.permission.READ_PHONE_STATE)) }
            val launcher = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions(),
            ) { results ->
                results.filterValues { !it }.keys.filter { it !in refused }.forEach(refused::add)
                // Checked again after every request result so that the key below changes as soon
                // as the grant arrives.
                phoneStateGranted.value = isGranted(Manifest.permission.READ_PHONE_STATE)
            }
            // With the Unit key this runs once when the content first composes, so both
            // permissions are requested as the screen opens. Permissions that are already granted
            // come back granted without prompting.
            LaunchedEffect(Unit) {
                launcher.launch(arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE))
            }

            // Built anew once READ_PHONE_STATE is granted, so the SIM list is read again.
            key(phoneStateGranted.value) {
                // The activity itself is passed as the Context, which lets PaymentDetails start
                // activities and read the stores.
                PaymentDetails(smsStatusModel, data, this, redirect)
            }

            // Removing the shown permission from the list in any callback brings up the dialog for
            // the next refused one, if any. After a denial, shouldShowRequestPermissionRationale
            // returns false when the system will no longer prompt, so the dialog then offers the
            // settings route instead.
            refused.firstOrNull()?.let { permission ->
                PermissionDialog(
                    permissionTextProvider = if (permission == Manifest.permission.SEND_SMS) {
                        SendSmsStatePermissionTextProvider()
                    } else {
                        ReadPhoneStatePermissionTextProvider()
                    },
                    isPermanentlyDeclined = !shouldShowRequestPermissionRationale(permission),
                    onDismiss = { refused.remove(permission) },
                    onOkClick = {
                        refused.remove(permission)
                        launcher.launch(arrayOf(permission))
                    },
                    onGoToAppSettingsClick = {
                        refused.remove(permission)
                        openAppSettings()
                    },
                )
            }
        }
    }

    private fun isGranted(permission: String) =
        checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Opens the system details screen for this package, where a permission that can no longer be
 * requested can be granted by hand.
 */
fun Activity.openAppSettings() {
    Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", packageName, null),
    ).also(::startActivity)
}

/**
 * Any exception from decoding or parsing becomes null, just like an absent parameter. This covers
 * bad percent encoding, text that is not JSON, fewer than three items, or wrong item types.
 */
fun getData(rawData: String?): Data? {
    return try {
        if (rawData != null) {
            formatData(rawData)
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * For example, %5B8888%2C5000%2C%22Cena%22%5D decodes to [8888,5000,"Cena"], giving receiver 8888,
 * amount 5000 and detail "Cena". Note that Data receives the amount first even though the array
 * holds the receiver first.
 */
fun formatData(data: String): Data {
    val res = URLDecoder.decode(data, "UTF-8")
    val jsonArray = JSONArray(res)

    val receiver = jsonArray.getInt(0)
    val amount = jsonArray.getInt(1)
    val detail = jsonArray.getString(2)

    return Data(amount, receiver, detail)
}

/**
 * The button stays disabled until SIMStore emits a non-null subscription id. The initial null
 * keeps it off until the first emission arrives.
 */
@Composable
fun PayButton(
    onClick: () -> Unit,
    context: Context,
) {
    val simStore = SIMStore(context)
    val subId = simStore.getSubscriptionId.collectAsState(initial = null)

    Button(
        onClick = onClick,
        modifier = Modifier.width(200.dp),
        enabled = subId.value != null,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
        ),
    ) {
        Text("Pagar")
    }
}

@Composable
fun PaymentDetails(
    smsStatusModel: SmsStatusModel,
    data: Data,
    context: Context,
    redirect: String? = null,
) {
    val showConfirmationDialog = remember { mutableStateOf(false) }
    // These initial values are used until BankStore and SIMStore emit, so an SMS confirmed before
    // then goes to those values.
    val bankNumber = BankStore(context).getBankNumber.collectAsState(initial = 2627)
    val sim = SIMStore(context).getSubscriptionId.collectAsState(initial = 0)
    // Filled by the checkUpdates callback. The Actualizar button appears only while it holds a
    // non-empty address.
    val latestVersionUrl = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        checkUpdates(context) { latestVersionUrl.value = it }
    }

    // Keyed on the status, so this runs each time the status changes. It navigates only when the
    // new status is SENT and a redirect was given.
    LaunchedEffect(smsStatusModel.status.value) {
        if (smsStatusModel.status.value == SmsStatus.SENT && redirect != null) {
            Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).also(context::startActivity)
        }
    }

    if (showConfirmationDialog.value) {
        ConfirmationDialog(
            onDismiss = { showConfirmationDialog.value = false },
            onConfirm = {
                showConfirmationDialog.value = false

                try {
                    // The chosen SIM's subscription id selects which SIM sends the message.
                    val smsManager = SmsManager.getSmsManagerForSubscriptionId(sim.value)
                    val intent = Intent(context, SmsSentReceiver::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra("action", "SENT_STATUS")
                    }
                    // The request code and intent are the same on every send, so each attempt
                    // matches the same broadcast. SmsSentReceiver gets the sent result with the
                    // SENT_STATUS extra.
                    val broadcast = PendingIntent.getBroadcast(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                    // The bank number is the destination. With amount 5000, receiver 8888 and
                    // detail "Cena", the body is "PASE 5000 8888 Cena". No delivery report is
                    // requested.
                    smsManager.sendTextMessage(
                        bankNumber.value.toString(),
                        null,
                        "PASE " + data.amount + " " + data.receiver + " " + data.detail,
                        broadcast,
                        null,
                    )

                    // The status becomes PENDING only if sendTextMessage returns without throwing.
                    // On an exception, the toast shows and the previous status stays, so the pay
                    // button remains available.
                    smsStatusModel.status.value = SmsStatus.PENDING
                } catch (e: Exception) {
                    Toast.makeText(context, "Error al enviar el sms.", Toast.LENGTH_LONG).show()
                }
            }
        )
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SinpepayLogo()
        Spacer(modifier = Modifier.height(8.dp))
        BankSelector(context)
        SIMSelector(context)
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            "Destino",
            modifier = Modifier.alpha(0.7f),
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            data.receiver.toString(),
            modifier = Modifier.alpha(0.7f),
            style = MaterialTheme.typography.displaySmall,
        )
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                data.detail,
                modifier = Modifier.alpha(0.8f),
                style = MaterialTheme.typography.titleLarge,
            )
            // Uses US grouping, so 1500000 is shown as ₡1,500,000.
            Text(
                "₡" + NumberFormat.getNumberInstance(Locale.US).format(data.amount),
                style = if (data.amount.toString().length <= 5) {
                    MaterialTheme.typography.displayLarge
                } else {
                    MaterialTheme.typography.displayMedium
                },
                textDecoration = if (smsStatusModel.status.value == SmsStatus.SENT) {
                    TextDecoration.LineThrough
                } else {
                    null
                },
            )
        }
        // Only WAITING_USER and FAILED show the pay button. While PENDING and after SENT, another
        // SMS cannot be started from this screen.
        when (smsStatusModel.status.value) {
            SmsStatus.WAITING_USER -> {
                PayButton(context = context, onClick = { showConfirmationDialog.value = true })
            }

            SmsStatus.PENDING -> {
                Text("Enviando SMS...")
            }

            SmsStatus.FAILED -> {
                PayButton(context = context, onClick = { showConfirmationDialog.value = true })
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    "Se produjo un error al enviar el mensaje.",
                    color = MaterialTheme.colorScheme.error,
                )
            }

            SmsStatus.SENT -> {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                )
                Text(
                    "Solicitud de transferencia enviada. Verifique que se realizó correctamente"
                        + " a través de los medios que dispone su entidad financiera.",
                    modifier = Modifier.padding(10.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            else -> {}
        }
        if (!latestVersionUrl.value.isNullOrEmpty()) {
            OutlinedButton(
                onClick = {
                    Intent(Intent.ACTION_VIEW, Uri.parse(latestVersionUrl.value)).also(
                        context::startActivity,
                    )
                },
            ) {
                Text("Actualizar")
            }
        }
    }
}

/**
 * Tapping outside the dialog and pressing Cancelar both call onDismiss. Only the Confirmar button
 * calls onConfirm.
 */
@Composable
fun ConfirmationDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onConfirm) {
                Text("Confirmar")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancelar")
            }
        },
        title = { Text("Confirmación de pago") },
        text = { Text("¿Desea continuar con el envío del SMS?") },
    )
}
