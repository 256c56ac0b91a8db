/*
 * Holds the eight nullable string arguments of the write screen and converts them to and from a
 * Bundle, one key per property. fromBundle needs seven of the keys and throws
 * IllegalArgumentException at the first one that is absent. Only secEmoji may be missing, in which
 * case it becomes "0". toBundle writes all eight keys, so its output always satisfies fromBundle.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class WriteFragmentArgs(
    val text: String?,
    val title: String?,
    val image: String?,
    val date: String?,
    val id: String?,
    val imageName: String?,
    val secEmoji: String? = "0",
    val imageURI: String?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WriteFragmentArgs {
            bundle.classLoader = WriteFragmentArgs::class.java.classLoader
            // Whether a value is present is decided by containsKey, not by null. For example, a
            // "text" key mapped to null gives a null text instead of an error.
            val __text : String?
            if (bundle.containsKey("text")) {
                __text = bundle.getString("text")
            } else {
                // The keys are checked in declaration order, so a bundle missing both "title" and
                // "date" reports only "title".
                throw IllegalArgumentException("Required argument \"text\" is missing and does not have an android:defaultValue")
            }
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __image : String?
            if (bundle.containsKey("image")) {
                __image = bundle.getString("image")
            } else {
                throw IllegalArgumentException("Required argument \"image\" is missing and does not have an android:defaultValue")
            }
            val __date : String?
            if (bundle.containsKey("date")) {
                __date = bundle.getString("date")
            } else {
                throw IllegalArgumentException("Required argument \"date\" is missing and does not have an android:defaultValue")
            }
            val __id : String?
            if (bundle.containsKey("id")) {
                __id = bundle.getString("id")
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            val __imageName : String?
            if (bundle.containsKey("imageName")) {
                __imageName = bundle.getString("imageName")
            } else {
                throw IllegalArgumentException("Required argument \"imageName\" is missing and does not have an android:defaultValue")
            }
            // The "0" default applies only when the key is absent; a "secEmoji" key mapped to null
            // stays null.
            val __secEmoji : String?
            if (bundle.containsKey("secEmoji")) {
                __secEmoji = bundle.getString("secEmoji")
            } else {
                __secEmoji = "0"
            }
            val __imageURI : String?
            if (bundle.containsKey("imageURI")) {
                __imageURI = bundle.getString("imageURI")
            } else {
                throw IllegalArgumentException("Required argument \"imageURI\" is missing and does not have an android:defaultValue")
            }
            // The values are passed by position, so this order must match the constructor's
            // parameter order.
            return WriteFragmentArgs(
                    __text,
                    __title,
                    __image,
                    __date,
                    __id,
                    __imageName,
                    __secEmoji,
                    __imageURI
            )
        }
    }
    /**
     * Null values are written too, so a round trip keeps a null secEmoji as null instead of
     * turning it into "0".
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("text", this.text)
        result.putString("title", this.title)
        result.putString("image", this.image)
        result.putString("date", this.date)
        result.putString("id", this.id)
        result.putString("imageName", this.imageName)
        result.putString("secEmoji", this.secEmoji)
        result.putString("imageURI", this.imageURI)
        return result
    }
}
