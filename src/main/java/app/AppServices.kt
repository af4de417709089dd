/*
 * One shared holder for a permission-result map and a device check service; getInstance returns
 * the object itself.
 */
package app

import android.content.pm.PackageManager
import devicecheck.DeviceCheckService

object AppServices {
    class PermissionHandler {
        private val granted = mutableMapOf<String, Boolean>()

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Results are matched to names by index, and a later result for the same permission
            // overwrites the earlier one.
            permissions.forEachIndexed { i, name -> granted[name] = grantResults[i] == PackageManager.PERMISSION_GRANTED }
        }

        /**
         * A permission never reported reads as not granted.
         */
        fun isGranted(permission: String) = granted[permission] == true
    }

    private val permissionHandler = PermissionHandler()
    private val deviceServices = DeviceCheckService()

    fun getInstance() = this
    fun getPermissionHandler() = permissionHandler
    fun getDeviceServices() = deviceServices
}
