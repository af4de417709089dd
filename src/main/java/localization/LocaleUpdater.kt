package localization

import android.app.Activity
import java.util.Locale

object LocaleUpdater {
    /** Makes the process's default locale follow the activity's. */
    fun update(activity: Activity) {
        Locale.setDefault(activity.resources.configuration.locales[0])
    }
}
