/*
 * Keeps the overlay view, hiding it as it is attached.
 */
package overlay

import android.view.View

/** The web overlay is hidden until there is something to show. */
class WebOverlayHelper {
    var view: View? = null

    fun attach(view: View) {
        view.visibility = View.GONE
        this.view = view
    }
}
