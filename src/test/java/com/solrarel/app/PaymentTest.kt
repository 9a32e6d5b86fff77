/*
 * Runs PaymentActivity under Robolectric on a shadowed two-SIM phone, opening it from links as the
 * system would. The tests choose a bank and a SIM and pay. They then fire the SMS sent intent with
 * a result code, as the radio would. They check the SMS destination and text, the status messages,
 * the optional redirect, cancelling, a send failure, a malformed link and the permission dialogs.
 * waitForText is also used by CreateLinkTest.
 */
package com.solrarel.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solrarel.app.dataStore.BankStore
import com.solrarel.app.dataStore.SIMStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import java.net.URLEncoder

/**
 * The tests expect this link to show receiver 88887777, detail Almuerzo and ₡5,000. MainScreenTest
 * also uses it as the scanned value.
 */
const val LUNCH_LINK = "https://pay-links.example/pay?data=%5B88887777%2C5000%2C%22Almuerzo%22%5D"

/** How long a test waits for the screen to show a text, such as a choice saved off the main thread. */
const val TIMEOUT = 20_000L

/** Opens a link as the system does: the activity whose intent filter matches it. */
fun openLink(link: String): ActivityScenario<Activity> {
    val context = ApplicationProvider.getApplicationContext<Application>()
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
    // An explicit component makes ActivityScenario launch exactly the activity that the manifest's
    // filters pick.
    intent.component = intent.resolveActivity(context.packageManager)
    return ActivityScenario.launch(intent)
}

/** A phone that lets the app send SMS and read its two active SIMs, Claro (1) and Kolbi (2). */
fun grantPermissions() = shadowOf(ApplicationProvider.getApplicationContext<Application>())
    .grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE)

/**
 * Gives the shadowed SubscriptionManager two active subscriptions, ids 1 and 2, which the payment
 * screen offers as SIM choices by their display names.
 */
fun activateTwoSims() {
    val context = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(context.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
        SubscriptionInfoBuilder.newBuilder().setId(1).setDisplayName("Claro").buildSubscriptionInfo(),
        SubscriptionInfoBuilder.newBuilder().setId(2).setDisplayName("Kolbi").buildSubscriptionInfo(),
    )
}

