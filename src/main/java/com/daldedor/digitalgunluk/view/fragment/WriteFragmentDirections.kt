/*
 * Supplies the two navigation actions that leave the write screen. The action to the main screen
 * carries no arguments. The action to the image viewer carries a nullable Bitmap under "image".
 * Its bundle logic follows ViewImageFragmentArgs.toBundle, so ViewImageFragmentArgs.fromBundle can
 * read the bundle back.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldedor.digitalgunluk.R
import java.io.Serializable

class WriteFragmentDirections private constructor() {
    private data class ActionWriteFragmentToViewImageFragment(
        val image: Bitmap?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_writeFragment_to_viewImageFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The branch depends on the Bitmap class, not the value, so a null image still puts
            // the "image" key that ViewImageFragmentArgs.fromBundle requires.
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

    companion object {
        /**
         * The action only needs an id, so ActionOnlyNavDirections is used and it supplies an empty
         * argument bundle.
         */
        fun actionWriteFragmentToMainFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_writeFragment_to_mainFragment)

        fun actionWriteFragmentToViewImageFragment(image: Bitmap?): NavDirections =
                ActionWriteFragmentToViewImageFragment(image)
    }
}
