/*
 * Installs the splash screen; it is called before the screen's super.onCreate.
 */
package launcher

import android.app.Activity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

/** Leaves the launch theme for its postSplashScreenTheme through androidx core-splashscreen. */
object ModernLauncher {
    fun setUp(activity: Activity) {
        activity.installSplashScreen()
    }
}
