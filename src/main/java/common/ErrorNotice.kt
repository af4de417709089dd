/*
 * Shows a long toast from a string resource through the application context.
 */
package common

import android.app.Activity
import android.widget.Toast

/** A toast outlives a screen that closes after it. */
object ErrorNotice {
    fun show(activity: Activity, stringId: Int) {
        Toast.makeText(activity.applicationContext, stringId, Toast.LENGTH_LONG).show()
    }
}
