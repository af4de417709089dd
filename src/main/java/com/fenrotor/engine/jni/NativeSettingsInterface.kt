/*
 * Sends the device's description to the native engine.
 */
package com.fenrotor.engine.jni

import device.DeviceInfo

object NativeSettingsInterface {
    @JvmStatic
    external fun nativeSetDeviceInfo(deviceInfo: DeviceInfo)
}