/**
 * Polls until at least one node shows the text, failing after TIMEOUT milliseconds. It is used
 * wherever text appears asynchronously.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitUntil(TIMEOUT) {
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
}

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Records what is sent through subscription 2. Both payment tests end up on that SIM, so their
     * SMS are read here.
     */
    private val secondSim = shadowOf(SmsManager.getSmsManagerForSubscriptionId(2))

    /**
     * Each test starts with two SIMs, no recorded SMS, a saved bank and SIM 1 as the saved choice.
     */
    @Before
    fun phoneWithTwoSims() {
        activateTwoSims()
        secondSim.clearLastSentTextMessageParams()
        runBlocking {
            BankStore(context).saveBank("BN (2627)")
            SIMStore(context).save(1)
        }
    }

    /**
     * Opens a selector by its current label, picks an entry, then waits until that entry is the
     * button's label.
     */
    private fun choose(button: String, entry: String) {
        composeRule.waitForText(button)
        composeRule.onNodeWithText(button).performClick()
        composeRule.onNodeWithText(entry).performClick()
        composeRule.waitForText(entry)
    }

    /**
     * Pagar opens a confirmation and Confirmar sends the SMS. waitForIdle lets the send finish
     * before the test reads the recorded message.
     */
    private fun payAndConfirm() {
        composeRule.onNodeWithText("Pagar").performClick()
        composeRule.onNodeWithText("Confirmar").performClick()
        composeRule.waitForIdle()
    }

    /** The radio's report on the sent SMS: an ordered broadcast of its sent intent with the result as initial code. */
    private fun radioReports(resultCode: Int) {
        // The shadowed SmsManager only records the send. The test recovers the intent behind its
        // sent PendingIntent and broadcasts it, so the app's handling of the result runs.
        val sent = shadowOf(secondSim.lastSentTextMessageParams.sentIntent).savedIntent
        context.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null)
        // Idling the main looper delivers the broadcast. waitForIdle then lets Compose show the
        // changed status.
        shadowOf(Looper.getMainLooper()).idle()
        composeRule.waitForIdle()
    }

    @Test
    fun linkShowsPaymentAndPayingSendsSmsThenRedirects() {
        grantPermissions()
        openLink("$LUNCH_LINK&redirect=https://shop.example/done").use {
            composeRule.onNodeWithText("88887777").assertExists()
            composeRule.onNodeWithText("Almuerzo").assertExists()
            composeRule.onNodeWithText("₡5,000").assertExists()
            // A payer who changes their mind sees each choice on its button.
            repeat(5) {
                choose("BN (2627)", "BCR (4066)")
                choose("Claro", "Kolbi")
                choose("BCR (4066)", "BN (2627)")
                choose("Kolbi", "Claro")
            }
            // Ends with the second bank and the second SIM chosen.
            choose("BN (2627)", "BCR (4066)")
            choose("Claro", "Kolbi")

            payAndConfirm()
            val sms = secondSim.lastSentTextMessageParams
            // The SMS goes to the number in parentheses in the chosen bank's label. Its text is
            // PASE, the amount, the receiver and the detail, separated by spaces.
            assertEquals("4066", sms.destinationAddress)
            assertEquals("PASE 5000 88887777 Almuerzo", sms.text)
            // Until the radio reports, the screen shows the sending state.
            composeRule.onNodeWithText("Enviando SMS...").assertExists()

            radioReports(Activity.RESULT_OK)
            composeRule.onNodeWithText("Solicitud de transferencia enviada", substring = true).assertExists()
            composeRule.onNodeWithText("Pagar").assertDoesNotExist()
            // On success the activity opens the link's redirect parameter.
            assertEquals(Uri.parse("https://shop.example/done"), shadowOf(context).nextStartedActivity.data)
        }
    }

    @Test
    fun cancelSendsNothingFailureOffersPayAgainBadLinkCloses() {
        grantPermissions()
        // With SIM 2 saved before opening, the screen starts on it, so this payment is also
        // recorded by secondSim.
        runBlocking { SIMStore(context).save(2) }
        openLink(LUNCH_LINK).use {
            composeRule.waitForText("Kolbi")

            composeRule.onNodeWithText("Pagar").performClick()
            composeRule.onNodeWithText("Cancelar").performClick()
            composeRule.waitForIdle()
            assertNull(secondSim.lastSentTextMessageParams)

            payAndConfirm()
            // A failure code shows the error and keeps the pay button. With no redirect parameter
            // in the link, no activity is started.
            radioReports(SmsManager.RESULT_ERROR_GENERIC_FAILURE)
            composeRule.onNodeWithText("Se produjo un error al enviar el mensaje.").assertExists()
            composeRule.onNodeWithText("Pagar").assertExists()
            assertNull(shadowOf(context).nextStartedActivity)
        }
        secondSim.clearLastSentTextMessageParams()
        // The amount in this data is a string instead of a number. The activity must finish during
        // setup and send nothing.
        val badData = URLEncoder.encode("[88887777,\"cinco mil\"]", "UTF-8")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://pay-links.example/pay?data=$badData"))
        // buildActivity with setup takes the activity through create to resume directly, without
        // resolving the intent through the manifest.
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
        assertNull(secondSim.lastSentTextMessageParams)
    }

    /** Answers the activity's pending permission request as the system's dialog does; gives the permissions asked. */
    private fun answerPermissionRequest(scenario: ActivityScenario<Activity>, vararg results: Int): List<String> {
        // Robolectric records the permission request as an activity started for result. Results
        // pair with the names by position, so (DENIED, GRANTED) for SEND_SMS and READ_PHONE_STATE
        // refuses only SEND_SMS.
        var asked = emptyList<String>()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
            val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer)
            asked = names.toList()
        }
        return asked
    }

    @Test
    fun refusedPermissionIsExplainedAskedAgainThenSettingsOffered() {
        // The test expects rationale true after a refusal to mean "ask again", and rationale false
        // after a refusal to mean permanently declined.
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true)
        openLink(LUNCH_LINK).use { scenario ->
            composeRule.waitForIdle()
            // Granting READ_PHONE_STATE in the shadow, as the answer below does, lets the SIM list
            // load.
            shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            val asked = answerPermissionRequest(scenario, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)
            assertEquals(listOf(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE), asked)
            composeRule.waitForText(SEND_SMS_TEXT)
            composeRule.waitForText("Claro")

            composeRule.onNodeWithText("Aceptar").performClick()
            composeRule.waitForIdle()
            shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, false)
            // Only SEND_SMS is asked again, because READ_PHONE_STATE is already granted.
            val askedAgain = answerPermissionRequest(scenario, PackageManager.PERMISSION_DENIED)
            assertEquals(listOf(Manifest.permission.SEND_SMS), askedAgain)
            composeRule.waitForText(SEND_SMS_DECLINED_TEXT, substring = true)
            composeRule.onNodeWithText("Abrir configuracion").performClick()
            val settings = shadowOf(context).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            // The settings intent points at this app's own details page.
            assertEquals(Uri.parse("package:com.solrarel.app"), settings.data)
        }
    }

    /**
     * The provider's SEND_SMS texts: the first is shown while asking again is still possible, the
     * second once the refusal is permanent.
     */
    private companion object {
        const val SEND_SMS_TEXT = "Esta aplicacion necesita el permiso para funcionar correctamente."
        const val SEND_SMS_DECLINED_TEXT = "Parece que declino el permiso para enviar mensajes SMS."
    }
}
