/*
 * Outcome of a validation check: a success flag plus an optional error message.
 */
package com.solrarel.app

data class ValidationResult(
    val successful: Boolean,
    val errorMessage: String?
)
