package session

import android.app.Activity
import java.lang.ref.WeakReference
import logging.AppLog

object LoggedInSession {
    var screen = WeakReference<Activity>(null)

    fun getInstance() = this

    fun attach(activity: Activity) {
        screen = WeakReference(activity)
        AppLog.i("LoggedInSession", "attach ${activity.localClassName}: logged in = ${UserSession.isLoggedIn()}")
    }
}
