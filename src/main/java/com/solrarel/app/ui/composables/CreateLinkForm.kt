/*
 * Shows a form for a payment link's receiver number, amount and optional detail. Every edit and
 * the submit go to CreateLinkViewModel as events, and the form shows the errors held in its state.
 * When the model reports success, the receiver is saved to LinkStore and a dialog shows the link
 * as text and as a QR code, with a copy button. rememberQrBitmapPainter encodes the QR code on an
 * IO thread. The saved receiver is read back on later visits to prefill the form.
 */
package com.solrarel.app.ui.composables

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBackIos
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.solrarel.app.dataStore.LinkStore
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun CreateLinkForm(
    navController: NavHostController
) {
    // viewModel() scopes the model to the nearest ViewModelStoreOwner, so typed values outlive
    // recomposition.
    val model : CreateLinkViewModel = viewModel()

    // The model, not the text fields, holds the values. Each field shows state and sends every
    // change back as an event.
    val state = model.state
    val context = LocalContext.current

    val linkStore = LinkStore(context)
    // The initial "" keeps the prefill effect below idle until the stored number has loaded.
    val storedReceiver = linkStore.getNumber.collectAsState(initial = "")

    val receivedLink = remember {
        mutableStateOf("")
    }

    val dialogState = remember {
        mutableStateOf(false)
    }

    // Prefills the receiver with the number saved by the last successful submit. An empty value
    // means nothing has been stored, so nothing is changed.
    LaunchedEffect(storedReceiver.value){
        if(storedReceiver.value.isNotEmpty()) {
            model.onEvent(CreateLinkFormEvent.ReceiverChanged(storedReceiver.value.toInt()))
        }
    }

    // Keyed on state, so the collector restarts whenever the state changes and the success handler
    // reads the receiver from the current state.
    LaunchedEffect(state){
        // On success the receiver is saved first, so the next visit prefills it. Then the link is
        // kept and the dialog is opened.
        model.validationEvents.collect { event ->
            if (event is CreateLinkViewModel.ValidationEvent.Success) {
                // Saving runs before the link and dialog flags change, so the dialog opens only
                // after the write has returned.
                linkStore.saveNumber(state.receiver.toString())
                receivedLink.value = event.link
                dialogState.value = true
            }
        }
    }


    // Closing the dialog clears the flag. The link stays in receivedLink until the next success
    // replaces it.
    if (dialogState.value) {
        LinkDialog(
            receivedLink.value,
            context
        ) { dialogState.value = false }
    }

    // Silences the IDE's spelling inspection for this block, whose texts are Spanish.
    @Suppress("SpellCheckingInspection")
    Scaffold(topBar = {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Pops the form off the navigation stack. The tests reach this button as the only
            // clickable node that is neither a text field nor the create button.
            IconButton(onClick = { navController.popBackStack() }) {
                // With no content description the icon has no label, which is why the tests find
                // it by its click action instead of by text.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBackIos,
                    tint = Color.White,
                    contentDescription = null
                )
            }
        }

    }) {
        Box(
            modifier = Modifier.padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // padding(it) applies the Scaffold's inner padding, so the column starts below the top
            // bar.
            Column(
                modifier = Modifier.fillMaxSize().padding(it),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = "Crear enlace", style = MaterialTheme.typography.titleLarge)
                Spacer(modifier = Modifier.height(16.dp))
                TextField(
                    value = state.receiver?.toString() ?: "",
                    onValueChange = { model.onEvent(CreateLinkFormEvent.ReceiverChanged(it.toIntOrNull())) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Número de destino") },
                    isError = state.receiverError != null,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number
                    )
                )

                if (state.receiverError != null) {
                    Text(
                        text = state.receiverError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                TextField(
                    value = state.amount?.toString() ?: "",
                    onValueChange = { model.onEvent(CreateLinkFormEvent.AmountChanged(it.toIntOrNull())) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Monto") },
                    isError = state.amountError != null,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number
                    )
                )
                if (state.amountError != null) {
                    Text(
                        text = state.amountError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))

                TextField(
                    value = state.detail,
                    onValueChange = { model.onEvent(CreateLinkFormEvent.DetailChanged(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Detalle (Opcional)") },
                    isError = state.detailError != null
                )
                if (state.detailError != null) {
                    Text(
                        text = state.detailError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }


                Spacer(modifier = Modifier.height(16.dp))

                Button(
                    onClick = { model.onEvent(CreateLinkFormEvent.Submit) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Crear")
                }
            }
        }
    }
}

/**
 * Shows the link as a QR code and as text, with a copy button. The caller holds the open flag and
 * clears it in onDismissRequest. context is used only for the Toast.
 */
@Composable
fun LinkDialog(
    link: String,
    context: Context,
    onDismissRequest: () -> Unit
) {
    val clipboardManager = LocalClipboardManager.current
    // Compose's Dialog calls onDismissRequest on a back press or a tap outside the card.
    Dialog(
        onDismissRequest = onDismissRequest
    ) {
        val shape = RoundedCornerShape(16.dp)
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = shape
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = rememberQrBitmapPainter(link),
                    contentDescription = null
                )
                Text(text = link)
                Button(onClick = {
                    clipboardManager.setText(AnnotatedString(link))
                    Toast.makeText(context, "Enlace copiado", Toast.LENGTH_SHORT).show()
                }) {
                    Text("Copiar")
                }
            }
        }
    }
}

/**
 * Returns a painter that draws content as a QR code of about size by size dp. It draws a
 * transparent bitmap until encoding finishes. padding is converted to pixels and passed as the
 * encoder's MARGIN hint, so the default 0.dp leaves no quiet zone around the code.
 */
@Composable
fun rememberQrBitmapPainter(
    content: String,
    size: Dp = 150.dp,
    padding: Dp = 0.dp
): BitmapPainter {
    val screenDensity = LocalDensity.current
    // Converts dp to pixels for the encoder; for example, 150.dp at density 2.0 gives 300 px.
    val sizePx = with(screenDensity) { size.roundToPx() }
    val paddingPx = with(screenDensity) { padding.roundToPx() }
    // Keyed on content, so a new link resets the bitmap to null and triggers a fresh encode.
    val bitmapState = remember(content) { mutableStateOf<Bitmap?>(null) }
    // The effect is keyed on the bitmap itself, so setting it below reruns this block, which then
    // returns early instead of encoding again.
    LaunchedEffect(bitmapState.value) {
        if (bitmapState.value != null) return@LaunchedEffect
        // Encode the QR code off the main thread; the painter below is rebuilt once the bitmap is set
        launch(Dispatchers.IO) {
            val matrix = QRCodeWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                sizePx,
                sizePx,
                mapOf(EncodeHintType.MARGIN to paddingPx)
            )
            // The bitmap takes the matrix's dimensions rather than sizePx, because the encoder
            // decides the final width and height.
            val qrBitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
            // Each pixel copies one matrix cell. A 300 by 300 matrix therefore takes 90,000
            // setPixel calls, which run here on the IO thread rather than the main thread.
            for (x in 0 until matrix.width) {
                for (y in 0 until matrix.height) {
                    // Set cells become black and all others white, so the finished bitmap is fully
                    // opaque.
                    qrBitmap.setPixel(x, y, if (matrix[x, y]) AndroidColor.BLACK else AndroidColor.WHITE)
                }
            }
            // Writing the state from the IO thread changes the key of the remember below, which
            // then wraps the new bitmap in a painter.
            bitmapState.value = qrBitmap
        }
    }

    return remember(bitmapState.value) {
        // Until encoding finishes, a transparent bitmap of the final size is shown, so the dialog
        // keeps its size when the QR code appears.
        val safeBitmap = bitmapState.value ?: Bitmap.createBitmap(
            sizePx, sizePx, Bitmap.Config.ARGB_8888
        ).apply {
            eraseColor(AndroidColor.TRANSPARENT)
        }
        BitmapPainter(safeBitmap.asImageBitmap())
    }
}
