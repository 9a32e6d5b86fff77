package com.solrarel.app

/**
 * Immutable value; generated equality compares amount, reciever and detail together.
 */
data class Data(
    val amount: Int,
    val reciever: Int,
    val detail: String
)
