/*
 * Shows and hides the overlay through the given controller, with the showing posted to the
 * handler.
 */
package notifications

import android.os.Handler
import gameview.WebOverlayController

/** The in-game notification overlay: shown once the assets are in, hidden when the screen goes. */
class NotificationController(private val overlay: WebOverlayController, private val handler: Handler) {
    fun restore() {
        handler.post { overlay.setVisible(true) }
    }

    fun release() {
        // Clears every pending message, a queued restore included, so nothing shows the overlay
        // again.
        handler.removeCallbacksAndMessages(null)
        overlay.setVisible(false)
    }
}
