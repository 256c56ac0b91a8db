/*
 * Finds the activity the manifest marks as launcher through the package manager, builds it with
 * that same launch intent, waits, then collects every visible text and checks for the login
 * screen's labels.
 */
package com.daldedor.digitalgunluk

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The README's start command: launches the app as the system does and prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun texts(view: View): List<String> = when {
        // A hidden view drops its whole subtree.
        !view.isShown -> emptyList()
        // A TextView with empty text contributes its hint, or empty text when it has none; buttons
        // count too, being TextViews.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        Backend.reset()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        idle(600)
        val shown = texts(activity.window.decorView)
        println("Screen: $shown")
        assertTrue(shown.containsAll(listOf("Mail", "Password", "Log in", "Create an account")))
    }
}
