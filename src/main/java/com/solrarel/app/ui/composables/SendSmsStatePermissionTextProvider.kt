/*
 * Returns the Spanish text for the SMS-sending permission: after a permanent decline it points the
 * user to the app settings, otherwise it says the app needs the permission.
 */
package com.solrarel.app.ui.composables

class SendSmsStatePermissionTextProvider: PermissionTextProvider {
    override fun getDescription(isPermanentlyDeclined: Boolean): String {


        return if(isPermanentlyDeclined){
            "Parece que declino el permiso para enviar mensajes SMS. Otorgue el permiso desde la configuracion de la aplicacion."
        }else{
            "Esta aplicacion necesita el permiso para funcionar correctamente."
        }

    }

}
