/*
 * Shows one confirm button whose label and action both depend on isPermanentlyDeclined, and body
 * text that the provider chooses for the same flag. A back press or a tap outside calls onDismiss.
 */
package com.solrarel.app.ui.composables

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Explains a refused permission. Its button asks again, or, once the system no longer shows the
 * request, opens the app's settings.
 */
@Composable
fun PermissionDialog(
    permissionTextProvider: PermissionTextProvider,
    isPermanentlyDeclined: Boolean,
    onDismiss: () -> Unit,
    onOkClick: () -> Unit,
    onGoToAppSettingsClick: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = if (isPermanentlyDeclined) onGoToAppSettingsClick else onOkClick) {
                Text(if (isPermanentlyDeclined) "Abrir configuracion" else "Aceptar")
            }
        },
        title = { Text("Permiso requerido") },
        text = { Text(permissionTextProvider.getDescription(isPermanentlyDeclined)) },
    )
}
