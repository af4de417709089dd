package com.fenrotor.engine.jni

import device.DeviceInfo

/** Calls into the native engine's settings side. */
object NativeSettingsInterface {
    @JvmStatic
    external fun nativeSetDeviceInfo(deviceInfo: DeviceInfo)
}
