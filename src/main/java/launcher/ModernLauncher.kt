package launcher

import android.app.Activity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

/** Leaves the launch theme through androidx core-splashscreen, for the theme's postSplashScreenTheme. */
object ModernLauncher {
    fun setUp(activity: Activity) {
        activity.installSplashScreen()
    }
}
