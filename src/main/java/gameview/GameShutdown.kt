package gameview

import android.webkit.CookieManager
import logging.AppLog

/** What the game keeps when it goes: the cookies the engine shares with the web views. */
object GameShutdown {
    @JvmStatic
    fun syncCookies() {
        CookieManager.getInstance().flush()
        AppLog.i("GameShutdown", "cookies flushed")
    }
}
