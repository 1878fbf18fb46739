/*
 * A modal, non-cancelable progress dialog stays up until the call ends either way, and the user
 * cannot close it. A successful answer with a body reaches activity.onSuccess together with the
 * endPoint tag; anything else shows the generic error alert.
 */
package com.prirara.funracecaractivitygames.network

import android.app.ProgressDialog
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Runs a call behind a progress dialog and hands the answer's body to the activity's onSuccess. */
@Suppress("DEPRECATION")
class ApiCaller(private val activity: BaseActivity, private val loadingText: String) {

    fun callService(call: Call<ResponseBody>, endPoint: String) {
        val progressDialog = ProgressDialog.show(activity, null, loadingText, true, false)
        call.enqueue(object : Callback<ResponseBody> {
            // With calls from ApiClient these callbacks run on the main thread, which dismissing
            // the dialog and onSuccess require.
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                progressDialog.dismiss()
                val body = response.body()
                if (response.isSuccessful && body != null)
                    // string() reads the whole body once; it cannot be read again afterwards.
                    activity.onSuccess(body.string(), endPoint)
                else
                    showError("HTTP " + response.code())
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressDialog.dismiss()
                showError(t.message)
            }
        })
    }

    private fun showError(detail: String?) {
        val message = activity.getString(R.string.some_unknown_error)
        // A detail is added on its own line, e.g. the generic text followed by "(HTTP 500)"; a
        // failure with no message shows the generic text alone.
        activity.showSimpleAlertDialog(activity.getString(R.string.error), if (detail == null) message else "$message\n($detail)", null)
    }
}
