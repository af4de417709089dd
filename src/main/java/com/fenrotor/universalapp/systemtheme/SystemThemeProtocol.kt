/*
 * isDark reflects the system-wide night mode as of the last refresh and is false before the first.
 */
package com.fenrotor.universalapp.systemtheme

import android.content.res.Configuration
import android.content.res.Resources

object SystemThemeProtocol {
    @Volatile
    var isDark = false

    fun refresh() {
        isDark = Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }
}
