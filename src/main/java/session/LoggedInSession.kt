/*
 * Logs, per screen, whether a user is stored as signed in.
 */
package session

import android.app.Activity
import logging.AppLog

object LoggedInSession {
    fun getInstance() = this

    fun attach(activity: Activity) {
        AppLog.i("LoggedInSession", "${activity.localClassName}: logged in = ${UserSession.isLoggedIn()}")
    }
}
