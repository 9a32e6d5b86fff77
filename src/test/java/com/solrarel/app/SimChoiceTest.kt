/*
 * Writes a stored SIM choice of "2" straight into the SIM store's preferences file, then keeps
 * Dispatchers.IO busy so the store cannot read that file until the screen has composed. While the
 * read is held back, the test opens the SIM dialog and closes it again. It then frees the IO
 * threads and, once idle, checks both the stored subscription id and the SIM text on screen, so a
 * fallback to the first SIM must not replace the earlier choice.
 */
package com.solrarel.app

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.datastore.preferences.core.preferencesOf
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.solrarel.app.dataStore.SIMStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch

/**
 * A sandbox of its own (its config differs from the other tests'), so the app's SIM store has read
 * nothing yet and reads the choice from disk, as after the app restarts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.solrarel.app.dataStore"])
class SimChoiceTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun simChosenInAnEarlierRunStaysChosenWhileTheStoreIsStillReading() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        grantPermissions()
        activateTwoSims()
        // Written by an earlier run of the app; this run's store has not read it yet.
        val stored = Buffer()
        // PreferencesSerializer writes the same byte format the DataStore reads back, so the file
        // looks as if the app itself had saved subscription "2".
        runBlocking { PreferencesSerializer.writeTo(preferencesOf(SIMStore.SIM_STORE to "2"), stored) }
        // mkdirs is needed because a fresh sandbox has no datastore directory yet, and writeBytes
        // would throw without it.
        context.preferencesDataStoreFile("SIMStore").apply { parentFile!!.mkdirs() }.writeBytes(stored.readByteArray())
        // Every IO thread busy: the store's first read waits until the screen has been composed.
        val ioBusy = CountDownLatch(1)
        // 64 coroutines, each blocked on the latch, occupy the IO workers up to Dispatchers.IO's
        // default limit, so the store's first read queues behind them.
        repeat(64) { CoroutineScope(Dispatchers.IO).launch { ioBusy.await() } }

        openLink(LUNCH_LINK).use {
            // The SIM list is read (its dialog lists it) and the store is not: the button names no SIM yet.
            try {
                composeRule.onNodeWithText("SIM").performClick()
                composeRule.waitForText("Kolbi")
                Espresso.pressBack()
            } finally {
                // Counting down in finally releases the blocked IO coroutines even when the dialog
                // lookup fails, so they never outlive the test.
                ioBusy.countDown()
            }
            // The store's read, and a fallback to the first SIM if there is one, end off the main thread.
            Thread.sleep(500)
            composeRule.waitForIdle()
            // Expects 2 rather than the first SIM's id: the choice read from disk must win over
            // the fallback.
            assertEquals(2, runBlocking { SIMStore(context).getSubscriptionId.first() })
            composeRule.onNodeWithText("Kolbi").assertExists()
        }
    }
}
