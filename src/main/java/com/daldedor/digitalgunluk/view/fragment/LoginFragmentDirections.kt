/*
 * Builds the navigation actions that lead away from the login screen. The private constructor
 * leaves the companion factories as the only entry point. The register action carries only its
 * action id. The PIN action wraps four values in a private data class that writes them into a
 * Bundle when navigation asks for its arguments.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daldedor.digitalgunluk.R

class LoginFragmentDirections private constructor() {
  private data class ActionLoginFragmentToPinFragment(
    public val password: Int,
    public val giris: Int,
    public val soru: String,
    public val cevap: String
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_loginFragment_to_pinFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // Each value goes under its property name, so the receiving screen must read it back with
        // the same key, for example getInt("giris").
        result.putInt("password", this.password)
        result.putInt("giris", this.giris)
        result.putString("soru", this.soru)
        result.putString("cevap", this.cevap)
        return result
      }
  }

  public companion object {
    public fun actionLoginFragmentToRegisterFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_registerFragment)

    public fun actionLoginFragmentToPinFragment(
      password: Int,
      giris: Int,
      soru: String,
      cevap: String
    ): NavDirections = ActionLoginFragmentToPinFragment(password, giris, soru, cevap)
  }
}
