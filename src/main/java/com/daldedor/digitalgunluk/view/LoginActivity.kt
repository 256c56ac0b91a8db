/*
 * Decides at launch whether the user may go on from the login screen. When online, it reads the
 * published version number from Firestore update/version, and any value other than 15 shows a
 * dialog that opens the store listing. Otherwise, for a signed-in user, it reads users/<email> and
 * then theme/<email>, stores the theme in the shared Theme.t, and opens MainActivity when giris is
 * 0. Each read starts inside the previous read's success listener, so a failed read or missing
 * user stops the chain. The user then stays on the login layout.
 */
package com.daldedor.digitalgunluk.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.helper.Internet
import com.daldedor.digitalgunluk.helper.Language
import com.daldedor.digitalgunluk.helper.Theme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        Language.loadLanguage(this)

        val firebaseAuth = Firebase.auth
        val firebaseUser = firebaseAuth.currentUser

        // These locals are captured and reassigned by the nested callbacks, and they start at 0,
        // the same value a missing field reads as.
        var password = 0
        var giris = 0
        var t = 0

        // When offline, nothing runs beyond the layout and language setup, so there is no version
        // check and no redirect.
        if (Internet.isOnline(applicationContext)) {
            val db = FirebaseFirestore.getInstance()
            db.collection("update").document("version")
                .get()
                .addOnSuccessListener { document ->

                    val version = document.data!!["number"].toString().toInt()

                    // This build is version 15; any other published version requires an update
                    if (version != 15) {
                        // The dialog has one button, and both of its paths finish this activity
                        // after launching the store listing.
                        val alert = AlertDialog.Builder(this)
                            .setTitle("Need Update")
                            .setMessage("Please update first to use the Digital Diary")
                            .setPositiveButton("Okay") { _, _ ->
                                try {
                                    // The market: scheme is tried first, and if no activity
                                    // handles it, ActivityNotFoundException sends the same listing
                                    // to a browser through the https link.
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.daldedor.digitalgunluk")
                                        )
                                    )
                                    finish()
                                } catch (e: ActivityNotFoundException) {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.daldedor.digitalgunluk")
                                        )
                                    )
                                    finish()
                                }

                            }.create()

                        alert.show()
                    } else {
                        // Unconfined runs the block on the listener's thread up to its first
                        // suspension, and the block never suspends, so it runs straight through.
                        CoroutineScope(Dispatchers.Unconfined).launch {
                            // With no signed-in user, no further reads happen and the activity
                            // stays on screen.
                            if (firebaseUser != null) {

                                val email = firebaseUser.email.toString()
                                // Both documents are keyed by the account email, and a null email
                                // becomes the text "null" through toString().
                                val docRefTheme = db.collection("theme").document(email)
                                val docRef = db.collection("users").document(email)

                                docRef.get()
                                    .addOnSuccessListener { document ->
                                        if (document != null) {
                                            Log.e("TAG", "DocumentSnapshot data: " + document.data)

                                            // A missing users document reads as the defaults
                                            // that createUser writes, 0. A field that is not
                                            // numeric makes toInt() throw inside the callback.
                                            password = (document.get("password") ?: 0).toString().toInt()
                                            giris = (document.get("giris") ?: 0).toString().toInt()


                                            // The theme read is nested here so giris is already
                                            // set when the check below runs.
                                            docRefTheme.get()
                                                .addOnSuccessListener { document ->

                                                    if (document.data != null) {
                                                        t = document.data!!["theme"].toString()
                                                            .toInt()

                                                        // Theme.t is the shared value that MainActivity,
                                                        // LockActivity and OtherActivity pass to
                                                        // Theme.theme, so it is set before MainActivity
                                                        // starts.
                                                        Theme.t = t
                                                    }

                                                    // Only giris 0 leads on. For example, giris 1 leaves
                                                    // the user on this screen.
                                                    if (giris == 0) {
                                                        val main =
                                                            Intent(baseContext, MainActivity::class.java)
                                                        startActivity(main)
                                                        // Finishing removes the login screen from the back
                                                        // stack.
                                                        finish()
                                                    }

                                                }
                                        }
                                    }

                            }

                        }
                    }

                }


        }


    }

}
