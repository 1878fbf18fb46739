/*
 * Works with Validator.showError, which reveals the error view; the first text change after that
 * hides it again.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/** Clears the field's error as soon as the user types. */
class ErrorTextWatcher(context: Context, private val errorView: TextView) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Runs on every change, deletions and setText calls included, not only typing.
        errorView.visibility = View.GONE
    }

    override fun afterTextChanged(s: Editable?) {}
}
