/*
 * Makes the screen's first locale the default for this process.
 */
package localization

import android.app.Activity
import java.util.Locale

object LocaleUpdater {
    fun update(activity: Activity) {
        Locale.setDefault(activity.resources.configuration.locales[0])
    }
}
