package overlay

import android.view.View

/** Holds the web overlay, hidden until there is something to show. */
class WebOverlayHelper {
    var view: View? = null

    fun attach(view: View) {
        view.visibility = View.GONE
        this.view = view
    }
}
