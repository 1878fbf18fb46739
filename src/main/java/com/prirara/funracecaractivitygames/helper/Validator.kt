/*
 * Form checks: showError reveals a message and focuses the field, and isEmailValid needs the whole
 * string to match the platform email pattern.
 */
package com.prirara.funracecaractivitygames.helper

import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView

object Validator {

    fun showError(editText: EditText, message: String, errorView: TextView) {
        errorView.text = message
        errorView.visibility = View.VISIBLE
        editText.requestFocus()
    }

    fun isEmailValid(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
