/*
 * setActivity must come before showEmergency, which tells every observer an emergency began, shows
 * an OK dialog, and tells them it ended once the dialog is dismissed.
 */
package com.fenrotor.protocols.systemdialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.R
import emergency.EmergencyObserver

/** Shows platform emergencies on the game screen; observers wait while one shows. */
object PlatformSystemDialogHandler {
    private val observers = mutableSetOf<EmergencyObserver>()
    private var activity: Activity? = null

    /**
     * A set, so adding an observer twice keeps one entry and returns false.
     */
    fun attachObserver(observer: EmergencyObserver) = observers.add(observer)
    fun detachObserver(observer: EmergencyObserver) = observers.remove(observer)

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun showEmergency(message: String) {
        observers.forEach { it.onEmergencyChanged(true) }
        AlertDialog.Builder(activity!!).setMessage(message).setPositiveButton(R.string.ok, null)
            .setOnDismissListener { observers.forEach { it.onEmergencyChanged(false) } }.show()
    }
}
