/*
 * Shows or removes a layout by id, and does nothing if the screen lacks it.
 */
package gameview

import android.app.Activity
import android.view.View

class WebOverlayController(private val activity: Activity, private val layoutId: Int) {
    fun setVisible(visible: Boolean) {
        activity.findViewById<View>(layoutId)?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
