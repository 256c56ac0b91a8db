/*
 * Reports whether the active network is connected. If there is no active network, the result is
 * false.
 */
package com.daldedor.digitalgunluk.helper

import android.content.Context
import android.net.ConnectivityManager

class Internet {
    companion object {

        fun isOnline(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }
    }
}
