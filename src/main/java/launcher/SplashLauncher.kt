/*
 * setTheme affects only views made after it, so this comes before setContentView.
 */
package launcher

import android.app.Activity
import app.R

/** Leaves the launch theme for the app's theme before the window is built. */
object SplashLauncher {
    fun setUp(activity: Activity) {
        activity.setTheme(R.style.AppTheme)
    }
}
