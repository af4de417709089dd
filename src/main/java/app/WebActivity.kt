package app

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** The app's web screen: a WebView loading the given url under the given title. */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(WebActivityLauncher.EXTRA_TITLE)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = intent.getBooleanExtra(WebActivityLauncher.EXTRA_JAVASCRIPT, false)
        webView.loadUrl(intent.getStringExtra(WebActivityLauncher.EXTRA_URL)!!)
        setContentView(webView)
    }
}
