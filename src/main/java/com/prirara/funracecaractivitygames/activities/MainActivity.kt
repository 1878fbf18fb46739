/*
 * The app's entry screen, which decides from the stored root manifest whether the content must be
 * fetched first. Without manifest.json it downloads the archive at Constants.CONTENT_URL,
 * reporting progress in the bar and status line, extracts it, then reads the manifest again and
 * builds the module list. With a manifest it builds the list at once. Each module becomes a button
 * whose tap opens QuizCategoryActivity with the module and the content path as extras.
 */
package com.prirara.funracecaractivitygames.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility

/** The launcher: fetches the content on the first start, then lists the quiz modules of the root manifest. */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        firebaseAnalyticsInstance()
        // Logs the trail as it stands without adding an entry.
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)
        findViewById<ImageView>(R.id.parentSectionIv).setOnClickListener { openParentSection() }
        val manifest = rootManifest(this)
        // Only a missing manifest.json triggers a download; an existing one is trusted as already
        // extracted.
        if (manifest == null) downloadContent() else showModules(manifest)
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
    }

    private fun downloadContent() {
        val statusTv = findViewById<TextView>(R.id.statusTv)
        FileHelper(this).download(Constants.CONTENT_URL, listener = object : IDownloadListener {
            override fun onProgress(percentage: Int, text: String) {
                findViewById<ProgressBar>(R.id.progressBar).progress = percentage
                statusTv.text = getString(R.string.downloading) + " " + text
            }

            override fun onFinish(path: String) {
                // The extract result is posted with runOnUiThread so the views are touched on the
                // main thread whichever thread reports it.
                FileHelper(this@MainActivity).extract(path) { extracted ->
                    runOnUiThread {
                        // The manifest is read afresh from the extracted files; a failed extract
                        // leaves the generic error in the status line.
                        if (extracted) showModules(rootManifest(this@MainActivity)) else statusTv.setText(R.string.some_unknown_error)
                    }
                }
            }

            override fun onError(code: Int?, message: String) {
                statusTv.text = message
            }
        })
    }

    private fun showModules(manifest: Manifest?) {
        findViewById<View>(R.id.progressBar).visibility = View.GONE
        findViewById<TextView>(R.id.statusTv).setText(R.string.app_name)
        val modulesLayout = findViewById<LinearLayout>(R.id.modulesLayout)
        // Clearing first keeps a repeated call from duplicating the buttons.
        modulesLayout.removeAllViews()
        manifest?.modules?.forEach { module ->
            module.bgImage = fileDirectoryPath() + module.bgImage
            modulesLayout.addView(Button(this).apply {
                text = module.categoryTitle?.name
                setOnClickListener { openModule(module) }
            })
        }
    }

    private fun openModule(module: ModuleQuizCategory) {
        MusicUtility(this).onSelection()
        // Pushes the module's name onto the trail; a module without a title pushes an empty entry.
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", module.categoryTitle?.name ?: "", true, null)
        startActivity(
            Intent(this, QuizCategoryActivity::class.java)
                .putExtra("module_module", module)
                .putExtra("semi_path", fileDirectoryPath())
        )
    }
}
