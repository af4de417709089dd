// Stand-in for the device-check (device integrity) service, a server that is not here: logs the
// check it would start.
package devicecheck

import android.app.Activity
import android.util.Log

class DeviceCheckService {
    fun start(activity: Activity) {
        Log.i("DeviceCheckService", "start: would check the device for ${activity.packageName}")
    }
}
