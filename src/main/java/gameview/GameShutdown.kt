/*
 * Writes the web cookies to storage now and logs that.
 */
package gameview

import android.webkit.CookieManager
import logging.AppLog

object GameShutdown {
    fun syncCookies() {
        CookieManager.getInstance().flush()
        AppLog.i("GameShutdown", "cookies flushed")
    }
}
