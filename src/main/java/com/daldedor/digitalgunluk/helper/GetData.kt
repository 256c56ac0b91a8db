/*
 * Keeps one shared list of Post objects, filled by a live Firestore query on "Posts" for the
 * signed-in user's email, newest date first. Each call removes the previous snapshot listener,
 * registers a new one and immediately returns the same list object. The list is filled later and
 * asynchronously: every snapshot clears it and refills it, so whoever holds the list sees its
 * contents change.
 */
package com.daldedor.digitalgunluk.helper

import android.util.Log

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.daldedor.digitalgunluk.model.Post

class GetData {

    companion object {

        private val postArrayList = ArrayList<Post>()
        // The listener of the previous call, removed so that only one keeps refilling the list
        private var registration: ListenerRegistration? = null
        fun getDataFromFirestore(db : FirebaseFirestore, auth : FirebaseAuth): java.util.ArrayList<Post>{

            // !! throws when nobody is signed in, so this must only be called after login.
            val currentUser = auth.currentUser!!
            val userEmail = currentUser.email

            registration?.remove()
            registration = db.collection("Posts").whereEqualTo("userEmail", userEmail)
                .orderBy("date",Query.Direction.DESCENDING).addSnapshotListener {
                        snapshot, exception ->

                    if (exception != null){
                        // Errors are only logged, and the list keeps its earlier contents.
                        Log.e("Hataa", exception.localizedMessage)
                    }else{
                        if (snapshot != null){

                            val documents = snapshot.documents
                            // Clearing first makes each snapshot replace the list rather than
                            // append to it.
                            postArrayList.clear()

                            for (document in documents){

                                val documentId = document.id
                                // date, downloadUrl, text, title and userEmail are cast as
                                // non-null types, so a missing or differently typed field throws
                                // inside the listener. selectedEmoji, imageURI and imageName may
                                // be absent.
                                val date = document.get("date") as Timestamp
                                val downloadUrl = document.get("downloadUrl") as String
                                val selectedEmoji = document.get("selectedEmoji") as String?
                                val text = document.get("text") as String
                                val title = document.get("title") as String
                                val imageUri = document.get("imageURI") as String?
                                val useremail = document.get("userEmail") as String
                                val imageName = document.get("imageName") as String?

                                val post = Post(documentId, useremail, title, text, downloadUrl, date, selectedEmoji, imageName, imageUri)
                                postArrayList.add(post)
                            }
                        }
                    }
                }
            // This returns before the first snapshot arrives, so the list is usually still empty
            // or still stale at this point.
            return postArrayList
        }
    }
}
