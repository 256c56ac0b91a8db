/*
 * Sends a new entry through UploadData.writeUpload with the shared auth and Firestore instances.
 * writeLoading stays true while the upload coroutine runs.
 */
package com.daldedor.digitalgunluk.viewmodel

import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.daldedor.digitalgunluk.helper.UploadData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WriteViewModel : ViewModel() {

    private var auth: FirebaseAuth = Firebase.auth
    private var db = FirebaseFirestore.getInstance()
    val writeLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * upload must be called on the main thread, because writeLoading.value is assigned directly
     * here.
     */
    fun upload(picture: String, selectedEmoji: String?, view: View, storedImage: String? = null) {
        writeLoading.value = true
        val job = CoroutineScope(Dispatchers.Main).launch {
            UploadData.writeUpload(view, auth, db, picture, selectedEmoji, storedImage)
        }
        // The handler runs whether the job ends normally, with an exception or by cancellation, so
        // writeLoading returns to false in every case.
        job.invokeOnCompletion {
            writeLoading.value = false
         }
    }
}
