/*
 * Opens a quiz module from MainActivity as a user would, then checks QuizCategoryActivity's list
 * of categories. While the item is unpaid, only the third category is locked, and tapping it shows
 * LevelLockDialog, whose unlock button closes it. An empty purchase result leaves the item unpaid.
 * onProductPurchased unlocks every category and hides the advertisement banner.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.activities.MainActivity
import com.prirara.funracecaractivitygames.activities.parent.ParentSectionActivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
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

@RunWith(RobolectricTestRunner::class)
class QuizCategoryTest {

    private val app = installContent()
    private lateinit var activity: QuizCategoryActivity
    /**
     * A getter, so each use looks the list up in the activity that open() last built.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.list_horizontal)

    /** Opens the first module from the home screen, as a user does. */
    @Before
    fun open() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The click on the first module starts QuizCategoryActivity. That started intent, with
        // whatever extras choose the module, builds the screen under test.
        home.findViewById<LinearLayout>(R.id.modulesLayout).getChildAt(0).performClick()
        activity = Robolectric.buildActivity(QuizCategoryActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Idling runs the work the activity posted while starting, before the tests read its
        // views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, and the !!
     * turns that into a failure.
     */
    private fun item(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun lockShown(position: Int) = item(position).findViewById<View>(R.id.lock).visibility == View.VISIBLE

    /**
     * Uses the tag the activity shows the dialog under; the result is null when the dialog is not
     * showing.
     */
    private fun levelLockDialog() = activity.supportFragmentManager.findFragmentByTag("Quiz Activity") as LevelLockDialog?

    private fun bannerShown(): Boolean {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, app.getString(R.string.advertisement), View.FIND_VIEWS_WITH_TEXT)
        return found.isNotEmpty()
    }

    @Test
    fun showsTheModuleWithItsCategoriesThreeToARow() {
        val title = activity.findViewById<TextView>(R.id.moduleTitleTV)
        assertEquals("Race Cars", title.text)
        assertEquals(Color.parseColor("#C62828"), title.currentTextColor)
        assertTrue(activity.findViewById<View>(R.id.layout_activity_module).background is BitmapDrawable)
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Speed", "Tracks", "Trophies"), (0..2).map { item(it).findViewById<TextView>(R.id.name).text })
        assertEquals(listOf(false, false, true), (0..2).map { lockShown(it) })
        assertTrue(bannerShown())

        val mute = activity.findViewById<View>(R.id.muteUnMuteIv)
        mute.performClick()
        assertTrue(SharedPrefManager.getInstance(app).getBooleanByKey("is_muted"))
        mute.performClick()
        assertFalse(SharedPrefManager.getInstance(app).getBooleanByKey("is_muted"))

        activity.findViewById<View>(R.id.parentSectionIv).performClick()
        assertEquals(ParentSectionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.backIv).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lockedCategoryAsksForThePurchaseWhichStaysUnpaid() {
        item(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // An unlocked category opens no lock dialog.
        assertNull(levelLockDialog())

        item(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        levelLockDialog()!!.requireView().findViewById<View>(R.id.btnUnlock).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(levelLockDialog())
        // A result with request code 32459, RESULT_OK and an empty intent leaves the item unpaid
        // and the lock shown.
        shadowOf(activity).callOnActivityResult(32459, Activity.RESULT_OK, Intent())
        assertFalse(activity.isItemPurchased())
        assertTrue(lockShown(2))
    }

    @Test
    fun purchaseUnlocksTheCategoriesAndRemovesTheBanner() {
        // Called directly with the product id; the effect shows after the main looper is idled.
        activity.onProductPurchased("unlock_all_categories", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isItemPurchased())
        assertFalse(bannerShown())
        assertFalse(lockShown(2))
        item(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(levelLockDialog())
    }
}
