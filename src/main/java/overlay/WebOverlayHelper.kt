package overlay

import android.view.View

/** Holds the web overlay view, hidden until there is something to show in it. */
class WebOverlayHelper {
    var view: View? = null
        private set

    fun attach(view: View) {
        view.visibility = View.GONE
        this.view = view
    }
}
