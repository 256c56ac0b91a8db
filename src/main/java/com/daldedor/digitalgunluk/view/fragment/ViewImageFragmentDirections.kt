/*
 * Builds the navigation action from the image viewer to the write screen. It carries eight
 * nullable strings, each under a key that matches its property name. Callers get the action only
 * through the companion factory, because the action class is private. The navigation component
 * then reads the action id and the argument Bundle from it.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.daldedor.digitalgunluk.R

class ViewImageFragmentDirections private constructor() {
    /**
     * As a data class, two actions are equal only when all eight values match.
     */
    private data class ActionViewImageFragmentToWriteFragment(
        val text: String?,
        val title: String?,
        val image: String?,
        val date: String?,
        val id: String?,
        val imageName: String?,
        val secEmoji: String? = "0",
        val imageURI: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_viewImageFragment_to_writeFragment

        /**
         * Every key is written even when its value is null, so WriteFragmentArgs.fromBundle finds
         * each required key and does not throw.
         */
        override fun getArguments(): Bundle {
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

    companion object {
        /**
         * Because imageURI follows secEmoji and has no default, a caller that wants the "0"
         * default must pass imageURI by name.
         */
        fun actionViewImageFragmentToWriteFragment(
            text: String?,
            title: String?,
            image: String?,
            date: String?,
            id: String?,
            imageName: String?,
            secEmoji: String? = "0",
            imageURI: String?
        ): NavDirections = ActionViewImageFragmentToWriteFragment(text, title, image, date, id,
                imageName, secEmoji, imageURI)
    }
}
