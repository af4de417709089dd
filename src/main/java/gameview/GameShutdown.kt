package gameview

import android.webkit.CookieManager
import logging.AppLog

object GameShutdown {
    /** Writes the cookies the engine shares with the web views to storage. */
    fun syncCookies() {
        CookieManager.getInstance().flush()
        AppLog.i("GameShutdown", "cookies flushed")
    }
}
