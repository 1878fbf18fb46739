/*
 * Shared base of the app's screens: it wires analytics, dialogs, navigation, background music, a
 * bottom banner slot and in-app billing for each activity that extends it. A purchase reported by
 * the billing library is stored as the is_item_purchased flag, which isItemPurchased, checkForAds
 * and the category adapter read back; then the single registered IItemPurchased listener is told.
 * The billing processor is made on first request and released in onDestroy, and the shared music
 * is paused on every pause. The companion reads the downloaded content's JSON files with Gson from
 * the content directory.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.parent.ParentSectionActivity
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.helper.AssetsHelper
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.QuizCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.network.ApiCaller
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import java.io.File

open class BaseActivity : FragmentActivity(), BillingProcessor.IBillingHandler {

    @JvmField
    var firebaseAnalytics: FirebaseAnalytics? = null
    private var billingProcessor: BillingProcessor? = null
    /**
     * Only one listener is held; a later setOnIItemPurchased replaces the earlier one.
     */
    private var itemPurchasedListener: IItemPurchased? = null
    /**
     * Non-null exactly while a banner slot has been added, which keeps checkForAds from stacking a
     * second one.
     */
    private var banner: View? = null

    fun firebaseAnalyticsInstance() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    fun getFirebaseAnalytics() = firebaseAnalytics

    fun hideSystemUI() {
        WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * Callers append relative names straight onto this, so it ends with a separator (the start
     * test expects filesDir plus "/").
     */
    fun fileDirectoryPath() = AssetsHelper(this).fileDirectoryPath()

    /**
     * An unset key reads as false, so this is false until onProductPurchased stores true.
     */
    fun isItemPurchased() = SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")

    fun showSimpleAlertDialog(title: String, message: String, listener: ((DialogInterface) -> Unit)?) {
        // Not cancelable, so back presses and outside taps leave it open; OK hands the dialog to
        // the listener, or just dismisses it when there is none.
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> if (listener != null) listener(dialog) else dialog.dismiss() }
            .show()
    }

    fun showYesNoAlertDialog(title: String, message: String, onYes: (DialogInterface) -> Unit) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.yes) { dialog, _ -> onYes(dialog) }
            .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * A new ApiCaller each time; its successful answers come back through onSuccess of the
     * activity passed in.
     */
    fun getApiCaller(activity: BaseActivity, loadingText: String) = ApiCaller(activity, loadingText)

    /** Gets the body of each successful call made through getApiCaller. */
    open fun onSuccess(body: String, endPoint: String?) {}

    fun openMainActivity(clearStack: Boolean) {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the task first, so back from MainActivity does not
        // return to earlier screens.
        if (clearStack) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    fun openParentSection() {
        MusicUtility(this).onSelection()
        // Pushes "Parent_Section" onto the shared screen trail; with null analytics nothing is
        // logged here.
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "Parent_Section", true, null)
        startActivity(Intent(this, ParentSectionActivity::class.java))
    }

    fun setBackgroundMusic(audio: String?) {
        // The audio name is relative to the content directory; null leaves whatever music is
        // playing.
        if (audio != null) MusicUtility(this).playMusic(fileDirectoryPath() + audio)
    }

    /** No ad network is built in: a plain banner slot shows at the bottom while the item is not purchased. */
    fun checkForAds() {
        if (isItemPurchased() || banner != null) return
        banner = TextView(this).apply {
            setText(R.string.advertisement)
            setBackgroundColor(Color.LTGRAY)
            gravity = Gravity.CENTER
        }
        // 50 dp in pixels, for example 50 × 2.0 density gives 100 px.
        val height = (50 * resources.displayMetrics.density).toInt()
        // The slot is layered over the existing content, pinned to the bottom edge.
        addContentView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM))
    }

    fun removeBanner() {
        (banner?.parent as? ViewGroup)?.removeView(banner)
        // Clearing the field lets a later checkForAds add the slot again; with no banner both
        // steps do nothing.
        banner = null
    }

    /**
     * Start and end are dimension resource ids, while top is already in pixels; the layout needs a
     * list_horizontal view whose params carry margins, or the cast throws.
     */
    fun setCategoryListMargin(startDimen: Int, top: Int, endDimen: Int) {
        val list = findViewById<View>(R.id.list_horizontal)
        val params = list.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = resources.getDimensionPixelSize(startDimen)
        params.topMargin = top
        params.marginEnd = resources.getDimensionPixelSize(endDimen)
        // Assigning the params back makes the view lay out again with the new margins.
        list.layoutParams = params
    }

    fun setOnIItemPurchased(listener: IItemPurchased) {
        itemPurchasedListener = listener
    }

    // No licence key is kept in the app: its place stays empty.
    fun getBillingProcessor(): BillingProcessor? {
        // The activity serves as both the context and the handler that receives billing events.
        if (billingProcessor == null) billingProcessor = BillingProcessor(this, null, this)
        return billingProcessor
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // Any product id sets the single purchased flag.
        SharedPrefManager.getInstance(this).setBooleanForKey("is_item_purchased", true)
        itemPurchasedListener?.OnItemSuccessfullyPurchased()
    }

    override fun onPurchaseHistoryRestored() {}

    override fun onBillingError(errorCode: Int, error: Throwable?) {}

    override fun onBillingInitialized() {}

    override fun onPause() {
        super.onPause()
        MusicUtility.pauseMusic()
    }

    override fun onDestroy() {
        // Released before super.onDestroy, while the activity is still valid.
        billingProcessor?.release()
        super.onDestroy()
    }

    companion object {
        /**
         * Null when manifest.json is absent, which MainActivity takes as the sign to download the
         * content.
         */
        fun rootManifest(context: Context) = readJson(context, "manifest.json", Manifest::class.java)

        fun userManifest(context: Context) = readJson(context, "userManifest.json", UserModel::class.java)

        fun quizCategories(path: String, context: Context): ArrayList<QuizCategory> =
            Gson().fromJson(File(path).readText(), object : TypeToken<ArrayList<QuizCategory>>() {}.type)

        private fun <T> readJson(context: Context, name: String, type: Class<T>): T? {
            val file = File(AssetsHelper(context).fileDirectoryPath() + name)
            return if (file.exists()) Gson().fromJson(file.readText(), type) else null
        }
    }
}
