/*
 * Checks the create-link form fields one at a time. Each check returns a ValidationResult that is
 * either valid with no message or invalid with a Spanish error text.
 */
package com.solrarel.app.ui.composables

import com.solrarel.app.ValidationResult

class CreateLinkFormValidator {

    fun validateReceiver(receiver: Int?): ValidationResult =
        when {
            receiver == null -> ValidationResult(
                false,
                "Debe indicar el numero del destinatario."
            )
            // Compares the length of the number's decimal text with 8, so 55123456 passes and
            // 5512345 fails.
            receiver.toString().length != 8 -> ValidationResult(
                false,
                "Ingrese un numero valido."
            )
            else -> ValidationResult(true, null)
        }

    fun validateAmount(amount: Int?): ValidationResult =
        when {
            amount == null -> ValidationResult(false, "Debe indicar la cantidad de dinero.")
            else -> ValidationResult(true, null)
        }

    fun validateDetail(detail: String): ValidationResult =
        when {
            detail.length > 20 -> ValidationResult(
                false,
                "El detalle debe tener maximo 20 caracteres."
            )
            // Rejects any character other than ASCII letters, digits and whitespace, so an
            // accented letter fails.
            Regex(".*[^a-zA-Z0-9\\s].*").matches(detail) -> ValidationResult(
                false,
                "El detalle no puede tener caracteres especiales."
            )
            else -> ValidationResult(true, null)
        }
}
