/*
 * Drives LoginActivity's form under Robolectric. Field checks run on each click and show one error
 * view at a time. A valid form shows a ProgressDialog, asks StubServer, and then shows the answer
 * in a dialog that replaces the progress. The paid path is reached by calling onSuccess directly.
 */
package com.prirara.funracecaractivitygames

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.prirara.funracecaractivitygames.activities.MainActivity
import com.prirara.funracecaractivitygames.activities.parent.LoginActivity
import com.prirara.funracecaractivitygames.stubs.StubServer
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * installContent runs while the test instance is built, before the activity, so the activity
     * finds its content in filesDir. JUnit builds a new instance, and so a new activity, for each
     * test.
     */
    private val app = installContent()
    private val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun submit(email: String, password: String) {
        activity.etEmail.setText(email)
        activity.etPassword.setText(password)
        activity.btnLogin.performClick()
    }

    private fun assertError(errorView: TextView, message: Int) {
        assertEquals(View.VISIBLE, errorView.visibility)
        assertEquals(app.getString(message), errorView.text)
    }

    /** Submits the form, checks the progress dialog, and gives the message of the dialog that answers. */
    private fun answerTo(email: String, password: String): String {
        submit(email, password)
        // While the request runs, the newest dialog is the ProgressDialog. waitFor idles the main
        // looper until another dialog, the answer, has become the newest.
        val progress = ShadowAlertDialog.getLatestAlertDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() !is ProgressDialog }
        assertFalse(progress.isShowing)
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    @Test
    fun formChecksShowOneErrorAtATimeAndClearOnTyping() {
        // Each submit shows the first check that fails: first email presence, then email form,
        // then password presence. No request starts, so no dialog is ever made.
        submit("", "secret")
        assertError(activity.tvEmailErrorView, R.string.error_email_required)
        submit("parent@", "secret")
        assertError(activity.tvEmailErrorView, R.string.error_email_invalid)
        submit("parent@example.com", "")
        assertError(activity.tvPasswordErrorView, R.string.error_pass_required)
        activity.etPassword.setText("s")
        assertEquals(View.GONE, activity.tvPasswordErrorView.visibility)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun loginRequestShowsTheServersAnswer() {
        // pointAppAtMe sets the system properties that hold the app's server addresses. StubServer
        // never answers paid, so a good sign-in gives account_not_paid and the purchase flag stays
        // false.
        StubServer().pointAppAtMe().use {
            assertEquals(app.getString(R.string.account_not_paid), answerTo("parent@example.com", "parent123"))
            assertEquals(app.getString(R.string.email_not_verified), answerTo("new.parent@example.com", "parent123"))
            assertEquals("Invalid email or password.", answerTo("parent@example.com", "wrong"))
        }
        assertFalse(SharedPrefManager.getInstance(app).getBooleanByKey("is_item_purchased"))
    }

    @Test
    fun unreachableServerShowsAnError() {
        // The server is stopped before any request, so nothing answers at its address and the
        // dialog text begins with some_unknown_error.
        StubServer().pointAppAtMe().close()
        assertTrue(answerTo("parent@example.com", "parent123").startsWith(app.getString(R.string.some_unknown_error)))
    }

    @Test
    fun paidAnswerStoresTheFlagsAndOpensTheMainScreen() {
        // Called directly with a paid, verified answer that StubServer can't give; the login path
        // is the second argument.
        activity.onSuccess("""{"isSuccess":true,"isVerified":true,"isPaid":true,"applicationUserId":7}""", "Account/AppUserLogin")
        val prefs = SharedPrefManager.getInstance(app)
        assertTrue(prefs.getBooleanByKey("is_logged_in") && prefs.getBooleanByKey("is_item_purchased"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.login_successful), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The main screen opens only after the dialog's positive button is clicked and the main
        // looper is idled.
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun failedAnswerWithoutErrorTextShowsNothing() {
        activity.onSuccess("""{"isSuccess":false}""", "Account/AppUserLogin")
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun signUpLinkOpensTheSignUpPageAndBackLeaves() {
        val text = activity.tvSignUp.text as Spanned
        // single() fails unless the sign-up text holds exactly one clickable span, and that span
        // must cover the words Sign Up.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("Sign Up", text.substring(text.getSpanStart(link), text.getSpanEnd(link)))
        link.onClick(activity.tvSignUp)
        assertEquals("https://portal.company.example/AppUser", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        activity.backIv.performClick()
        assertTrue(activity.isFinishing)
    }
}
