/*
 * Values for SmsStatusModel.status, which starts at WAITING_USER.
 */
package com.solrarel.app.viewModel

/**
 * Where the payment SMS is: waiting for the user to pay, sent to the radio, or reported by it.
 */
enum class SmsStatus {
    WAITING_USER,
    PENDING,
    SENT,
    FAILED
}
