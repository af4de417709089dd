package app

import android.content.Context
import android.content.Intent

object WebActivityLauncher {
    fun launch(context: Context, url: String, title: String?, newTask: Boolean, javaScript: Boolean) {
        val intent = Intent(context, WebActivity::class.java)
            .putExtra("url", url).putExtra("title", title).putExtra("javaScript", javaScript)
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
