/*
 * Tests the app's update check against UpdateServer. Each test sets the server's answer before
 * launching, so the first request already receives it. A differing version must show a dialog
 * whose buttons open the download link or close it. A same-version answer, a 404 and truncated
 * JSON must show no dialog and throw nothing uncaught. The payment screen must also offer the
 * update button.
 */
package com.solrarel.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val updateServer = UpdateServer()

    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * The same Application the activities run in, so its shadow records the activities they start.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun assertOpened(link: String) {
        // nextStartedActivity removes and returns the oldest recorded start, so each call consumes
        // one launch; if none was recorded, reading started.action fails.
        val started = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse(link), started.data)
    }

    @Test
    fun otherVersionShowsDialogWhoseButtonsOpenLinkOrClose() {
        updateServer.answer(200, ANSWER)
        ActivityScenario.launch(MainActivity::class.java).use {
            composeRule.waitForText("Actualizacion")
            composeRule.onNodeWithText("Actualizar").performClick()
            assertOpened(DOWNLOAD)
            composeRule.onNodeWithText("Mas Tarde").performClick()
            composeRule.onNodeWithText("Actualizacion").assertDoesNotExist()
        }
    }

    @Test
    fun sameVersionNotFoundOrMalformedShowsNoDialogNorCrash() {
        val crashes = CopyOnWriteArrayList<Throwable>()
        val savedHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions from any thread, including background work that a failed
        // parse would otherwise kill without failing the test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // The same body with its version set to "1.0", a 404 with an empty body, and a JSON
            // object cut off after its opening brace.
            checkNoDialog(listOf(200 to ANSWER.replace("2.0", "1.0"), 404 to "", 200 to "{"))
        } finally {
            // Restored before the assertion, so a failure still leaves the previous handler in
            // place.
            Thread.setDefaultUncaughtExceptionHandler(savedHandler)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    private fun checkNoDialog(answers: List<Pair<Int, String>>) {
        for ((code, body) in answers) {
            updateServer.answer(code, body)
            ActivityScenario.launch(MainActivity::class.java).use {
                // Waits up to 5 s for each request and skips the tunnel's CONNECT requests; a
                // timeout yields null, which fails the path check.
                var request = updateServer.server.takeRequest(5, TimeUnit.SECONDS)
                while (request?.method == "CONNECT") request = updateServer.server.takeRequest(5, TimeUnit.SECONDS)
                assertEquals("/androidinfo.json", request?.path)
                // Gives the answer time to be handled off the main thread; without it, the
                // no-dialog check could pass before the response had even been processed.
                Thread.sleep(500)
                composeRule.waitForIdle()
                composeRule.onNodeWithText("Actualizacion").assertDoesNotExist()
                // Requires the main screen to be showing, so a crash or blank screen cannot count
                // as "no dialog".
                composeRule.onNodeWithText("Generar enlace").assertExists()
            }
        }
    }

    @Test
    fun paymentScreenShowsUpdateButton() {
        grantPermissions()
        updateServer.answer(200, ANSWER)
        openLink(LUNCH_LINK).use {
            composeRule.waitForText("Actualizar")
            composeRule.onNodeWithText("Actualizar").performClick()
            assertOpened(DOWNLOAD)
        }
    }

    private companion object {
        const val DOWNLOAD = "https://downloads.example/app.apk"
        /**
         * The raw string interpolates DOWNLOAD, and checkNoDialog's replace turns this "2.0" into
         * the same-version case.
         */
        const val ANSWER = """{"lastVersion":"2.0","downloadLink":"$DOWNLOAD"}"""
    }
}
