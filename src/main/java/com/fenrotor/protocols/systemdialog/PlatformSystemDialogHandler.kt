package com.fenrotor.protocols.systemdialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.R
import emergency.EmergencyObserver

/** Shows the platform's emergency messages on the game screen and tells the observers while one shows. */
object PlatformSystemDialogHandler {
    private val observers = mutableSetOf<EmergencyObserver>()
    private var activity: Activity? = null

    @JvmStatic
    fun attachObserver(observer: EmergencyObserver) {
        observers += observer
    }

    @JvmStatic
    fun detachObserver(observer: EmergencyObserver) {
        observers -= observer
    }

    @JvmStatic
    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    /** Shows a platform emergency [message]; the observers hold their blocks until it is dismissed. */
    @JvmStatic
    fun showEmergency(message: String) {
        val screen = activity ?: return
        observers.forEach { it.onEmergencyChanged(true) }
        AlertDialog.Builder(screen)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { observers.toList().forEach { it.onEmergencyChanged(false) } }
            .show()
    }
}
