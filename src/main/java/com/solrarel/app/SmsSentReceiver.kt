/*
 * Turns the result code of a received broadcast into an SMS status in the injected SmsStatusModel.
 * RESULT_OK maps to SENT; every other code maps to FAILED.
 */
package com.solrarel.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solrarel.app.viewModel.SmsStatus
import com.solrarel.app.viewModel.SmsStatusModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BroadcastReceiver::class)
class SmsSentReceiver : Hilt_SmsSentReceiver() {
    @Inject
    lateinit var sendStatusModel: SmsStatusModel
    override fun onReceive(context: Context, intent: Intent) {
        // The super call performs the injection, so it must run before sendStatusModel is read.
        super.onReceive(context, intent)
        when (resultCode) {
            Activity.RESULT_OK ->
                sendStatusModel.status.value = SmsStatus.SENT
            else -> {
                sendStatusModel.status.value = SmsStatus.FAILED
            }
        }
    }
}
