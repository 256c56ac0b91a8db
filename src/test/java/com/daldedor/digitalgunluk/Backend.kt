/*
 * Shared fixture for the login and main tests. Backend empties the Firebase singletons' private
 * state by reflection, seeds users, posts and the version document, and reads documents back. The
 * top-level helpers drive Robolectric's main looper and read toasts, dialogs, the shown fragment
 * and started activities. Every test calls Backend.reset first, and user() and post() write
 * through the same getInstance objects that reset cleared.
 */
package com.daldedor.digitalgunluk

import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.view.fragment.MainFragment
import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.fail
import java.time.Duration
import java.util.Locale
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The stand-ins' backend as it starts, and a user to act as; helpers to drive the screens. */
object Backend {
    const val MAIL = "ayse@example.com"
    const val PASSWORD = "secret1"
    /**
     * This is a getter, so each use calls getInstance again instead of keeping an instance from
     * before a reset.
     */
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    val auth: FirebaseAuth get() = FirebaseAuth.getInstance()

    fun reset() {
        (field(db, "collections") as MutableMap<*, *>).clear()
        (field(db, "listeners") as MutableList<*>).clear()
        // The version document is written after the clear, so each test starts with this number.
        // LoginTest stores a different number to reach the update dialog.
        db.collection("update").document("version").set(mapOf("number" to 15L))
        (field(auth, "accounts") as MutableMap<*, *>).clear()
        auth.signOut()
        // This is reset so a value left by an earlier test does not carry over into assertions on
        // Theme.t.
        Theme.t = 0
        // Fixes the JVM default locale, so code that reads it behaves the same in every test.
        Locale.setDefault(Locale.US)
        FirebaseApp.clearInstancesForTest()
        // The system creates the manifest's providers (Firebase's and Picasso's start-up) before the app runs
        val app = RuntimeEnvironment.getApplication()
        // Without the GET_PROVIDERS flag, the providers array of PackageInfo is not filled.
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
        }
    }

    /**
     * getDeclaredField sees only fields declared on the exact runtime class. It throws
     * NoSuchFieldException when the name is not there.
     */
    private fun field(target: Any, name: String): Any? =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target)

    /** A registered, signed-in user with the app's users and theme documents. */
    fun user(giris: Int = 0, pin: Int = 0, soru: String = "", cevap: String = "", theme: Int = 2) {
        // Creating the account also signs it in, which is why the next line can use currentUser!!.
        auth.createUserWithEmailAndPassword(MAIL, PASSWORD)
        auth.currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName("Ayşe").build())
        // The document is keyed by the mail. In LoginTest, a giris of 0 leads to the main screen,
        // and 1 or 2 lead to the PIN screen.
        db.collection("users").document(MAIL).set(mapOf("giris" to giris, "password" to pin, "soru" to soru, "cevap" to cevap))
        db.collection("theme").document(MAIL).set(mapOf("theme" to theme))
    }

    fun post(title: String, seconds: Long, email: String = MAIL, emoji: String = "0", imageName: String = "mona.png") {
        // The URL is always the default image's, whatever imageName is. Reading .result at once
        // depends on the storage task already being complete.
        val url = FirebaseStorage.getInstance().reference.child("images/mona.png").downloadUrl.result.toString()
        db.collection("Posts").add(
            mapOf("userEmail" to email, "title" to title, "text" to "text of $title", "date" to Timestamp(seconds, 0),
                "downloadUrl" to url, "imageName" to imageName, "imageURI" to "", "selectedEmoji" to emoji)
        )
    }

    fun docs(collection: String) = db.collection(collection).get().result.documents
    /**
     * Gives null for a document that does not exist, which the deletion tests assert on.
     */
    fun doc(collection: String, id: String) = db.collection(collection).document(id).get().result.data

    fun offline() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, Internet.isOnline returns false.
        shadowOf(cm).setActiveNetworkInfo(null)
    }
}

/** Runs the main looper, giving background work time, until the condition holds. */
fun waitFor(what: String = "condition", condition: () -> Boolean) {
    // Gives at most 300 rounds of 10 ms sleep, about three seconds, before failing. The condition
    // is checked after each idle, so it returns as soon as the condition holds.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/** Lets the app's clock and background threads run on for about the given time. */
fun idle(millis: Long = 100) {
    // For example, 100 ms gives 10 rounds. Anything under 10 ms gives none. Each round moves the
    // looper clock 10 ms and sleeps 10 ms of real time, so background threads can post back.
    repeat((millis / 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/**
 * Returns null if no toast has been shown.
 */
fun toast(): String? = ShadowToast.getTextOfLatestToast()

/**
 * Returns the latest dialog even if it has been dismissed. The cast throws if that dialog is not
 * an AppCompat AlertDialog.
 */
fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
fun dialogTitle() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

/** Chooses an item of MainFragment's drawer, as a tap on it does. */
fun FragmentActivity.drawerItem(item: Int) {
    (screen() as MainFragment).onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
    // Gives the chosen action 300 ms of looper time before the test goes on.
    idle(300)
}

/**
 * Sets the text directly, without key events.
 */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
/**
 * Every click is followed by 100 ms of idling.
 */
fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

/**
 * When the first fragment hosts navigation, its child manager's primary navigation fragment is the
 * current destination. Otherwise the first fragment itself is returned.
 */
fun FragmentActivity.screen() = supportFragmentManager.fragments[0].childFragmentManager.primaryNavigationFragment
    ?: supportFragmentManager.fragments[0]

/**
 * Robolectric removes the intent it returns from its queue, so a second call gives the next
 * started activity or null.
 */
fun Activity.started() = shadowOf(this).nextStartedActivity?.component?.className
