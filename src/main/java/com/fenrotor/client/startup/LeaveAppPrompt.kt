/*
 * Asks the user to confirm leaving; onLeave runs only from the leave button, and cancel just
 * closes the dialog.
 */
package com.fenrotor.client.startup

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.R

class LeaveAppPrompt {
    fun show(activity: Activity, onLeave: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.leave_prompt)
            .setPositiveButton(R.string.leave) { _, _ -> onLeave() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
