/*
 * Fetches the post list from Firestore with the shared auth and database instances and publishes
 * it through LiveData. postLoading is true while a fetch is running, and observers of posts get
 * the new list after each refresh call.
 */
package com.daldedor.digitalgunluk.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.daldedor.digitalgunluk.helper.GetData
import com.daldedor.digitalgunluk.model.Post

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel : ViewModel() {

    private var auth: FirebaseAuth = Firebase.auth
    private var db = FirebaseFirestore.getInstance()
    val posts: MutableLiveData<ArrayList<Post>> = MutableLiveData<ArrayList<Post>>()
    val postLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    fun refresh() {
        // refresh must be called on the main thread, because LiveData.value may only be assigned
        // there.
        postLoading.value = true
        CoroutineScope(Dispatchers.IO).launch {
            val postList = async { GetData.getDataFromFirestore(db,auth) }
            // posts is set before postLoading turns false, so observers see the new data before
            // loading ends.
            withContext(Dispatchers.Main) {
                posts.value = postList.await()
                postLoading.value = false
            }
        }
    }
}
