/*
 * Small helpers around intents and the keyboard. Sharing goes through the system chooser as plain
 * text; email uses a mailto: intent so only mail apps answer, and startActivity throws when none
 * is installed. setUpTouchUI walks a view tree recursively and gives every non-EditText view a
 * touch listener that hides the keyboard; the listener returns false, so the touch still reaches
 * the view's own handling, but it replaces any touch listener the view already had.
 */
package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class AppUtility {

    fun shareUtility(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    companion object {
        fun composeEmail(activity: Activity, addresses: Array<String>, subject: String, body: String) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, addresses)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
            activity.startActivity(intent)
        }

        /** Hides the keyboard when a touch lands on any view of the tree but an edit field. */
        fun setUpTouchUI(view: View, activity: Activity) {
            if (view !is EditText) {
                view.setOnTouchListener { _, _ ->
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                    false
                }
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) setUpTouchUI(view.getChildAt(i), activity)
            }
        }
    }
}
