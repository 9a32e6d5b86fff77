/*
 * Drives the create-link form inside MainActivity under Robolectric. A valid submit must produce a
 * link whose data parameter decodes back to the entered values, which opens PaymentActivity, can
 * be copied, and whose receiver prefills the form on the next visit. Invalid input must show each
 * validator message and produce no link.
 */
package com.solrarel.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.solrarel.app.dataStore.LinkStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateLinkTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Overwrites any receiver saved by an earlier test's successful submit, so that prefill cannot
     * carry into this test.
     */
    @Before
    fun noStoredReceiver() = runBlocking { LinkStore(context).saveNumber("") }

    /**
     * Text fields are found by position in the form's order: 0 is the receiver, 1 the amount, 2
     * the detail.
     */
    private fun field(index: Int) = composeRule.onAllNodes(hasSetTextAction())[index]

    private fun openForm() = composeRule.onNodeWithText("Generar enlace").performClick()

    private fun fill(receiver: String, amount: String, detail: String) {
        listOf(receiver, amount, detail).forEachIndexed { index, text ->
            field(index).performTextClearance()
            // Clearing first and skipping empty input let one fill call reset fields left filled
            // by an earlier call.
            if (text.isNotEmpty()) field(index).performTextInput(text)
        }
        composeRule.onNodeWithText("Crear").performClick()
    }

    @Test
    fun createsLinkCopiesItAndRemembersReceiver() {
        openForm()
        fill("88887777", "5000", "Almuerzo")
        // The link appears only after the model's event arrives and the receiver has been saved,
        // so the test waits instead of asserting at once.
        composeRule.waitForText("https://pay-links.example/pay?data=", substring = true)
        val link = composeRule.onNodeWithText("https://pay-links.example/pay?data=", substring = true)
            .fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text][0].text
        // Data is built as amount, receiver, detail, and getData must read exactly those back from
        // the link's data parameter.
        assertEquals(Data(5000, 88887777, "Almuerzo"), getData(Uri.parse(link).getQueryParameter("data")))
        // Resolving a view intent through the package manager shows that the manifest routes this
        // link to PaymentActivity.
        val opened = Intent(Intent.ACTION_VIEW, Uri.parse(link)).resolveActivity(context.packageManager)
        assertEquals(PaymentActivity::class.java.name, opened.className)

        composeRule.onNodeWithText("Copiar").performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Enlace copiado", ShadowToast.getTextOfLatestToast())

        Espresso.pressBack()
        // Leaves the dialog, then presses the form's back icon, so reopening the form can show the
        // saved receiver.
        composeRule.onNode(hasClickAction() and !hasSetTextAction() and !hasText("Crear")).performClick()
        openForm()
        composeRule.waitForText("88887777")
    }

    @Test
    fun validatorRulesShowTheirMessagesAndNoLink() {
        openForm()
        fill("", "", "")
        composeRule.onNodeWithText("Debe indicar el numero del destinatario.").assertExists()
        composeRule.onNodeWithText("Debe indicar la cantidad de dinero.").assertExists()

        fill("8888777", "5000", "Hola!")
        composeRule.onNodeWithText("Ingrese un numero valido.").assertExists()
        composeRule.onNodeWithText("Debe indicar la cantidad de dinero.").assertDoesNotExist()
        composeRule.onNodeWithText("El detalle no puede tener caracteres especiales.").assertExists()

        fill("88887777", "5000", "a".repeat(21))
        composeRule.onNodeWithText("El detalle debe tener maximo 20 caracteres.").assertExists()
        composeRule.onNodeWithText("Ingrese un numero valido.").assertDoesNotExist()

        composeRule.waitForIdle()
        composeRule.onNodeWithText("https://pay-links.example", substring = true).assertDoesNotExist()
    }
}
