/*
 * Supplies the argument-free navigation action from the theme screen to the main screen; the
 * private constructor leaves only the companion factory.
 */
package com.daldedor.digitalgunluk.view.fragment

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldedor.digitalgunluk.R

class ThemeFragmentDirections private constructor() {
  companion object {
    @CheckResult
    public fun actionThemeFragmentToMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_themeFragment_to_mainFragment)
  }
}
