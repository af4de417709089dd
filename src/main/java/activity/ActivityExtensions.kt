/*
 * Screen helpers: a back callback that runs a given block, and keeping the display on while the
 * screen shows.
 */
package activity

import android.app.Activity
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher

fun OnBackPressedDispatcher.addBackCallback(block: () -> Unit) {
    // Created enabled, so it takes every back press while it stays registered.
    addCallback(object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = block()
    })
}

/** A game is played without touching the screen for long: it stays on. */
fun Activity.applyComponentSetup() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
