/*
 * Sets up and tears down the Firebase data of the signed-in account, keyed by the user's email.
 * createUser writes a users document; only after that succeeds does it add a starter post that
 * points at a shared image in Storage and store a default theme. deleteAccount is a callback
 * chain: it checks the password field, signs in again with that password, then deletes Storage
 * images, the Posts documents, the theme and users documents, and finally the auth account. The
 * progress overlay is hidden at each point where the chain stops.
 */
package com.daldedor.digitalgunluk.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.view.LoginActivity

class User {




    companion object {
        private val db= FirebaseFirestore.getInstance()
        private val auth= FirebaseAuth.getInstance()
        /**
         * Read on each use, so createUser and setTheme write under the user signed in at that
         * moment; this throws if nobody is signed in.
         */
        private val user get() = Firebase.auth.currentUser!!
        private val email get() = user.email.toString()
        private var fs= FirebaseStorage.getInstance()
        var uri:Uri?=null

        /**
         * Starts the user document with giris and password set to 0 and soru and cevap empty. If
         * the write fails, neither the starter post nor the theme is created.
         */
        fun createUser (view: View) {
            val userDocument = HashMap<String,Any>()
            userDocument["giris"] = 0
            userDocument["password"] = 0
            userDocument["soru"] = ""
            userDocument["cevap"] = ""

            // set replaces any document already stored under this email.
            db.collection("users").document(email).set(userDocument).addOnSuccessListener {

                upload(view)
                setTheme()
            }

        }
        private fun setTheme() {
            val theme = HashMap<String,Any>()
            theme["theme"] = 2
            db.collection("theme").document(email).set(theme).addOnSuccessListener {
                // Theme.t changes only after the write succeeds, so the local value matches what
                // Firestore holds.
                Theme.t = 2
            }
        }

        private fun upload(view: View) {
            // The post stores the download URL of this one shared file under images/. No copy is
            // uploaded for the user.
            val monaReference= FirebaseStorage.getInstance().reference.child("images").child(view.context.getString(R.string.mona))

            monaReference.downloadUrl.addOnSuccessListener {
                val downloadUrl = it.toString()
                println(downloadUrl)


                    // Create the Firestore document
                    val postDocument = HashMap<String, Any>()
                    postDocument["downloadUrl"] = downloadUrl
                    // This name is what deleteDb checks so that it never deletes the shared image.
                    postDocument["imageName"] = "mona.png"
                    postDocument["imageURI"] = ""
                    postDocument["userEmail"] = auth.currentUser!!.email.toString()
                    postDocument["text"] = view.context.getString(R.string.first_text)
                    postDocument["title"] = view.context.getString(R.string.hello)
                    postDocument["date"] = Timestamp.now()
                    postDocument["selectedEmoji"] = "0"

                    // Save the document to Firestore
                    db.collection("Posts").add(postDocument)
                        .addOnCompleteListener { documentTask ->
                            if (documentTask.isComplete) {
                                if (documentTask.isSuccessful) {
                                    // Data is reloaded only once the starter post has been added.
                                    GetData.getDataFromFirestore(db,auth)

                                }
                            }
                        }
                        .addOnFailureListener { err ->

                            Messages.toastMessage(view.context, err.localizedMessage.toString())
                        }



            }
        }

        /**
         * On empty input this hides the overlay itself and returns false, so deleteAccount simply
         * stops.
         */
        private fun textCheck(text: EditText,context: Context,progressBar: RelativeLayout): Boolean {
            if (text.text.isEmpty()) {
                Messages.toastMessage(context, context.getString(R.string.enter_password_toast))
                progressBar.visibility=View.GONE
                return false
            }
            return true
        }
        private fun deleteDb() {
            val email = auth.currentUser!!.email!!
            // Each post whose imageName is not "mona.png" has its Storage file removed from
            // images/. Each delete is fired without waiting for its result.
            db.collection("Posts").whereEqualTo("userEmail", email).get().addOnSuccessListener { posts ->

                if (posts != null) {
                    val storageRef = fs.reference
                    for (document in posts.documents) {

                        val imageName = document.get("imageName") as String?

                        if (imageName!="mona.png"){

                            val imageRef = storageRef.child("images/${imageName}")
                            imageRef.delete()

                        }

                    }

                    // Also removes the Storage object named after the email under images/.
                    val imageRef = storageRef.child("images/${email}")
                    imageRef.delete()

                }

            }


        }

        private fun deletePost(context: Context,activity: Activity,progressBar: RelativeLayout){
            db.collection("Posts").whereEqualTo("userEmail", auth.currentUser!!.email!!).get().addOnSuccessListener {
                    documents ->

                for (document in documents) {

                    document.reference.delete()


                }

                // These deletes are not awaited. userDelete starts right after they are issued,
                // while the email-keyed paths can still be built.
                db.collection("theme").document(auth.currentUser!!.email!!).delete()
                db.collection("users").document(auth.currentUser!!.email!!).delete()

                userDelete(context,activity,progressBar)


            }.addOnFailureListener { err ->
                Messages.toastMessage(context, err.localizedMessage)
                progressBar.visibility=View.GONE
            }

        }

        private fun userDelete(context: Context,activity: Activity,progressBar: RelativeLayout) {
            val currentUser = auth.currentUser!!
            // The account is removed last, after the Firestore deletes have been sent using its
            // email.
            currentUser.delete().addOnCompleteListener { task ->


                if (task.isSuccessful) {
                    Messages.toastMessage(context, context.getString(R.string.see_you))
                    // LoginActivity is started and this activity finished, so Back does not return
                    // to the deleted account's screen.
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                    progressBar.visibility=View.GONE
                    activity.finish()
                } else {
                    Messages.toastMessage(context, task.exception?.localizedMessage)
                    progressBar.visibility=View.GONE
                }



            }

        }

        fun deleteAccount(text: EditText, progressBar: RelativeLayout,context: Context,activity: Activity){
            progressBar.visibility=View.VISIBLE
            if (textCheck(text,context,progressBar)) {
                // Signing in again with the typed email and password checks the password. It also
                // gives a fresh sign-in, which Firebase needs before it will delete a user.
                val credential = auth.signInWithEmailAndPassword(auth.currentUser!!.email!!, text.text.toString())
                credential.addOnSuccessListener {
                    deleteDb()
                    // Both deletions start together and neither waits for the other. Only
                    // deletePost continues the chain to userDelete.
                    deletePost(context,activity,progressBar)


                }.addOnFailureListener {
                    Messages.toastMessage(context, context.getString(R.string.wrong_password))
                    progressBar.visibility=View.GONE
                }


            }


        }





    }
}
