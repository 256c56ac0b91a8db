/*
 * Robolectric tests of LoginActivity: the start-up gate, sign-in, password reset, registration and
 * the PIN screen. Each test starts from Backend.reset, seeds a user where needed and launches the
 * activity. It then checks toasts, dialogs, the shown fragment, stored documents and the next
 * started activity. Most results arrive through asynchronous tasks, so launches and clicks are
 * followed by idle time on the looper.
 */
package com.daldedor.digitalgunluk

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.daldedor.digitalgunluk.Backend.MAIL
import com.daldedor.digitalgunluk.Backend.PASSWORD
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.view.LoginActivity
import com.daldedor.digitalgunluk.view.MainActivity
import com.daldedor.digitalgunluk.view.fragment.PinFragment
import com.daldedor.digitalgunluk.view.fragment.RegisterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * This is compared with started(), which returns the class name of the next started activity.
     */
    private val main = MainActivity::class.java.name

    @Before
    fun setUp() = Backend.reset()

    private fun launch(): LoginActivity {
        // setup() runs create, start and resume. The 600 ms of idling lets the gate's network and
        // document reads answer before the test looks.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle(600)
        return activity
    }

    @Test
    fun gateOpensMainWithStoredThemeForUnlockedUser() {
        // An unlocked user with stored theme 5 goes straight to main, and Theme.t must then equal
        // the stored number.
        Backend.user(giris = 0, theme = 5)
        val activity = launch()
        assertEquals(main, activity.started())
        assertEquals(5, Theme.t)
    }

    @Test
    fun signedInUserWithoutStoredDocumentsStillGetsIn() {
        Backend.user()
        // The theme document is deleted first, and then also the users document. Both launches
        // must still reach main.
        Backend.db.collection("theme").document(MAIL).delete()
        assertEquals(main, launch().started())
        Backend.db.collection("users").document(MAIL).delete()
        assertEquals(main, launch().started())
    }

    @Test
    fun gateAsksForUpdateWhenVersionDiffers() {
        // Any number other than the one reset stores brings up the update dialog.
        Backend.db.collection("update").document("version").set(mapOf("number" to 16L))
        launch()
        assertEquals("Need Update", dialogTitle())
    }

    @Test
    fun offlineLoginScreenSaysSo() {
        // Networking is cut before launch, so the gate sees no connection.
        Backend.offline()
        val activity = launch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.internetText).visibility)
    }

    @Test
    fun signInOpensMain() {
        Backend.user()
        // user() leaves the account signed in. Signing out makes the gate show the login form
        // instead of going on to main.
        Backend.auth.signOut()
        val activity = launch()
        activity.type(R.id.loginMail, MAIL)
        activity.type(R.id.loginPassword, PASSWORD)
        activity.click(R.id.btnLogin)
        assertEquals(main, activity.started())
    }

    @Test
    fun signInRefusesEmptyFieldsAndWrongPassword() {
        Backend.user()
        Backend.auth.signOut()
        val activity = launch()
        // Each click fills in one more field, so the toasts show the checks in order: mail, then
        // password, then the wrong credential.
        activity.click(R.id.btnLogin)
        assertEquals("Enter your mail", toast())
        activity.type(R.id.loginMail, MAIL)
        activity.click(R.id.btnLogin)
        assertEquals("Enter your password", toast())
        activity.type(R.id.loginPassword, "wrong")
        activity.click(R.id.btnLogin)
        assertEquals("The password is wrong.", toast())
        assertNull(activity.started())
        assertNull(Backend.auth.currentUser)
    }

    @Test
    fun lockedUserIsSentToPinScreen() {
        // With giris 2, the stored PIN and question are passed to PinFragment, and no activity is
        // started.
        Backend.user(giris = 2, pin = 1234, soru = "Pet?", cevap = "Tekir")
        val activity = launch()
        val pin = activity.screen() as PinFragment
        assertEquals(1234, pin.password)
        assertEquals("Pet?", pin.soru)
        assertNull(activity.started())
    }

    @Test
    fun forgottenPasswordSendsOnlyToKnownMail() {
        Backend.user()
        Backend.auth.signOut()
        val activity = launch()
        activity.click(R.id.textFpass)
        val dialog = dialog()
        // The button is looked up from the dialog field's root view, so it is the dialog's button
        // and not one in the activity.
        val view = dialog.findViewById<View>(R.id.forgotMail)!!.rootView
        view.findViewById<View>(R.id.btnForgot).performClick(); idle()
        assertEquals("Enter your mail", toast())
        view.type(R.id.forgotMail, "nobody@example.com")
        view.findViewById<View>(R.id.btnForgot).performClick(); idle()
        assertEquals("There is no account with this email address.", toast())
        // An unknown mail keeps the dialog open. A known mail sends the reset and closes it.
        assertTrue(dialog.isShowing)
        view.type(R.id.forgotMail, MAIL)
        view.findViewById<View>(R.id.btnForgot).performClick(); idle()
        assertEquals("A reset mail has been sent", toast())
        assertTrue(!dialog.isShowing)
    }

    private fun registerScreen(): LoginActivity {
        val activity = launch()
        activity.click(R.id.btnGoRegister)
        assertTrue(activity.screen() is RegisterFragment)
        return activity
    }

    private fun register(name: String, mail: String): LoginActivity {
        val activity = registerScreen()
        activity.type(R.id.registerName, name)
        activity.type(R.id.registerMail, mail)
        activity.type(R.id.registerPassword, PASSWORD)
        activity.click(R.id.btnRegister)
        // Registration also writes documents and a post, so it gets extra time beyond the click's
        // idle.
        idle(300)
        return activity
    }

    @Test
    fun registerCreatesAccountDocumentsAndWelcomePost() {
        // A new account must get its display name, giris 0, theme 2 and one welcome post with the
        // default image and no emoji.
        val activity = register("Ayşe", MAIL)
        assertEquals("Ayşe", Backend.auth.currentUser!!.displayName)
        assertEquals(0, Backend.doc("users", MAIL)!!["giris"])
        assertEquals(2, Backend.doc("theme", MAIL)!!["theme"])
        assertEquals(2, Theme.t)
        val post = Backend.docs("Posts").single()
        assertEquals("Hello!", post.get("title"))
        assertEquals("mona.png", post.get("imageName"))
        assertEquals("0", post.get("selectedEmoji"))
        assertEquals(main, activity.started())

        // A second account made in the same run gets documents of its own
        Backend.auth.signOut()
        register("Can", "can@example.com")
        assertEquals(0, Backend.doc("users", "can@example.com")!!["giris"])
        assertEquals(2, Backend.doc("theme", "can@example.com")!!["theme"])
    }

    @Test
    fun registerRefusesEachEmptyFieldAndTakenMail() {
        Backend.user()
        Backend.auth.signOut()
        val activity = registerScreen()
        activity.click(R.id.btnRegister)
        assertEquals("Enter your name", toast())
        activity.type(R.id.registerName, "Ayşe")
        activity.click(R.id.btnRegister)
        assertEquals("Enter your mail", toast())
        activity.type(R.id.registerMail, MAIL)
        activity.click(R.id.btnRegister)
        assertEquals("Enter your password", toast())
        activity.type(R.id.registerPassword, "another")
        activity.click(R.id.btnRegister)
        assertEquals("The email address is already in use by another account.", toast())
        assertNull(activity.started())
    }

    private fun pinScreen(pin: Int = 1234): LoginActivity {
        // With giris 1, the gate shows the PIN screen.
        Backend.user(giris = 1, pin = pin, soru = "Pet?", cevap = "Tekir")
        val activity = launch()
        assertTrue(activity.screen() is PinFragment)
        return activity
    }

    @Test
    fun rightPinOpensMain() {
        // A PIN set as 0123 is stored as the number 123
        val activity = pinScreen(pin = 123)
        // This is typed with the leading zero, so it matches only if the check compares the
        // numbers.
        activity.type(R.id.loginPin, "0123")
        activity.click(R.id.btnPin)
        assertEquals(main, activity.started())
    }

    @Test
    fun wrongOrEmptyPinStays() {
        val activity = pinScreen()
        // An empty PIN and a wrong PIN each give their own toast and leave the user on the screen.
        activity.click(R.id.btnPin)
        assertEquals("Enter your PIN", toast())
        activity.type(R.id.loginPin, "4321")
        activity.click(R.id.btnPin)
        assertEquals("Wrong PIN", toast())
        assertNull(activity.started())
    }

    @Test
    fun leavingLoginOrPinScreenAtOnceIsSafe() {
        // The first activity is torn down straight after setup, before the gate's answers arrive.
        // The second is torn down once the PIN screen shows. The test passes only if no late
        // callback throws.
        Robolectric.buildActivity(LoginActivity::class.java).setup().pause().stop().destroy()
        idle(600)
        Backend.user(giris = 1, pin = 1234)
        val pin = Robolectric.buildActivity(LoginActivity::class.java).setup()
        idle(100)
        assertTrue(pin.get().screen() is PinFragment)
        pin.pause().stop().destroy()
        idle(600)
    }

    @Test
    fun forgottenPinIsAnsweredBySecurityQuestion() {
        val activity = pinScreen()
        activity.click(R.id.loginForgotPin)
        // This is reassigned because each tap opens a new dialog, and dialog() returns the latest
        // one.
        var dialog = dialog()
        assertEquals("Pet?", dialog.findViewById<TextView>(R.id.lockEnterSoru)!!.text.toString())
        // A wrong answer gives a toast and starts nothing. The right answer opens main and shows a
        // toast ending in the PIN.
        dialog.findViewById<TextView>(R.id.lockEnterCevap)!!.text = "Kedi"
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("Wrong answer", toast())
        assertNull(activity.started())
        activity.click(R.id.loginForgotPin)
        dialog = dialog()
        dialog.findViewById<TextView>(R.id.lockEnterCevap)!!.text = "Tekir"
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(main, activity.started())
        assertTrue(toast()!!.endsWith("1234"))
    }
}
