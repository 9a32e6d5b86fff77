/*
 * Hosts the Compose UI. The activity sets AppRoot as its content, and AppRoot routes between a
 * main screen and a link form through a navigation host. The main screen starts one update check,
 * and any download link it returns drives a dialog. Its buttons either navigate to the form or
 * start a QR scan, whose text is opened as a view intent.
 */
package com.solrarel.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.solrarel.app.ui.composables.CreateLinkForm
import com.solrarel.app.ui.composables.SinpepayLogo
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppRoot()
        }
    }
}

/**
 * Shared scanner settings that limit detection to QR codes; built once at top level and reused for
 * every scan.
 */
val options: GmsBarcodeScannerOptions = GmsBarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()

@Composable
fun AppRoot() {
    val navController = rememberNavController()
    // The context is read once here and passed down, so MainScreen can start activities and run
    // the update check with it.
    val context = LocalContext.current
    NavHost(navController = navController, startDestination = "main") {
        composable("main") { MainScreen(context, navController) }
        composable("createLink") { CreateLinkForm(navController) }
    }
}

@Composable
fun MainScreen(context: Context, navController: NavHostController) {

    // Holds the download link from the update check. While it is null or empty no dialog is shown,
    // and "Mas Tarde" clears it back to null.
    var updateAvailable: String? by remember {
        mutableStateOf(null)
    }

    // The Unit key makes the check run when MainScreen enters composition, not on every
    // recomposition. The lambda writes this state from OkHttp's callback thread.
    LaunchedEffect(key1 = Unit) {
        checkUpdates(context = context) {
            updateAvailable = it
        }
    }
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {

        // isNullOrEmpty also keeps the dialog hidden if the server sends an empty download link.
        if (!updateAvailable.isNullOrEmpty()) {
            // onDismissRequest does nothing, so tapping outside the dialog or pressing back leaves
            // it open; only its two buttons act.
            AlertDialog(
                onDismissRequest = {},
                confirmButton = {
                    Button(onClick = {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(updateAvailable)
                            )
                        )
                    }) {
                        Text(text = "Actualizar")
                    }
                }, dismissButton = {
                    TextButton(onClick = {
                        updateAvailable = null
                    }) {
                        Text("Mas Tarde")
                    }
                }, title = { Text(text = "Actualizacion") }, text = { Text(text = "Nueva versiÃ³n disponible") })
        }

        // This header column and the centered column below are siblings inside the Surface, so
        // they are drawn over each other rather than stacked vertically.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SinpepayLogo()
            Divider()
        }


        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The route string must match the "createLink" destination registered in AppRoot.
            Button(
                onClick = {
                    navController.navigate("createLink")
                }, modifier = Modifier
                    .width(250.dp)
            ) {
                Text(text = "Generar enlace")
            }

            // A scanned payment link opens as any link does; a cancelled or failed scan does nothing.
            Button(
                onClick = {
                    GmsBarcodeScanning.getClient(context, options).startScan()
                        .addOnSuccessListener { barcode ->
                            barcode.rawValue?.let {
                                // The scanned text becomes the intent data unchanged, so the QR
                                // content alone decides which app handles it.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                            }
                        }
                }, modifier = Modifier
                    .width(250.dp)
            ) {
                Text(text = "Escanear QR")
            }


        }

    }
}

/**
 * The preview body is empty, so the preview renders only its background.
 */
@Preview(showBackground = true)
@Composable
fun MainScreenPreview() {
}
