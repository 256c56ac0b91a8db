// Stand-in for the Croppy image-crop library (not served here): start opens CropActivity, which
// gives the picture back cropped to its whole frame, as a new file in the cache, to the calling
// activity under the request's code.
package com.lyrebirdstudio.croppylib

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lyrebirdstudio.croppylib.main.CropRequest
import java.io.File

object Croppy {
    fun start(activity: Activity, cropRequest: CropRequest.Auto) {
        activity.startActivityForResult(
            Intent(activity, CropActivity::class.java).setData(cropRequest.sourceUri),
            cropRequest.requestCode
        )
    }
}

class CropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cropped = File.createTempFile("cropped", ".png", cacheDir)
        contentResolver.openInputStream(intent.data!!)!!.use { input ->
            cropped.outputStream().use { input.copyTo(it) }
        }
        setResult(RESULT_OK, Intent().setData(Uri.fromFile(cropped)))
        finish()
    }
}
