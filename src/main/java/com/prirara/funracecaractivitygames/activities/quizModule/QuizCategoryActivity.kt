/*
 * Shows a three-column grid of quiz categories for one module received by intent. The category
 * list is loaded from a path built from the intent's path prefix and the module's quiz file.
 * onCreate reads the intent and sets orientation and visibility. onResume and
 * onConfigurationChanged both call initialize, which reloads the manifests, music, ads, back
 * button, background, title and adapter each time. Tapping a locked category opens LevelLockDialog
 * unless the "is_item_purchased" preference is set, and a successful purchase refreshes the grid
 * and drops the banner.
 */
package com.prirara.funracecaractivitygames.activities.quizModule

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.QuizCategoryAdapter
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle
import java.io.File

class QuizCategoryActivity : BaseActivity(), IItemPurchased, IAdClickListener {

    /**
     * Filled only from the "module_module" intent extra; initialize dereferences it with !!, so
     * the extra must be present before the first onResume.
     */
    private var mCategory: ModuleQuizCategory? = null
    private var mPath: String? = null
    private var backImage: String ="";
    private var mRootManifest: Manifest?= null
    private var mUserManifest: UserModel?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy","",false,getFirebaseAnalytics())

        setDataFromIntent()
        setOrientedLayout()
        setOnIItemPurchased(this)
        findViewById<ImageView>(R.id.iv_scroll_down).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        setListMargin()
        findViewById<ImageView>(R.id.muteUnMuteIv).setForMuteImage(this)
        // Because initialize runs on every resume, the adapter and listeners are rebuilt whenever
        // the screen returns, picking up a changed purchase flag or user manifest.
        initialize()
    }

    private fun initialize() {
        mRootManifest = rootManifest(this)
        mUserManifest = userManifest(this)
        // The root manifest is reloaded here and must not be null, since its audio is read through
        // !!.
        setBackgroundMusic(mRootManifest!!.audio)
        checkForAds()
        findViewById<ImageView>(R.id.parentSectionIv).setOnClickListener {
            openParentSection()
        }
        backImage = "icon-back.png"
        findViewById<ImageView>(R.id.backIv).apply {
            setImageFromFile(
                fileDirectoryPath() + "Assets/" + backImage
            )
            setOnClickListener {
                MusicUtility(this@QuizCategoryActivity).onSelection()
                onBackPressed()
            }
        }
        findViewById<RelativeLayout>(R.id.layout_activity_module).setBackgroundFromFile(
            mCategory!!.bgImage
        )
        // The title style is read through !!, so categoryTitle and its style must both be set in
        // the module data.
        findViewById<TextView>(R.id.moduleTitleTV).setStyle(mCategory?.categoryTitle?.name ?: "",mCategory?.categoryTitle?.style!!)

        findViewById<ImageView>(R.id.muteUnMuteIv).setForMuteImage(this)

        // With mPath "a/" and categoryQuiz "quiz/list.json", the list loads from
        // "a/quiz/list.json" and rootPath becomes "a/quiz/", the parent folder of the quiz file
        // plus a trailing slash.
        mCategory?.quizCategories = quizCategories(mPath + mCategory?.categoryQuiz,this)
        mCategory?.rootPath = mPath + File(mCategory?.categoryQuiz!!).parent + "/"
        findViewById<RecyclerView>(R.id.list_horizontal).apply {

            // Locked categories show the unlock dialog until the purchase is made
            adapter = QuizCategoryAdapter(this@QuizCategoryActivity,this@QuizCategoryActivity, mCategory!!, mRootManifest!!, mUserManifest) {
                // The lambda only acts on categories with a lockedGroupId while the purchase flag
                // is false; taps on any other category do nothing here.
                if (it.lockedGroupId != null && !SharedPrefManager.getInstance(this@QuizCategoryActivity).getBooleanByKey("is_item_purchased")) {
                    MusicUtility(this@QuizCategoryActivity).onSelection()
                    val dialog = LevelLockDialog(rootManifest(this@QuizCategoryActivity))
                    dialog.setIDialogSingle(this@QuizCategoryActivity)
                    dialog.show(supportFragmentManager, "Quiz Activity")
                }
            }
            layoutManager = GridLayoutManager(this@QuizCategoryActivity, 3)
        }
    }

    private fun setDataFromIntent(){
        mCategory = intent?.getSerializableExtra("module_module") as? ModuleQuizCategory
        mPath = intent?.getStringExtra("semi_path")
        // Loaded here as well so that setOrientedLayout, called right after in onCreate, can read
        // appOrientation before initialize has run.
        mRootManifest = rootManifest(this)

    }

    private fun setListMargin() {
        setCategoryListMargin(R.dimen.landscape_50, 0, R.dimen.landscape_50)
    }

    /**
     * The requested orientation follows the manifest's appOrientation: exactly "Landscape"
     * requests landscape, and any other value or null requests portrait. The layout is visible
     * only when the current orientation already matches the requested one. For example, a portrait
     * device with "Landscape" keeps it hidden while rotating, and onConfigurationChanged shows it
     * again.
     */
    private fun setOrientedLayout() {
        if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mRootManifest?.appOrientation != null) {
                if (mRootManifest?.appOrientation.equals("Landscape")) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    setListMargin()
                    findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.layout_activity_module).visibility =
                        View.INVISIBLE
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.INVISIBLE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }else {
            findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.INVISIBLE
            if (mRootManifest?.appOrientation != null) {
                if (mRootManifest?.appOrientation.equals("Landscape")) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.VISIBLE
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.VISIBLE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * notifyDataSetChanged makes the adapter rebind every cell with the new purchase state, and
     * the margins are reapplied after the banner is removed.
     */
    override fun OnItemSuccessfullyPurchased() {
        findViewById<RecyclerView>(R.id.list_horizontal).adapter!!.notifyDataSetChanged()
        removeBanner()
        setListMargin()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing processor must exist, and super receives the result only when
        // handleActivityResult returns true.
        if (getBillingProcessor()!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Removes the last tracked screen entry before leaving, so screen tracking no longer lists
        // this screen.
        FirebaseAnalyticsTracking.removeLastItem()
        super.onBackPressed()
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In case portrait to landscape we need to set list margins
            setListMargin()
        }
        // The layout is made visible here whatever the new orientation is, undoing the hiding done
        // by setOrientedLayout, and initialize then rebuilds the views for the new configuration.
        findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.VISIBLE
        initialize()
    }

}
