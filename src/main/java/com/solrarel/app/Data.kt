package com.solrarel.app

/**
 * Immutable value; generated equality compares amount, receiver and detail together.
 */
data class Data(
    val amount: Int,
    val receiver: Int,
    val detail: String
)
