/*
 * Holds ad unit ID strings as compile-time constants, split into a test set of seven and a release
 * set of three, with no logic.
 */
package com.daldedor.digitalgunluk.utils

object Util {

    //Unit Id Test
    const val EMOJI_PAGE_TEST="ca-app-pub-3940256099942544/5224354917"
    /**
     * Several test constants share one value: THEME, WRITE, OTHER and LOCK use one string, and
     * LANGUAGE and DISCOVER use another.
     */
    const val THEME_PAGE_TEST="ca-app-pub-3940256099942544/6300978111"
    const val LANGUAGE_TEST="ca-app-pub-3940256099942544/1033173712"
    const val DISCOVER_PAGE_TEST="ca-app-pub-3940256099942544/1033173712"
    const val WRITE_PAGE_TEST="ca-app-pub-3940256099942544/6300978111"
    const val OTHER_PAGE_TEST="ca-app-pub-3940256099942544/6300978111"
    const val LOCK_PAGE_TEST="ca-app-pub-3940256099942544/6300978111"


    //Unit Id Release
    const val EMOJI_PAGE="YOUR_EMOJI_PAGE_AD_UNIT_ID"
    const val LANGUAGE_PAGE="YOUR_LANGUAGE_PAGE_AD_UNIT_ID"
    const val THEME_PAGE="YOUR_THEME_PAGE_AD_UNIT_ID"
}
