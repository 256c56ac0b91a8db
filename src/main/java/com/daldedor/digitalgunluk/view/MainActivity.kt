/*
 * Sets up the main screen and handles images picked by the user. onCreate applies Theme.t before
 * inflating the layout, loads the language, and initialises Mobile Ads. When online it requests
 * the FCM token and only logs the outcome, and when offline it shows a toast. Results with request
 * code 101 show the picked image in writeUploadImage and keep its URI in the shared User.uri.
 * Results with request code 103 show the image in the profile view, set it as the Firebase Auth
 * photo, and after that succeeds upload it to Storage under images/<email>.
 */
package com.daldedor.digitalgunluk.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.helper.Internet
import com.daldedor.digitalgunluk.helper.Language
import com.daldedor.digitalgunluk.helper.Messages
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.helper.User
import de.hdodenhof.circleimageview.CircleImageView

class MainActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Log.e("test123","onCreate")


        Theme.theme(Theme.t,this)
        setContentView(R.layout.activity_main)
        Language.loadLanguage(this)
        MobileAds.initialize(this) {}


        if (Internet.isOnline(applicationContext)) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.e("Token", "Fetching FCM registration token failed", task.exception)
                    return@addOnCompleteListener
                }
                Log.e("Token", "FCM registration token received")
            }

        } else Messages.toastMessage(
            applicationContext,
            getString(R.string.check_connection)
        )

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // These values are built for every result, whatever the request code, and the !! assumes a
        // signed-in user.
        val storage = FirebaseStorage.getInstance()
        val firebaseAuth = Firebase.auth
        val storageRef = storage.reference
        val firebaseUser = firebaseAuth.currentUser!!
        val email = firebaseUser.email.toString()
        val picRef = storageRef.child("images").child(email)

        // The branch is chosen by requestCode and a non-null data, and resultCode is not
        // consulted.
        if (requestCode == 101 && data != null) {
            Log.e("Main", data.toString())

            val imageView = findViewById<ImageView>(R.id.writeUploadImage)
            imageView.setImageURI(data.data)
            // The URI is kept in User.uri so other code can read the picked image after this
            // callback returns.
            User.uri = data.data
        }

        if (requestCode == 103 && data != null) {
            Log.e("Profile", data.toString())

            val imageView = findViewById<CircleImageView>(R.id.imageViewProfile)
            imageView.setImageURI(data.data)

            val profileUpdates = UserProfileChangeRequest.Builder()
                .setPhotoUri(data.data)
                .build()

            firebaseAuth.currentUser!!.updateProfile(profileUpdates)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // The upload starts only after the profile update succeeds, and the toast
                        // shows right away without waiting for the upload to finish.
                        picRef.putFile(data.data!!)

                        Messages.toastMessageLong(this,getString(R.string.changed_photo))
                    }
                }

        }

        super.onActivityResult(requestCode, resultCode, data)

    }
}
