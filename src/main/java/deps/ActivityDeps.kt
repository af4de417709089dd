package deps

import android.app.Activity
import device.DeviceInfo

/** What the game screen's helpers read from their activity. */
class ActivityDeps private constructor(private val activity: Activity) {
    fun deviceInfo() = DeviceInfo.createDeviceInfo(activity)

    companion object {
        fun create(activity: Activity) = ActivityDeps(activity)
    }
}
