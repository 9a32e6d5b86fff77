/*
 * Returns the Spanish text for the read-phone-state permission: a notice of permanent decline when
 * isPermanentlyDeclined is true, otherwise a request saying line selection needs it.
 */
package com.solrarel.app.ui.composables

class ReadPhoneStatePermissionTextProvider: PermissionTextProvider {
    override fun getDescription(isPermanentlyDeclined: Boolean): String {
        return if(isPermanentlyDeclined) {
            "Parece que declino permanentemente el permiso para leer el estado del telefono."
        }else{
            "Esta aplicacion necesita acceso al estado del telefono para que pueda seleccionar su linea."
        }
    }

}
