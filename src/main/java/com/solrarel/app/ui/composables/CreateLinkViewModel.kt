/*
 * Holds the create-link form state, updates it field by field from UI events, and on submit
 * validates all three fields before building a payment link. onEvent copies the state for each
 * edit or calls submitData. submitData writes every error message back into the state, stops if
 * any check failed, and otherwise emits the link as a one-time event through a channel that is
 * exposed as a flow.
 */
package com.solrarel.app.ui.composables

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrarel.app.ValidationResult
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.net.URLEncoder

class CreateLinkViewModel(
    private val validator: CreateLinkFormValidator =CreateLinkFormValidator()
):ViewModel() {

    /**
     * Each change assigns a new copy, so Compose state sees a new value and recomposes readers.
     */
    var state by mutableStateOf(CreateLinkFormState())

    /**
     * Created with no capacity argument, so it has no buffer and send suspends until a collector
     * of validationEvents takes the event.
     */
    private val validationEventChannel = Channel<ValidationEvent>()
    val validationEvents: Flow<ValidationEvent> = validationEventChannel.receiveAsFlow()


    fun onEvent(event: CreateLinkFormEvent){
        when(event){
            is CreateLinkFormEvent.ReceiverChanged ->{
                state = state.copy(receiver = event.receiver)
            }

            is CreateLinkFormEvent.AmountChanged -> {
                state = state.copy(amount = event.amount)
            }
            is CreateLinkFormEvent.DetailChanged -> {
                state = state.copy(detail = event.detail)
            }

            is CreateLinkFormEvent.Submit ->{
                submitData()
            }

            else -> {}

        }
    }

    private fun submitData(){
        val receiverResult: ValidationResult = validator.validateReceiver(
            receiver = state.receiver
        )

        val amountResult: ValidationResult = validator.validateAmount(
            amount = state.amount
        )
        val detailResult: ValidationResult = validator.validateDetail(
            detail = state.detail
        )

        // All three error fields are set in one copy, so a single submit shows every field's
        // result together.
        state = state.copy(
            receiverError = receiverResult.errorMessage,
            amountError = amountResult.errorMessage,
            detailError = detailResult.errorMessage
        )

        // The validators have already run, so the user sees every failing field at once, not just
        // the first.
        val hasError = listOf(
            receiverResult,
            amountResult,
            detailResult
        ).any{ !it.successful}

        if(hasError) return

        // The link's data is the URL-encoded JSON array [receiver, amount, detail] that getData reads.
        val data = JSONArray(listOf(state.receiver, state.amount, state.detail)).toString()
        val link = "https://pay-links.example/pay?data=" + URLEncoder.encode(data, "UTF-8")

        // send is a suspend call, so it is launched in viewModelScope, which cancels a pending
        // send when the ViewModel is cleared.
        viewModelScope.launch {
            validationEventChannel.send(ValidationEvent.Success(link))
        }

    }

    sealed class ValidationEvent{
        data class Success(val link: String): ValidationEvent()
    }

}
