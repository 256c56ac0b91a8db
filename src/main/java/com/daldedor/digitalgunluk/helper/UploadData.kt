/*
 * Saves a written post to Firebase. An image is optionally uploaded to Storage first, then a
 * `Posts` document is added to Firestore. `writeUpload` decides which Storage object the post
 * refers to: the edited post's stored image, a freshly uploaded file, or the default "mona.png".
 * It then calls `upload`, which resolves that object's download URL and builds the document. Both
 * functions read views from the same `view`, which must contain `progressBarWrite`,
 * `btnWriteSave`, `writeText` and `writeTitle`. Every failure listener hides the progress overlay
 * and makes the save button clickable again, and so does a successful Firestore write.
 */
package com.daldedor.digitalgunluk.helper

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.navigation.Navigation

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.view.fragment.WriteFragmentDirections

import java.util.UUID

class UploadData {
    companion object {

         fun writeUpload(view: View,auth: FirebaseAuth,db: FirebaseFirestore
                                ,picture: String,selectedEmoji: String?,storedImage: String? = null) {

        // The overlay shown here stays visible until one of the listeners below hides it.
        view.findViewById<RelativeLayout>(R.id.progressBarWrite).visibility=View.VISIBLE
        // The Uri is parsed even when `picture` is empty, but it is only used in the `putFile`
        // branch.
        val uri=Uri.parse(picture)
        val uploadStorage = FirebaseStorage.getInstance()
        val storageRef = uploadStorage.reference
            Log.e("Picture",picture)
            // An edited post without a new picture keeps its stored image. Otherwise an empty
            // string means no picture was picked, so no file is uploaded.
            if (storedImage != null) {
                upload(view,auth,db,picture,selectedEmoji,storedImage)
            } else if (picture != "") {
                // A random UUID gives each upload its own object name, so uploads do not overwrite
                // one another. The name is also passed on as `imageName`.
                val uuid = UUID.randomUUID().toString()
                val imageReference = storageRef.child("images").child(uuid)
                val uploadTask = imageReference.putFile(uri)

                // The upload result is not used. `upload` looks the file up again by its UUID to
                // get the URL.
                uploadTask.addOnSuccessListener {
                    upload(view,auth,db,picture,selectedEmoji,uuid)

                }.addOnFailureListener { exception ->
                    Messages.toastMessage(view.context, exception.localizedMessage.toString())
                    view.findViewById<RelativeLayout>(R.id.progressBarWrite).visibility = View.GONE
                    view.findViewById<FloatingActionButton>(R.id.btnWriteSave).isClickable =true
                }
            } else {
                // No picture chosen: reference the default image in storage
                upload(view,auth,db,picture,selectedEmoji,"mona.png")
            }
    }

        /**
         * imageName is the fresh UUID, "mona.png" or the edited post's stored image. Resolves that
         * object's download URL, then adds a Posts document.
         */
        private fun upload(view: View, auth: FirebaseAuth, db: FirebaseFirestore,picture: String,selectedEmoji: String?,imageName:String){

            val uploadStorage = FirebaseStorage.getInstance()
            val storageRef = uploadStorage.reference
            // This is the same `images/` path that `writeUpload` writes to, so a UUID name
            // resolves to the file just uploaded.
            val newReference = storageRef.child("images").child(imageName)
            newReference.downloadUrl.addOnSuccessListener {
                val downloadUrl = it.toString()
                println(downloadUrl)
                val postMap = hashMapOf<String, Any>()
                postMap["downloadUrl"] = downloadUrl
                postMap["imageName"] = imageName
                postMap["imageURI"]=picture
                // The `!!` throws if no user is signed in when the URL resolves.
                postMap["userEmail"] = auth.currentUser!!.email.toString()
                // Title and text are read when the download URL arrives, not when `writeUpload`
                // was called, so edits made in between are saved.
                postMap["text"] =view.findViewById<EditText>(R.id.writeText).text.toString()
                postMap["title"] =view.findViewById<EditText>(R.id.writeTitle).text.toString()
                postMap["date"] = Timestamp.now()
                // A post with no emoji stores the string "0".
                if(selectedEmoji==null){
                    postMap["selectedEmoji"] ="0"} else {
                    postMap["selectedEmoji"] =selectedEmoji
                }
                // `add` lets Firestore generate the document id. Nothing is returned to the
                // caller.
                db.collection("Posts").add(postMap).addOnCompleteListener { task1 ->
                    if (task1.isComplete && task1.isSuccessful) {
                        // Navigation happens only when the write succeeded. On failure the
                        // complete listener does nothing, and the failure listener below restores
                        // the UI.
                        Navigation.findNavController(view)
                            .navigate(WriteFragmentDirections.actionWriteFragmentToMainFragment())
                        view.findViewById<RelativeLayout>(R.id.progressBarWrite).visibility = View.GONE
                        view.findViewById<FloatingActionButton>(R.id.btnWriteSave).isClickable =true
                    }
                }.addOnFailureListener { exception ->
                    Messages.toastMessage(view.context, exception.localizedMessage.toString())
                    view.findViewById<RelativeLayout>(R.id.progressBarWrite).visibility = View.GONE
                    view.findViewById<FloatingActionButton>(R.id.btnWriteSave).isClickable =true
                }
            }.addOnFailureListener { exception ->
                Messages.toastMessage(view.context, exception.localizedMessage.toString())
                // This runs when the download URL cannot be resolved, for example when the named
                // object does not exist in `images/`. No document is written in that case.
                view.findViewById<RelativeLayout>(R.id.progressBarWrite).visibility = View.GONE
                view.findViewById<FloatingActionButton>(R.id.btnWriteSave).isClickable =true
            }
        }
    }
}
