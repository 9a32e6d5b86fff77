package com.solrarel.app

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
