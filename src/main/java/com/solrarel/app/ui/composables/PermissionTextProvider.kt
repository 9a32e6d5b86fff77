/*
 * Gives the text to show for a permission, chosen by its decline state.
 */
package com.solrarel.app.ui.composables

interface PermissionTextProvider {
    fun getDescription(
        isPermanentlyDeclined: Boolean
    ): String
}
