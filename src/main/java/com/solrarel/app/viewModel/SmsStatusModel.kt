/*
 * Holds the status in Compose state, so composables that read it recompose when it changes.
 */
package com.solrarel.app.viewModel

import androidx.compose.runtime.mutableStateOf

/**
 * One per app (AppModule), so the status that SmsSentReceiver sets is the one PaymentActivity shows.
 */
class SmsStatusModel {
    val status = mutableStateOf(SmsStatus.WAITING_USER)
}
