package com.fenrotor.universalapp.systemtheme

import android.content.res.Configuration
import android.content.res.Resources
import logging.AppLog

/** The system's light or dark mode. */
object SystemThemeProtocol {
    @Volatile
    var isDark = false
        private set

    @JvmStatic
    fun refresh() {
        isDark = Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        AppLog.i("SystemThemeProtocol", "dark mode: $isDark")
    }
}
