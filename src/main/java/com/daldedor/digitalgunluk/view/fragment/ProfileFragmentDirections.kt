/*
 * Provides the argument-free navigation action from the profile screen to the main screen; the
 * private constructor prevents instances.
 */
package com.daldedor.digitalgunluk.view.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.daldedor.digitalgunluk.R

class ProfileFragmentDirections private constructor() {
    companion object {
        fun actionProfileFragmentToMainFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_profileFragment_to_mainFragment)
    }
}
