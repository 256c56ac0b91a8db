/*
 * Applies the shared Theme.t setting and then inflates the lock screen layout, so the theme is set
 * before the views are built.
 */
package com.daldedor.digitalgunluk.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.helper.Theme

class LockActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Theme.theme(Theme.t,this)
        setContentView(R.layout.activity_lock)
    }
}
