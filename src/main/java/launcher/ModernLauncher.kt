package launcher

import android.app.Activity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

/** Leaves the launch theme through androidx core-splashscreen, which switches to its postSplashScreenTheme. */
object ModernLauncher {
    @JvmStatic
    fun setUp(activity: Activity) {
        activity.installSplashScreen()
    }
}
