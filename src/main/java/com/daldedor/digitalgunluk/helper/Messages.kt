/*
 * Shows the given text as a toast from the given Context, either short or long. Each call creates
 * and shows a new toast.
 */
package com.daldedor.digitalgunluk.helper

import android.content.Context
import android.widget.Toast

class Messages {
    companion object {

        fun toastMessage(context: Context, text: String?) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }

        fun toastMessageLong(context: Context, text: String?) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }
}
