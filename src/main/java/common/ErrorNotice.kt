package common

import android.app.Activity
import android.widget.Toast

/** Tells the user of an error in a toast, which outlives the screen that closes after it. */
object ErrorNotice {
    @JvmStatic
    fun show(activity: Activity, stringId: Int) {
        Toast.makeText(activity.applicationContext, stringId, Toast.LENGTH_LONG).show()
    }
}
