/*
 * Builds the navigation actions from the main screen to the write, theme and profile screens. Only
 * the write action carries data: eight nullable strings that are copied one-to-one into a Bundle
 * under their property names. The theme and profile actions hold nothing but their action ids.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldedor.digitalgunluk.R

class MainFragmentDirections private constructor() {
  private data class ActionMainFragmentToWriteFragment(
    public val text: String?,
    public val title: String?,
    public val image: String?,
    public val date: String?,
    public val id: String?,
    public val imageName: String?,
    public val secEmoji: String? = "0",
    public val imageURI: String?
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_mainFragment_to_writeFragment

    public override fun getArguments(): Bundle {
        // Bundle.putString accepts null, so a missing text or id is stored as a null entry under
        // its key rather than being left out.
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

  public companion object {
    /**
     * Because imageURI comes after the defaulted secEmoji and has no default itself, a caller who
     * wants the "0" default must pass imageURI by name, for example (..., imageName, imageURI =
     * uri).
     */
    public fun actionMainFragmentToWriteFragment(
      text: String?,
      title: String?,
      image: String?,
      date: String?,
      id: String?,
      imageName: String?,
      secEmoji: String? = "0",
      imageURI: String?
    ): NavDirections = ActionMainFragmentToWriteFragment(text, title, image, date, id, imageName,
        secEmoji, imageURI)

    /**
     * ActionOnlyNavDirections returns an empty Bundle from getArguments, so the theme screen gets
     * no values from this action.
     */
    public fun actionMainFragmentToThemeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_themeFragment)

    public fun actionMainFragmentToProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_profileFragment)
  }
}
