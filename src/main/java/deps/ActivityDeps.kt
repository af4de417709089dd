/*
 * Makes fresh device info from the wrapped screen each time it is asked.
 */
package deps

import android.app.Activity
import device.DeviceInfo

class ActivityDeps private constructor(private val activity: Activity) {
    fun deviceInfo() = DeviceInfo.createDeviceInfo(activity)

    companion object {
        fun create(activity: Activity) = ActivityDeps(activity)
    }
}
