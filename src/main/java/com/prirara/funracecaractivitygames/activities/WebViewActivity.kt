/*
 * Shows one web page inside the app under a heading, with a back image that plays the click sound
 * and closes the screen. Other code opens it through navigateToMe, which packs the page address
 * and heading into the intent extras that onCreate reads back.
 */
package com.prirara.funracecaractivitygames.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setImageFromFile

class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<TextView>(R.id.tvHeading).text = intent.getStringExtra(HEADING)
        findViewById<ImageView>(R.id.backIv).apply {
            // The back image is a file from the downloaded content, not a bundled resource.
            setImageFromFile(fileDirectoryPath() + "Assets/back_btn.png")
            setOnClickListener {
                MusicUtility(this@WebViewActivity).onSelection()
                finish()
            }
        }
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps followed links inside this view instead of handing them
            // to a browser.
            webViewClient = WebViewClient()
            // With no url extra an empty address is loaded.
            loadUrl(intent.getStringExtra(URL) ?: "")
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
    }

    companion object {
        private const val URL = "url"
        private const val HEADING = "heading"

        /**
         * The heading may be omitted, and a null heading leaves the title empty.
         */
        fun navigateToMe(context: Context, url: String, heading: String? = null) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(URL, url).putExtra(HEADING, heading))
        }
    }
}
