package app

import android.content.Context
import android.content.Intent

/** Starts the app's web screen. */
object WebActivityLauncher {
    const val EXTRA_URL = "url"
    const val EXTRA_TITLE = "title"
    const val EXTRA_JAVASCRIPT = "javascript"

    @JvmStatic
    fun launch(context: Context, url: String, title: String?, newTask: Boolean, javaScript: Boolean) {
        val intent = Intent(context, WebActivity::class.java)
            .putExtra(EXTRA_URL, url)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_JAVASCRIPT, javaScript)
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
