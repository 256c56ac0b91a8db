package com.daldedor.digitalgunluk.helper

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

/**
 * Asks the fragment's user for one permission. Each helper has its own request code, so several
 * can share one fragment's onRequestPermissionsResult.
 */
class PermissionHelper(private val fragment: Fragment, private val permission: String) {

    private val requestCode = ++count

    fun request() {
        fragment.requestPermissions(arrayOf(permission), requestCode)
    }

    fun onRequestPermissionResult(requestCode: Int, grantResults: IntArray, block: Result.(Result) -> Unit) {
        if (requestCode == this.requestCode) {
            val result = Result(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            result.block(result)
        }
    }

    class Result(private val granted: Boolean) {
        fun onGranted(block: () -> Unit) {
            if (granted) block()
        }

        fun onDenied(block: () -> Unit) {
            if (!granted) block()
        }
    }

    companion object {
        private var count = 0
    }
}
