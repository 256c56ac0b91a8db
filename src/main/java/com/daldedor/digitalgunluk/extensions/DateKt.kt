/*
 * Formats a Date as day/month/year and 24-hour hours:minutes in the default locale, using a new
 * SimpleDateFormat on each call.
 */
@file:JvmName("DateKt")

package com.daldedor.digitalgunluk.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.toShortDateString(): String{
    val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
    return sdf.format(this)
}
