/*
 * Lets the user choose one of four app languages from a dialog and applies the choice to the
 * activity's resources. The choice is persisted under My_Lang in the "Settings" preferences.
 * Picking an item sets the locale, recreates the activity so its strings reload, and shows the
 * interstitial ad when one is given. loadLanguage reapplies the stored code when an activity
 * starts.
 */
package com.daldedor.digitalgunluk.helper

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

import com.google.android.gms.ads.interstitial.InterstitialAd

import java.util.Locale

class Language {

    companion object {

        fun showLanguageDialog(activity: Activity, text : String, mInterstitialAd: InterstitialAd?) {

            // The array order matches the when branches: 0 en, 1 tr, 2 ko, 3 es.
            val listItems = arrayOf("English", "Türkçe", "한국어", "Español")

            val mBuilder = androidx.appcompat.app.AlertDialog.Builder(activity)
            mBuilder.setTitle(text)
            mBuilder.setItems(listItems) { dialog, which ->
                when (which) {
                    0 -> {
                        setLocale("en", activity)
                        activity.recreate()
                        mInterstitialAd?.show(activity)
                    }
                    1 -> {
                        setLocale("tr", activity)
                        activity.recreate()
                        mInterstitialAd?.show(activity)
                    }
                    2 -> {
                        setLocale("ko", activity)
                        activity.recreate()
                        mInterstitialAd?.show(activity)
                    }
                    3 -> {
                        setLocale("es", activity)
                        activity.recreate()
                        mInterstitialAd?.show(activity)
                    }
                }
                dialog.dismiss()
            }
            val mDialog = mBuilder.create()
            mDialog.show()
        }

        private fun setLocale(lang : String, activity: Activity) {
            val locale = Locale(lang)
            // This changes the default locale for the whole process, so it also affects other
            // default-locale formatting, such as toShortDateString.
            Locale.setDefault(locale)
            val config = Configuration()
            config.setLocale(locale)
            // The new Configuration carries only the locale and updates the base context's
            // resources in place.
            activity.baseContext.resources.updateConfiguration(
                config,
                activity.baseContext.resources.displayMetrics
            )
            val editor = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
            editor.putString("My_Lang", lang)
            // apply writes the preference asynchronously and does not report failure.
            editor.apply()
        }

        fun loadLanguage(activity: Activity) {
            val prefs = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val language = prefs.getString("My_Lang", "")
            // Reapplies the stored choice, if any; setLocale also writes it back. With none the
            // device language stays.
            if (!language.isNullOrEmpty()) setLocale(language, activity)
        }
    }
}
