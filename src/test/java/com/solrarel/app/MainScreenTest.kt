/*
 * Checks the entry screen under Robolectric. The launcher intent must start MainActivity inside
 * App, the create-link route must open and go back, and a scanned payment link must open the
 * payment screen with its receiver, detail and amount.
 */
package com.solrarel.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launcherStartsMainScreenAndCreateLinkRouteGoesBack() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertTrue(context is App)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        composeRule.onNodeWithText("Generar enlace").performClick()
        composeRule.onNodeWithText("Crear enlace").assertExists()
        composeRule.onNode(hasClickAction() and !hasSetTextAction() and !hasText("Crear")).performClick()
        composeRule.onNodeWithText("Generar enlace").assertExists()
        composeRule.onNodeWithText("Crear enlace").assertDoesNotExist()
    }

    @Test
    @Config(shadows = [ShadowGmsBarcodeScanning::class], instrumentedPackages = ["com.google.mlkit.vision.codescanner"])
    fun scannedPaymentCodeOpensPayment() {
        ShadowGmsBarcodeScanning.rawValue = LUNCH_LINK
        composeRule.onNodeWithText("Escanear QR").performClick()
        // Running the queued main-looper work delivers the scan result, which starts the payment
        // activity.
        shadowOf(Looper.getMainLooper()).idle()

        val context = ApplicationProvider.getApplicationContext<App>()
        val opened = shadowOf(context).nextStartedActivity
        // Robolectric records the started intent without launching it, so the test resolves its
        // component and launches it itself.
        opened.component = opened.resolveActivity(context.packageManager)
        ActivityScenario.launch<Activity>(opened).use {
            composeRule.onNodeWithText("88887777").assertExists()
            composeRule.onNodeWithText("Almuerzo").assertExists()
            composeRule.onNodeWithText("₡5,000").assertExists()
        }
    }
}
