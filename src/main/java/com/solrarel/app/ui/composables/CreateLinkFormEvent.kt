package com.solrarel.app.ui.composables

/**
 * Classes to represent possible events a user can do in the
 * create link form
 */
sealed class CreateLinkFormEvent {
    /**
     * Null when no number is given; validation reports it as missing.
     */
    data class ReceiverChanged(val receiver: Int?) : CreateLinkFormEvent()
    data class AmountChanged(val amount: Int?) : CreateLinkFormEvent()
    data class DetailChanged(val detail: String) : CreateLinkFormEvent()
    object Submit : CreateLinkFormEvent()
}
