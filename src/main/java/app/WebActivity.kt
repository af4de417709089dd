/*
 * Shows one web page: the launcher packs the URL, title and script switch into an intent, and the
 * screen unpacks them in onCreate.
 */
package app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = intent.getBooleanExtra("javaScript", false)
        // Throws when the url extra is missing; launch always sets it.
        webView.loadUrl(intent.getStringExtra("url")!!)
        setContentView(webView)
    }
}

object WebActivityLauncher {
    fun launch(context: Context, url: String, title: String?, newTask: Boolean, javaScript: Boolean) {
        val intent = Intent(context, WebActivity::class.java).putExtra("url", url).putExtra("title", title).putExtra("javaScript", javaScript)
        // Required when the context is not an activity, as with the application context.
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
