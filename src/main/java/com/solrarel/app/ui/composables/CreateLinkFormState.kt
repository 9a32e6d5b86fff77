package com.solrarel.app.ui.composables

/**
 * Data class that represent the state for the fields when creating a Link
 */
data class CreateLinkFormState(
    val receiver: Int? = null,
    val receiverError: String? = null,
    val amount: Int? = null,
    val amountError: String? = null,
    val detail: String = "",
    val detailError: String? = null
)
