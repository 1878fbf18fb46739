/*
 * Shows a parent-only screen whose action buttons (login, rate, share, feedback, view all apps,
 * visit website) each play a selection sound, open a ParentalLockDialog, and run the real action
 * only from its onSuccess callback. onCreate sets the layout, records the screen in analytics and
 * requests an orientation from the root manifest. onResume hides the system UI and reruns init, so
 * labels, fonts and button states are rebuilt each time the screen returns. The SharedPrefManager
 * flags "is_paid_app" and "is_in_app_reviewed" decide what init shows, and the in-app review flow
 * writes the second flag.
 */
package com.prirara.funracecaractivitygames.activities.parent

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.WebViewActivity
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.customViews.ParentalLockDialog
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.Styles
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setImageFromFile

class ParentSectionActivity : BaseActivity() {

    /**
     * Filled by setOrientation from rootManifest() and null until then; only its appOrientation is
     * read here.
     */
    var mRootManifest: Manifest? = null
    /**
     * Tag used only by the debug log in failureActionForInAppReview.
     */
    val LOG_TAG = "InAppReviewTAG"

    /**
     * Holds the ReviewInfo from the last successful review-flow request, assigned just before the
     * flow is launched.
     */
    private var reviewInfo: ReviewInfo? = null

    /**
     * Reached only through feedback, after the parental lock passes, and passes the recipient,
     * subject and filled body to AppUtility.composeEmail.
     */
    private fun email() {
        val appName = getString(R.string.app_name)
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val versionName = packageInfo.versionName
        // PackageInfoCompat returns the long version code on newer API levels and the plain
        // versionCode on older ones, so this works on every level.
        val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toString()
        val app = "$appName ($packageName)"

        // Get device manufacturer name, model number, and Android version
        val manufacturer: String =
            Character.toUpperCase(Build.MANUFACTURER[0]).toString() + Build.MANUFACTURER.substring(1)
        // Only the first character is upper-cased, so "xyz" becomes "Xyz" and the rest stays as
        // reported.
        val model: String = Build.MODEL
        val osVersion: String = Build.VERSION.RELEASE
        val apiLevel: Int = Build.VERSION.SDK_INT
        // For example "Xyz – M1 (Android 13, API Level 33)".
        val device = "$manufacturer – $model (Android $osVersion, API Level $apiLevel)"
        val receiverEmailAd = arrayOf(getString(R.string.support_email))
        val subject = "Issue/Feedback – $app"
        // The template takes three arguments: the app label, the version such as "1.2 (12)", and
        // the device line.
        val body = getString(R.string.feedback_email_template, app, "$versionName ($versionCode)", device)

        //Opening Email reader/client
        AppUtility.composeEmail(this, receiverEmailAd, subject, body)
    }

    /**
     * The only call in this class uses the default openStore, so a failed review request always
     * falls back to the store page.
     */
    private fun failureActionForInAppReview(logMsg: String, openStore: Boolean = true) {
        Log.d(LOG_TAG, logMsg)
        if (openStore)
            openAppInStore()
    }

