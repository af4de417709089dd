/*
 * Logs screen lifecycle steps under the Lifecycle tag, naming the screen by its class name
 * relative to the package; the saved state is not read.
 */
package instrumentation.lifecycle

import android.app.Activity
import android.os.Bundle
import logging.AppLog

object ActivityLifecycleHooks {
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) = log(activity, "onCreate")

    fun onResume(activity: Activity) = log(activity, "onResume")

    fun onPause(activity: Activity) = log(activity, "onPause")

    private fun log(activity: Activity, step: String) = AppLog.i("Lifecycle", "${activity.localClassName} $step")
}
