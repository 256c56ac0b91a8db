/*
 * Robolectric tests that drive the lock, language, vote and share settings screens by clicks and
 * dialogs, then check the users document stored under MAIL, toasts, the Settings shared
 * preferences or started intents. Each test starts from Backend.reset() followed by
 * Backend.user(). The lock test is one chain in which each step relies on the document the step
 * before left, so its asserts must keep their order.
 */
package com.daldedor.digitalgunluk

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daldedor.digitalgunluk.Backend.MAIL
import com.daldedor.digitalgunluk.view.LockActivity
import com.daldedor.digitalgunluk.view.LoginActivity
import com.daldedor.digitalgunluk.view.MainActivity
import com.daldedor.digitalgunluk.view.OtherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() {
        Backend.reset()
        Backend.user()
    }

    private fun users() = Backend.doc("users", MAIL)!!

    @Test
    fun lockSettingsSetPinFingerprintAndTurnOff() {
        val activity = Robolectric.buildActivity(LockActivity::class.java).setup().get()
        idle()
        // No PIN is stored yet, so the option to turn it off starts hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lockPinOff).visibility)
        activity.click(R.id.cPinOn)
        val pinDialog = dialog()
        // An empty PIN only gives a toast and leaves the dialog open, which is why pinDialog is
        // used again below.
        pinDialog.findViewById<View>(R.id.btnLock)!!.performClick(); idle()
        assertEquals("Enter a PIN", toast())
        pinDialog.findViewById<EditText>(R.id.lockEnterPin)!!.setText("1234")
        pinDialog.findViewById<View>(R.id.btnLock)!!.performClick(); idle()
        // A valid PIN leads to a second dialog for the question and answer, so dialog() is asked
        // again instead of reusing pinDialog.
        dialog().findViewById<EditText>(R.id.lockEnterSoru)!!.setText("Pet?")
        dialog().findViewById<EditText>(R.id.lockEnterCevap)!!.setText("Tekir")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // The typed PIN must be stored as the Int 1234, not text, for the maps to match.
        assertEquals(mapOf("giris" to 1, "password" to 1234, "soru" to "Pet?", "cevap" to "Tekir"), users())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lockPinOff).visibility)

        activity.click(R.id.cFinger)
        // The fingerprint option only moves giris from 1 to 2; PIN, question and answer stay.
        assertEquals(mapOf("giris" to 2, "password" to 1234, "soru" to "Pet?", "cevap" to "Tekir"), users())
        assertEquals("Fingerprint turned on", toast())

        activity.click(R.id.cChangeQuestion)
        dialog().findViewById<EditText>(R.id.lockEnterSoru)!!.setText("Town?")
        dialog().findViewById<EditText>(R.id.lockEnterCevap)!!.setText("Ordu")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(mapOf("giris" to 2, "password" to 1234, "soru" to "Town?", "cevap" to "Ordu"), users())

        activity.click(R.id.cPinOff)
        // Turning the PIN off resets all four fields to 0 or empty text rather than removing them,
        // and hides the off option again.
        assertEquals(mapOf("giris" to 0, "password" to 0, "soru" to "", "cevap" to ""), users())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lockPinOff).visibility)
    }

    @Test
    fun lockScreenLeftAtOnceOrWithoutUsersDocumentIsSafe() {
        // Left before the stored settings are answered (visible() would run the answer)
        Robolectric.buildActivity(LockActivity::class.java).create().start().stop().destroy()
        idle()
        // Left before a change is answered
        val second = Robolectric.buildActivity(LockActivity::class.java).setup()
        idle()
        // The change is still pending when the activity is torn down before idle(); passing means
        // that does not throw.
        second.get().findViewById<View>(R.id.cFinger).performClick()
        second.pause().stop().destroy()
        idle()
        // With the users document gone, a new lock screen must still open and treat the missing
        // data as no PIN set.
        Backend.db.collection("users").document(MAIL).delete()
        val third = Robolectric.buildActivity(LockActivity::class.java).setup()
        idle()
        assertEquals(View.GONE, third.get().findViewById<View>(R.id.lockPinOff).visibility)
    }

    @Test
    @Config(qualifiers = "tr")
    fun deviceLanguageStaysUntilOneIsChosen() {
        Backend.auth.signOut()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle(600)
        assertEquals("Giriş yap", login.findViewById<TextView>(R.id.btnLogin).text.toString())
        // The Turkish label comes from the tr qualifier alone; nothing is written under My_Lang.
        assertEquals(null, login.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("My_Lang", null))
    }

    @Test
    fun chosenLanguageIsKeptAndReappliedAtStart() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1500)
        main.drawerItem(R.id.languagesDrawer)
        // Item 1 of the language list is the one the test expects to store tr.
        dialog().listView.performItemClick(null, 1, 1); idle()
        assertEquals("tr", main.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("My_Lang", null))

        Backend.auth.signOut()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle(600)
        // This LoginActivity runs without the tr qualifier, so the Turkish label shows the stored
        // choice was applied at start.
        assertEquals("Giriş yap", login.findViewById<TextView>(R.id.btnLogin).text.toString())
    }

    @Test
    fun fiveStarsOfferStorePageFewerTheContactDialog() {
        val activity = Robolectric.buildActivity(OtherActivity::class.java).setup().get()
        activity.click(R.id.cVote)
        dialog().findViewById<View>(R.id.starFife)!!.performClick(); idle()
        assertEquals("Thank you!", dialogTitle())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // nextStartedActivity takes each started intent off Robolectric's queue, so the check
        // after the second vote sees only that vote's intent.
        assertEquals("market://details?id=com.daldedor.digitalgunluk", shadowOf(activity).nextStartedActivity.dataString)

        activity.click(R.id.cVote)
        dialog().findViewById<View>(R.id.starTwo)!!.performClick(); idle()
        assertEquals("Sorry to hear that", dialogTitle())
        val star = ContextCompat.getColor(activity, R.color.star)
        assertEquals(PorterDuffColorFilter(star, PorterDuff.Mode.SRC_ATOP), dialog().findViewById<ImageView>(R.id.starTwo)!!.colorFilter)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun sharingWithNoMatchingAppSaysSo() {
        val activity = Robolectric.buildActivity(OtherActivity::class.java).setup().get()
        activity.click(R.id.cShare)
        // Robolectric's package manager holds no app that takes the share intent, so this toast is
        // the expected outcome.
        assertEquals("No app to share with was found", toast())
    }
}
