package session

import android.app.Activity
import java.lang.ref.WeakReference
import logging.AppLog

/** The screen that serves the signed-in user's session. */
class LoggedInSession private constructor() {
    var screen: WeakReference<Activity>? = null
        private set

    fun attach(activity: Activity) {
        screen = WeakReference(activity)
        AppLog.i("LoggedInSession", "attach ${activity.localClassName}: logged in = ${UserSession.getInstance().isLoggedIn()}")
    }

    companion object {
        private val instance = LoggedInSession()

        @JvmStatic
        fun getInstance(): LoggedInSession = instance
    }
}
