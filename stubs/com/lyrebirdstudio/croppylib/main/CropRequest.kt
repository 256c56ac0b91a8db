// Stand-in for the Croppy library's crop request (see Croppy in stubs/).
package com.lyrebirdstudio.croppylib.main

import android.net.Uri

class CropRequest {
    class Auto(val sourceUri: Uri, val requestCode: Int)
}
