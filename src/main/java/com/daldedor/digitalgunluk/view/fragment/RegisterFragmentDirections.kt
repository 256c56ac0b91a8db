/*
 * Supplies the argument-free navigation action from the register screen to the login screen; the
 * private constructor leaves only the companion factory.
 */
package com.daldedor.digitalgunluk.view.fragment

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldedor.digitalgunluk.R

class RegisterFragmentDirections private constructor() {
  companion object {
    @CheckResult
    public fun actionRegisterFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerFragment_to_loginFragment)
  }
}
