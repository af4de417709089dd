package app

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** The app's web screen: a WebView loading the url under the title from its intent. */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = intent.getBooleanExtra("javaScript", false)
        webView.loadUrl(intent.getStringExtra("url")!!)
        setContentView(webView)
    }
}
