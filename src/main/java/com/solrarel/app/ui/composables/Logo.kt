/*
 * Draws the app's two-part wordmark as two Text elements side by side in a padded Row. Both use
 * the same displaySmall style, and only the second word takes the theme's primary color.
 */
package com.solrarel.app.ui.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SinpepayLogo() {
    Row(
        modifier = Modifier.padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "sinpe",
            style = MaterialTheme.typography.displaySmall)
        // The text is passed as the unnamed first argument here.
        Text(
            "pay",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.displaySmall
        )
    }
}
