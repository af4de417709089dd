package instrumentation.lifecycle

import android.app.Activity
import android.os.Bundle
import logging.AppLog

/** Logs each lifecycle step of a screen. */
object ActivityLifecycleHooks {
    private const val TAG = "Lifecycle"

    @JvmStatic
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        AppLog.i(TAG, "${activity.localClassName}.onCreate restored=${savedInstanceState != null}")
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        AppLog.i(TAG, "${activity.localClassName}.onResume")
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        AppLog.i(TAG, "${activity.localClassName}.onPause")
    }
}
