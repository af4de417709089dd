package push

import android.app.Activity
import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import app.WebActivityLauncher
import com.fenrotor.client.ClientApplication
import com.fenrotor.client.datastructures.NameValuePair

/** Push notifications: the one that launched the app, its link, and the ones shown. */
class PushNotifications private constructor() {
    data class Notification(val title: String?, val link: String?)

    @Volatile
    private var pending: Notification? = null

    /** Keeps the notification in a launch's extras as pending. */
    fun handleLaunchExtras(extras: Bundle) {
        pending = Notification(extras.getString("title"), extras.getString("link"))
    }

    /** Hands out the pending notification once. */
    @Synchronized
    fun getPendingNotification(): Notification? = pending.also { pending = null }

    /** Opens the notification's link in the app's web screen; false when it has none. */
    fun handleWithLinking(notification: Notification): Boolean {
        val link = notification.link ?: return false
        WebActivityLauncher.launch(ClientApplication.instance, link, notification.title, true, true)
        return true
    }

    /** Clears the app's notifications from the shade: the user is in the app now. */
    fun onResume(activity: Activity) {
        activity.getSystemService(NotificationManager::class.java)!!.cancelAll()
    }

    companion object {
        private val instance = PushNotifications()

        @JvmStatic
        fun getInstance(): PushNotifications = instance

        @JvmStatic
        fun getBaseEventParams(): List<NameValuePair> {
            val app = ClientApplication.instance
            val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
            return listOf(NameValuePair("app_version", version), NameValuePair("os_version", Build.VERSION.RELEASE))
        }
    }
}
