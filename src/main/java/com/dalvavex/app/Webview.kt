/*
 * Opens the address passed as the "redirect_url" extra in an in-app WebView with JavaScript turned
 * on, and closes the screen when the back icon is tapped.
 */
package com.dalvavex.app

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

class Webview : AppCompatActivity() {
    private lateinit var backicon : ImageView
    private lateinit var webView: WebView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_webview)
        backicon = findViewById(R.id.wvback)
        webView = findViewById(R.id.webview)
        val url = intent.getStringExtra("redirect_url") ?: ""
        // A missing extra becomes an empty string, so nothing is loaded and the WebView stays
        // blank.
        if (url.isNotEmpty()) {
            // Setting a WebViewClient keeps link navigation inside this WebView.
            webView.webViewClient = WebViewClient()
            webView.settings.javaScriptEnabled = true
            webView.loadUrl(url)
        }

        backicon.setOnClickListener {
            finish()
        }
    }
}
