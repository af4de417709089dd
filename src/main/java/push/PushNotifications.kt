/*
 * Keeps the notification a launch carried until it is read once, opens its link in WebActivity,
 * clears the app's notifications on resume and gives the base fields for events.
 */
package push

import android.app.Activity
import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import app.WebActivityLauncher
import com.fenrotor.client.ClientApplication
import com.fenrotor.client.datastructures.NameValuePair

object PushNotifications {
    data class Notification(val title: String?, val link: String?)

    private var pending: Notification? = null

    fun getInstance() = this

    fun handleLaunchExtras(extras: Bundle) {
        // A later launch replaces a notification not yet read; missing extras become null fields.
        pending = Notification(extras.getString("title"), extras.getString("link"))
    }

    @Synchronized
    fun getPendingNotification() = pending.also { pending = null }

    fun handleWithLinking(notification: Notification): Boolean {
        // With no link, nothing opens and false is returned.
        WebActivityLauncher.launch(ClientApplication.instance, notification.link ?: return false, notification.title, true, true)
        return true
    }

    /** The user is in the app: clear its notifications. */
    fun onResume(activity: Activity) = activity.getSystemService(NotificationManager::class.java)!!.cancelAll()

    fun getBaseEventParams(): List<NameValuePair> {
        val app = ClientApplication.instance
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
        return listOf(NameValuePair("app_version", version), NameValuePair("os_version", Build.VERSION.RELEASE))
    }
}
