/*
 * Holds one post: its id, email, title, text, image fields, optional emoji and optional Firebase
 * Timestamp date.
 */
package com.daldedor.digitalgunluk.model

import com.google.firebase.Timestamp
import java.io.Serializable

data class Post(

        val id: String,
        val email: String,
        val title: String,
        val text: String,
        val downloadUrl: String,
        val date: Timestamp?,
        val selectedEmoji: String?,
        val imageName : String?,
        val imageURI : String?,
        ) : Serializable {
    /**
     * A null date yields the string "null" through Kotlin's nullable toString.
     */
    fun toStringDate(): String{
        return date.toString()
    }
}
