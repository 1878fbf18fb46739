/*
 * Runs the login screen: onCreate loads the layout, starts analytics, fixes the orientation and
 * wires the views in init. Tapping the login button runs isValid, which copies the trimmed email
 * and the password into mEmail and mPass, and then loginRequest, which passes the call to the base
 * class's API caller. The reply comes back through onSuccess, which sends the login endpoint's
 * body to setLogin. setLogin parses it into a LoginModel and either shows an error dialog or saves
 * the logged-in and purchased flags before opening the main activity; the sign-up link opens a web
 * view instead.
 */
package com.prirara.funracecaractivitygames.activities.parent

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.App
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.WebViewActivity
import com.prirara.funracecaractivitygames.helper.ErrorTextWatcher
import com.prirara.funracecaractivitygames.helper.Validator
import com.prirara.funracecaractivitygames.models.LoginModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.network.ApiClient
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setImageFromFile

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Written by isValid and read by loginRequest, so validation must run before each request.
    var mEmail: String = ""
    var mPass: String = ""
    // Filled in setOrientation from BaseActivity.rootManifest; it stays null until then.
    var mRootManifest: Manifest? = null
    // The back icon in init also ends up here, after it plays the selection sound and removes the
    // last tracked screen.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * @description: This method is to set Signup HyperLink
     * */
    private fun createHyperLinkForSignUp() {
        // The link covers characters 23 to 29 of this string resource, so it only lands on the
        // intended words while the text keeps that layout.
        val ss = SpannableString(getString(R.string.signup_text))

        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                openSignUpScreen()
            }

            // The default underline is turned off because a separate UnderlineSpan over the same
            // range draws it; the link text is bold and orange.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.isFakeBoldText = true
                ds.color =
                    ContextCompat.getColor(this@LoginActivity, R.color.colorOrange)
            }
        }

        // The range 23 to 30 covers seven characters, since the end index is exclusive;
        // EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from joining the span.
        ss.setSpan(clickableSpan, 23, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(UnderlineSpan(), 23, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvSignUp.setText(ss, TextView.BufferType.SPANNABLE)
        // Without LinkMovementMethod the ClickableSpan gets no taps; the transparent highlight
        // removes the colored box shown while the link is pressed.
        tvSignUp.movementMethod = LinkMovementMethod.getInstance()
        tvSignUp.highlightColor = Color.TRANSPARENT
    }

    /**
    * @description: This method is to set clicks and instances
    * */
    private fun init() {
        val layout = findViewById<LinearLayout>(R.id.layout_login_activity)
        AppUtility.setUpTouchUI(layout, this);

        // Each field's watcher is bound to the same error TextView that isValid passes to
        // Validator.showError for that field.
        etEmail.addTextChangedListener(ErrorTextWatcher(this, tvEmailErrorView))
        etPassword.addTextChangedListener(ErrorTextWatcher(this, tvPasswordErrorView))
        etEmail.setOnClickListener {
            (application as App).onUserInteracted()
        }
        etPassword.setOnClickListener {
            (application as App).onUserInteracted()
        }
        // The focus flag is ignored, so both gaining and losing focus count as user interaction.
        etEmail.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            (application as App).onUserInteracted()
        }
        etPassword.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            (application as App).onUserInteracted()
        }
        // The back image is read from the file directory path joined to a fixed relative asset
        // path.
        backIv.setImageFromFile(
            fileDirectoryPath() + "Assets/back_btn.png"
        )
        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            FirebaseAnalyticsTracking.removeLastItem()
            onBackPressed()
        }

        // The request is sent only when every check in isValid passes.
        btnLogin.setOnClickListener {
            if (isValid()) {
                loginRequest()
            }
        }

        createHyperLinkForSignUp()
    }

    /**
    * @description: This method is to validate form fields
    * */
    private fun isValid(): Boolean {
        // Both values are stored in fields because loginRequest reads mEmail and mPass, so isValid
        // must run first. Only the email is trimmed: the password is sent as typed.
        mEmail = etEmail.text.toString().trim()
        mPass = etPassword.text.toString()

        // The checks run in order and the first failure wins: with an empty email and an empty
        // password, only the email-required error is shown.
        return if (!mEmail.isNotEmpty()) {
            Validator.showError(
                etEmail,
                getString(R.string.error_email_required),
                tvEmailErrorView
            )
            false
        } else if (!Validator.isEmailValid(mEmail)) {
            Validator.showError(
                etEmail,
                getString(R.string.error_email_invalid),
                tvEmailErrorView
            )
            false
        } else if (!mPass.isNotEmpty()) {
            Validator.showError(
                etPassword,
                getString(R.string.error_pass_required),
                tvPasswordErrorView
            )
            false
        } else
            true
    }

    /**
    * @description: This method is to make API call for login
    * */
    private fun loginRequest() {
        // The email and password go with two fixed strings that are the same on every request.
        val call = ApiClient.getApiClient()
            .loginUser(mEmail, mPass, "android", "com.example.generalknowledgequiz")

        // The endpoint name given here must match the one onSuccess compares against, or the reply
        // is never handled.
        getApiCaller(this, "Logging in...")
            .callService(call, "Account/AppUserLogin")
    }

    /**
    * @description: This method is to open Signup screen
    * */
    private fun openSignUpScreen() {
        MusicUtility(this).onSelection()

        WebViewActivity.navigateToMe(this, "https://portal.company.example/AppUser")
    }

    /**
     * @description: This method is to set login response
     * */
    override fun onSuccess(body: String, endPoint: String?) {
        // Replies from any other endpoint are ignored on this screen.
        if (endPoint == "Account/AppUserLogin")
            setLogin(body)
    }

    /**
    * @description: This method is to set login response
    * */
    private fun setLogin(result: String) {
        // Gson can return null here, and then the screen stays as it is.
        val model = Gson().fromJson(result, LoginModel::class.java)

        if (model != null) {
            // Decision order: isSuccess true and unverified shows the not-verified dialog;
            // verified but unpaid shows the not-paid dialog; paid with applicationUserId above 0
            // logs in. For example, isSuccess, isVerified and isPaid all true with
            // applicationUserId 0 shows nothing.
            if (model.isSuccess != null && model.isSuccess!!) {
                if (!model.isVerified!!)
                    showSimpleAlertDialog(
                        getString(R.string.error),
                        getString(R.string.email_not_verified),
                        null
                    )
                else {
                    if (!model.isPaid!!)
                        showSimpleAlertDialog(
                            getString(R.string.error),
                            getString(R.string.account_not_paid),
                            null
                        )
                    else {
                        if (model.isPaid!! && model.applicationUserId!! > 0) {
                            // Both flags are saved before the dialog appears, so they are stored
                            // whether or not its button is tapped.
                            SharedPrefManager.getInstance(this)
                                .setBooleanForKey("is_logged_in", true)
                            SharedPrefManager.getInstance(this).setBooleanForKey(
                                "is_item_purchased",
                                true
                            )

                            showSimpleAlertDialog(
                                getString(R.string.success),
                                getString(R.string.login_successful),
                            ) { dialog ->
                                dialog.cancel()
                                // The dialog's button closes the dialog and then opens the main
                                // activity with true.
                                openMainActivity(true)
                            }
                        }
                    }
                }
            } else {
                // A failure with a null or empty error message gives the user no feedback.
                if (model.error != null && model.error!!.isNotEmpty()) {
                    showSimpleAlertDialog(getString(R.string.error), model.error!!, null)
                }
            }
        }
    }

    /**
    * @description: This method is to force orientation on this screen
    * */
    private fun setOrientation() {
        // When the current orientation matches the manifest's choice, the layout stays visible and
        // that orientation is locked. Otherwise the layout is hidden while the rotation is
        // requested, so the wrong layout is never shown.
        mRootManifest = BaseActivity.rootManifest(this)

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mRootManifest?.appOrientation != null && mRootManifest!!.appOrientation!!.equals("Landscape")) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                val layout = findViewById<LinearLayout>(R.id.layout_login_activity)
                layout.visibility = View.VISIBLE

            } else {
                // The device is in landscape but the manifest does not ask for it, so the screen
                // is hidden and portrait is requested.
                val layout = findViewById<LinearLayout>(R.id.layout_login_activity)
                layout.visibility = View.INVISIBLE

                if (mRootManifest?.appOrientation != null && mRootManifest!!.appOrientation!!.equals("Landscape")) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        } else {
            // The device is in portrait; the layout is shown again only when portrait is also the
            // manifest's choice.
            val layout = findViewById<LinearLayout>(R.id.layout_login_activity)
            layout.visibility = View.INVISIBLE

            if (mRootManifest?.appOrientation != null && mRootManifest!!.appOrientation!!.equals("Landscape")) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                layout.visibility = View.VISIBLE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Shows again the layout that setOrientation hid while a rotation was pending.
        val layout = findViewById<LinearLayout>(R.id.layout_login_activity)
        layout.visibility = View.VISIBLE

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The analytics instance must exist before screenTracking reads firebaseAnalytics.
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false,firebaseAnalytics)
        // Both calls look up views, so they must run after setContentView; the orientation is set
        // before the listeners are wired.
        setOrientation()
        init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the system bars are hidden again after the user returns to this
        // screen.
        hideSystemUI()
    }
}
