/*
 * Carries one nullable Bitmap into the image-viewing screen and converts it to and from a Bundle
 * under the key "image". fromBundle insists the key is present and returns whatever it maps to,
 * null included. toBundle writes the value as a Parcelable or a Serializable, depending on what
 * Bitmap implements. Both methods use the same key, so a bundle written by toBundle can be read
 * back by fromBundle.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class ViewImageFragmentArgs(
    val image: Bitmap?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ViewImageFragmentArgs {
            // Points the bundle at this class's loader so the parcelled Bitmap can be unpacked
            // when it is read.
            bundle.classLoader = ViewImageFragmentArgs::class.java.classLoader
            val __image : Bitmap?
            if (bundle.containsKey("image")) {
                // This checks the Bitmap class, not the stored value, so a key mapped to null
                // still passes and yields a null image.
                if (Parcelable::class.java.isAssignableFrom(Bitmap::class.java) ||
                        Serializable::class.java.isAssignableFrom(Bitmap::class.java)) {
                    __image = bundle.get("image") as Bitmap?
                } else {
                    throw UnsupportedOperationException(Bitmap::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // There is no fallback value, so an absent key fails here instead of producing a
                // null image.
                throw IllegalArgumentException("Required argument \"image\" is missing and does not have an android:defaultValue")
            }
            return ViewImageFragmentArgs(
                    __image
            )
        }
    }
    fun toBundle(): Bundle {
        val result = Bundle()
        // Bitmap implements Parcelable, so this branch is taken; a null image is stored as a null
        // Parcelable and the key is still written.
        if (Parcelable::class.java.isAssignableFrom(Bitmap::class.java)) {
            result.putParcelable("image", this.image as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Bitmap::class.java)) {
            result.putSerializable("image", this.image as Serializable?)
        } else {
            throw UnsupportedOperationException(Bitmap::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }
}
