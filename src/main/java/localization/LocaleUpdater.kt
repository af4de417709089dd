package localization

import android.app.Activity
import java.util.Locale

/** Makes the process's default locale follow the activity's. */
object LocaleUpdater {
    @JvmStatic
    fun update(activity: Activity) {
        Locale.setDefault(activity.resources.configuration.locales[0])
    }
}
