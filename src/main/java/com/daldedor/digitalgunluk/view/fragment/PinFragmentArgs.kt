/*
 * Carries the four navigation arguments of PinFragment and converts them to and from a Bundle
 * whose keys match the property names. toBundle writes all four values, and fromBundle reads them
 * back. Every argument is required: a missing key, or a null string, makes fromBundle throw
 * IllegalArgumentException.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.os.Bundle

import androidx.navigation.NavArgs

data class PinFragmentArgs(
    val password: Int,
    val giris: Int,
    val soru: String,
    val cevap: String
) : NavArgs {
    /**
     * Round trip: PinFragmentArgs(123, 2, "q", "a").toBundle() read by fromBundle gives an equal
     * data-class instance.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("password", this.password)
        result.putInt("giris", this.giris)
        result.putString("soru", this.soru)
        result.putString("cevap", this.cevap)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PinFragmentArgs {
            // Sets the class loader before any read so the bundle unparcels with this app's
            // loader.
            bundle.classLoader = PinFragmentArgs::class.java.classLoader
            val __password : Int
            // The key is checked first because getInt returns 0 for an absent key, which would
            // look the same as a stored PIN of 0.
            if (bundle.containsKey("password")) {
                __password = bundle.getInt("password")
            } else {
                throw IllegalArgumentException("Required argument \"password\" is missing and does not have an android:defaultValue")
            }
            val __giris : Int
            if (bundle.containsKey("giris")) {
                __giris = bundle.getInt("giris")
            } else {
                throw IllegalArgumentException("Required argument \"giris\" is missing and does not have an android:defaultValue")
            }
            val __soru : String?
            if (bundle.containsKey("soru")) {
                __soru = bundle.getString("soru")
                // A key can be present but mapped to null, which a non-null property cannot hold,
                // so it is rejected.
                if (__soru == null) {
                    throw IllegalArgumentException("Argument \"soru\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"soru\" is missing and does not have an android:defaultValue")
            }
            val __cevap : String?
            if (bundle.containsKey("cevap")) {
                __cevap = bundle.getString("cevap")
                if (__cevap == null) {
                    throw IllegalArgumentException("Argument \"cevap\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"cevap\" is missing and does not have an android:defaultValue")
            }
            // The earlier null checks let the String? locals pass as String here.
            return PinFragmentArgs(__password, __giris, __soru, __cevap)
        }
    }
}
