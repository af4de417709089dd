package app

import android.content.pm.PackageManager
import devicecheck.DeviceCheckService

/** The app's shared services. */
class AppServices private constructor() {
    /** Keeps the answer to each permission the app asked for. */
    class PermissionHandler {
        private val granted = mutableMapOf<String, Boolean>()

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            permissions.zip(grantResults.toList()).forEach { (name, result) -> granted[name] = result == PackageManager.PERMISSION_GRANTED }
        }

        fun isGranted(permission: String): Boolean = granted[permission] == true
    }

    private val permissionHandler = PermissionHandler()
    private val deviceServices = DeviceCheckService()

    fun getPermissionHandler(): PermissionHandler = permissionHandler

    fun getDeviceServices(): DeviceCheckService = deviceServices

    companion object {
        private val instance = AppServices()

        @JvmStatic
        fun getInstance(): AppServices = instance
    }
}
