/*
 * Launches the app under Robolectric without asserting anything. With no link property it starts
 * the package's launcher activity; otherwise it sends a VIEW intent for the link to the activity
 * the package manager resolves for it. Once Compose is idle it prints every text in the semantics
 * tree, then draws the window's decor view into a bitmap saved as a PNG. NATIVE graphics mode is
 * what makes view.draw paint real pixels.
 */
package com.solrarel.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test but the app's start under Robolectric (mvn test -Dtest=StartApp [-Dlink=<payment link>]):
 * starts the launcher's activity, or opens the link as the system would, prints the texts on the
 * screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        grantPermissions()
        // Null when the property is absent, which selects the launcher path.
        val link = System.getProperty("link")
        val intent = if (link == null) {
            // The !! makes the run fail at once if the package declares no launcher activity.
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        } else {
            // Setting the component explicitly sends the intent to the activity the package
            // manager picks for this link; if none matches, the component stays null.
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).apply { component = resolveActivity(context.packageManager) }
        }
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            composeRule.waitForIdle()
            // useUnmergedTree keeps merged texts, such as a button's label, as separate nodes, and
            // flatMap is needed because one node can hold several text strings.
            composeRule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes()
                .flatMap { it.config[SemanticsProperties.Text] }
                .forEach { println(it.text) }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out size, which is only known after the
                // earlier waitForIdle has let layout finish.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // PNG is lossless, so quality 100 has no effect; the relative path resolves
                // against the working directory, and the target directory must already exist.
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