    private fun feedback() {
        // The sound plays before the lock is shown, so it plays even when the lock is never
        // passed.
        MusicUtility(this).onSelection()
        val parentalLockDialog = ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                val title = getString(R.string.issues_and_feedback_title)
                val msg = getString(R.string.issues_and_feedback_message)
                // The lambda cancels the alert before composing the email.
                showYesNoAlertDialog(
                    title,
                    msg
                ) { dialogInterface ->
                    dialogInterface.cancel()
                    email()
                }
            }
        })
        parentalLockDialog.show()
    }

    /**
     * Runs on every onResume, and setOnClickListener replaces any earlier listener, so repeated
     * calls don't stack handlers.
     */
    private fun init() {
        val backIv: ImageView = findViewById<ImageView>(R.id.backIv)
        // The back icon is loaded from a file under fileDirectoryPath(), not from resources.
        backIv.setImageFromFile("${fileDirectoryPath()}Assets/back_btn.png")
        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            onBackPressed()
        }

        val typeface = Styles().fontStyle("Raleway-Bold.ttf", this@ParentSectionActivity)
        // fontStyle may return null, and then all these views keep their default font; the share
        // button is never given this typeface.
        typeface?.let {
            findViewById<TextView>(R.id.tvHeaderTitle)?.apply {
                this.typeface = it
            }
            findViewById<Button>(R.id.btnLogin)?.apply {
                this.typeface = it
            }
            findViewById<Button>(R.id.btnRateUs)?.apply {
                this.typeface = it
            }
            findViewById<Button>(R.id.btnFeedback)?.apply {
                this.typeface = it
            }
            findViewById<Button>(R.id.btnViewAll)?.apply {
                this.typeface = it
            }
        }
        val isPaidApp = SharedPrefManager.getInstance(this@ParentSectionActivity)
            .getBooleanByKey("is_paid_app")

        // A paid or purchased app hides "view all" and reuses btnLogin: it opens the website when
        // Constants.isSamsungStoreApp is true, and the app listing otherwise. Without either,
        // btnLogin stays a login button and "view all" stays visible.
        if (isPaidApp || isItemPurchased()) {
            findViewById<Button>(R.id.btnViewAll)?.apply {
                this.visibility = View.GONE
            }
            findViewById<Button>(R.id.btnLogin)?.apply {
                if (Constants.isSamsungStoreApp(this@ParentSectionActivity)) {
                    this.text = getString(R.string.visit_website)
                    this.setOnClickListener {
                        visitWebsite()
                    }
                } else {
                    this.text = getString(R.string.view_all_apps)
                    this.setOnClickListener {
                        viewAll()
                    }
                }
            }
        } else {
            findViewById<Button>(R.id.btnLogin)?.apply {
                this.text = getString(R.string.login)
                this.setOnClickListener {
                    login()
                }
            }
        }
        val isInAppReviewed = SharedPrefManager.getInstance(this@ParentSectionActivity)
            .getBooleanByKey("is_in_app_reviewed")
        findViewById<Button>(R.id.btnRateUs)?.apply {

            // Once the flag is true, the button is disabled, drawn at half opacity and shows the
            // "rated" text. A disabled button delivers no clicks, so the listener below never
            // runs.
            this.isEnabled = !isInAppReviewed
            this.alpha = if (this.isEnabled) 1.0f else 0.5f
            this.text = getString(if (isInAppReviewed) R.string.rated else R.string.rate_us)
            this.setOnClickListener {
                rateUs()
            }
        }
        findViewById<Button>(R.id.btnShare)?.apply {
            this.setOnClickListener { share() }
        }
        findViewById<Button>(R.id.btnFeedback)?.apply {
            this.setOnClickListener { feedback() }
        }
        findViewById<Button>(R.id.btnViewAll)?.apply {
            this.setOnClickListener { viewAll() }
        }
    }

    /**
     * LoginActivity is started on top, and this activity stays on the back stack.
     */
    private fun login() {
        MusicUtility(this).onSelection()
        val parentalLockDialog = ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                val intent = Intent(this@ParentSectionActivity, LoginActivity::class.java)
                startActivity(intent)
            }
        })
        parentalLockDialog.show()
    }

    private fun openAppInStore() {
        // Falls back to the web store page when no store app can handle the link
        try {
            // The market URL is formatted with this package name. If no activity can handle it,
            // the catch retries with the web store URL.
            val uri: Uri = packageName.let {
                Uri.parse(
                    getString(R.string.google_play_market_url, it)
                )
            }
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (anfe: ActivityNotFoundException) {
            val uri: Uri = packageName.let {
                Uri.parse(
                    getString(R.string.google_play_store_url, it)
                )
            }
            val playStoreIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(playStoreIntent)
        }
    }

    /**
     * Below Lollipop the review API is skipped and the store page opens directly.
     */
    private fun rateUs() {
        MusicUtility(this).onSelection()
        val parentalLockDialog = ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    openAppInStore()
                else
                    showInAppReview()
            }
        })
        parentalLockDialog.show()
    }

    /**
     * The root manifest is reloaded on each call. Landscape is requested when appOrientation is
     * "Landscape" and portrait otherwise. The layout stays visible only when the current
     * orientation already matches the request. For example, a device held in portrait with
     * "Landscape" hides the layout and requests landscape, and onConfigurationChanged, when
     * delivered after the rotation, shows the layout again.
     */
    private fun setOrientation() {
        mRootManifest = rootManifest(this@ParentSectionActivity);
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation == "Landscape") {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                findViewById<LinearLayout>(R.id.layout_parent_section_activity)?.setVisibility(View.VISIBLE);
            } else {
                findViewById<LinearLayout>(R.id.layout_parent_section_activity)?.setVisibility(View.INVISIBLE);
                if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation == "Landscape") {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_parent_section_activity)?.setVisibility(View.INVISIBLE);
            if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation == "Landscape") {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                findViewById<LinearLayout>(R.id.layout_parent_section_activity)?.setVisibility(View.VISIBLE);
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    private fun share() {
        MusicUtility(this).onSelection()
        val parentalLockDialog = ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                // The shared text is the web store URL built from this package name.
                val msgBody = packageName.let {
                    getString(
                        R.string.google_play_store_url, it
                    )
                }
                AppUtility().shareUtility(this@ParentSectionActivity, msgBody)
            }
        })
        parentalLockDialog.show()
    }

    /**
     * On a successful request the review flow is launched. A failed request goes through
     * failureActionForInAppReview, while an unsuccessful task with no failure callback does
     * nothing here.
     */
    private fun showInAppReview() {
        val reviewManager = ReviewManagerFactory.create(this)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result
                reviewInfo?.let {
                    reviewManager.launchReviewFlow(this, it).addOnCompleteListener {
                        // The flag is set when the launch task completes, whatever its result, and
                        // the rate button only changes on the next init, that is the next
                        // onResume.
                        SharedPrefManager.getInstance(this).setBooleanForKey("is_in_app_reviewed", true)
                    }
                }
            }
        }
            .addOnFailureListener { failureException ->
                failureActionForInAppReview("In-app review request failed, reason: $failureException")
            }
    }

    /**
     * Opens the fixed app-listing page in WebViewActivity, with the "back" string as its heading.
     */
    private fun viewAll() {
        MusicUtility(this).onSelection()
        val parentalLockDialog = ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                val apps = "https://www.vendor-site.example/apps-bundles/apps-listing-android.html"
                val heading = getString(R.string.back)
                WebViewActivity.navigateToMe(
                    this@ParentSectionActivity,
                    apps,
                    heading
                )
            }
        })
        parentalLockDialog.show()
    }

    /**
     * Reached only from btnLogin on paid or purchased apps when isSamsungStoreApp is true, and
     * opens the site in an external handler through ACTION_VIEW.
     */
    private fun visitWebsite() {
        MusicUtility(this).onSelection()
        val parentalLockDialog = ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                val website = "https://www.vendor-site.example/"
                val uri = Uri.parse(website);
                val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
                startActivity(launchBrowser)
            }
        })
        parentalLockDialog.show()
    }

    override fun onBackPressed() {
        // Drops the last entry of the tracked screen hierarchy before leaving, by the back icon or
        // the system back button, so the analytics path matches the navigation.
        FirebaseAnalyticsTracking.removeLastItem()
        // finish() runs after the default back handling so the activity is closed either way.
        super.onBackPressed()
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Undoes any INVISIBLE set by setOrientation once a configuration change arrives.
        findViewById<LinearLayout>(R.id.layout_parent_section_activity)?.setVisibility(View.VISIBLE);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_section)
        // The analytics instance is created first because getFirebaseAnalytics() is passed
        // straight into screenTracking.
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking(
            "Screen_Hierarchy", "", false, firebaseAnalytics = getFirebaseAnalytics()
        )
        // Runs after setContentView so that findViewById can find the layout whose visibility it
        // changes.
        setOrientation();
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
        // Calling init here rather than in onCreate refreshes the paid, purchased and reviewed
        // state whenever the user returns, for example from LoginActivity.
        init()
    }
}
