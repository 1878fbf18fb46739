/*
 * Drives ParentSectionActivity under Robolectric. Each button first shows a parental lock dialog
 * whose hint spells a three-digit code in words. lockCode reads that hint and typeCode presses the
 * keypad. After that, the button's action starts an activity, which the tests read back. Stored
 * flags and the installer package change which buttons show and what they open, so those tests
 * store the value and then rebuild the activity.
 */
package com.prirara.funracecaractivitygames

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.prirara.funracecaractivitygames.activities.WebViewActivity
import com.prirara.funracecaractivitygames.activities.parent.LoginActivity
import com.prirara.funracecaractivitygames.activities.parent.ParentSectionActivity
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ParentSectionTest {

    private val app = installContent()
    private val storeUrl = "https://play.google.com/store/apps/details?id=" + app.packageName
    /**
     * open() rebuilds this before each test, and reopenWith rebuilds it again after storing a
     * flag, because the buttons follow the flags found when the screen is built.
     */
    private lateinit var activity: ParentSectionActivity

    @Before
    fun open() {
        activity = Robolectric.buildActivity(ParentSectionActivity::class.java).setup().get()
    }

    private fun reopenWith(key: String) {
        SharedPrefManager.getInstance(app).setBooleanForKey(key, true)
        open()
    }

    /** Taps the button, passes the parental lock with the code its hint spells, and gives the next started activity. */
    private fun unlock(button: Int): Intent? {
        // The right code closes the lock dialog. Idling the main looper then lets the guarded
        // action run before the next started activity is read.
        activity.findViewById<View>(button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        typeCode(dialog, lockCode(dialog))
        assertFalse(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun lockTakesOnlyTheCodeOfItsHint() {
        activity.findViewById<View>(R.id.btnShare).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val code = lockCode(dialog)
        // The test expects a code from 100 to 300, so three key presses fill it.
        assertTrue(code.toInt() in 100..300)
        val input = listOf(R.id.input1, R.id.input2, R.id.input3).map { dialog.findViewById<TextView>(it) }

        // Types a wrong code, 112 when the real one is 111 and 111 otherwise. Its third digit
        // still shows, a wrong_code toast appears and the dialog stays open.
        typeCode(dialog, if (code == "111") "112" else "111")
        assertEquals("1", input[2].text)
        assertEquals(app.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Three presses of remove leave all three boxes empty, and nothing has been started yet.
        repeat(3) { dialog.findViewById<View>(R.id.remove).performClick() }
        assertEquals(listOf("", "", ""), input.map { it.text.toString() })
        assertNull(shadowOf(activity).nextStartedActivity)

        typeCode(dialog, code)
        assertFalse(dialog.isShowing)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        activity.findViewById<View>(R.id.btnShare).performClick()
        // The close key dismisses a fresh lock dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun loginOpensTheLoginScreen() {
        assertEquals(app.getString(R.string.login), activity.findViewById<Button>(R.id.btnLogin).text)
        assertEquals(LoginActivity::class.java.name, unlock(R.id.btnLogin)!!.component!!.className)
    }

    @Test
    fun rateUsOpensTheStoreWhenTheReviewRequestFails() {
        // The in-app review request fails under this test runner, so rating falls back to the
        // store's market link.
        assertEquals("market://details?id=" + app.packageName, unlock(R.id.btnRateUs)!!.dataString)

        // Once is_in_app_reviewed is stored, the rate button is disabled and reads rated.
        reopenWith("is_in_app_reviewed")
        val rate = activity.findViewById<Button>(R.id.btnRateUs)
        assertFalse(rate.isEnabled)
        assertEquals(app.getString(R.string.rated), rate.text)
    }

    @Test
    fun shareSendsTheStoreLink() {
        val share = unlock(R.id.btnShare)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(storeUrl, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun feedbackAsksThenWritesToSupport() {
        unlock(R.id.btnFeedback)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(app.getString(R.string.support_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("1.8 (9)"))
    }

    @Test
    fun viewAllAppsForUnpaidPaidAndSamsungStoreUsers() {
        val listing = unlock(R.id.btnViewAll)!!
        assertEquals(WebViewActivity::class.java.name, listing.component!!.className)
        assertEquals("https://www.vendor-site.example/apps-bundles/apps-listing-android.html", listing.getStringExtra("url"))
        assertEquals(app.getString(R.string.back), listing.getStringExtra("heading"))

        // For a paid user, View all is hidden and the login button takes over its job, opening the
        // same listing.
        reopenWith("is_item_purchased")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnViewAll).visibility)
        assertEquals(app.getString(R.string.view_all_apps), activity.findViewById<Button>(R.id.btnLogin).text)
        assertEquals(listing.getStringExtra("url"), unlock(R.id.btnLogin)!!.getStringExtra("url"))

        // A different installer package switches the login button to visit_website, which opens
        // the site's home page as the intent's data.
        app.packageManager.setInstallerPackageName(app.packageName, "com.sec.android.app.samsungapps")
        open()
        assertEquals(app.getString(R.string.visit_website), activity.findViewById<Button>(R.id.btnLogin).text)
        assertEquals("https://www.vendor-site.example/", unlock(R.id.btnLogin)!!.dataString)
    }

    @Test
    fun followsTheRootManifestsOrientationAndGoesBack() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        activity.findViewById<View>(R.id.backIv).performClick()
        assertTrue(activity.isFinishing)
    }
}
