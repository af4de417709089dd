package com.fenrotor.engine.jni.autovalue

import device.DeviceInfo

/** What the engine starts with: platform and device params and the app's settings. */
data class InitParams(
    private val platform: PlatformParams?,
    private val device: DeviceInfo?,
    val baseUrl: String,
    val userAgent: String,
    val isTablet: Boolean,
    val isPotato: Boolean,
    val isVrDevice: Boolean,
) {
    data class PlatformParams(val packageName: String, val appVersion: String, val sdkInt: Int, val locale: String)

    fun platformParams(): PlatformParams? = platform

    fun deviceParams(): DeviceInfo? = device

    class Builder {
        private var platform: PlatformParams? = null
        private var device: DeviceInfo? = null
        private var baseUrl = ""
        private var userAgent = ""
        private var tablet = false
        private var potato = false
        private var vr = false

        fun setPlatformParams(value: PlatformParams?) = apply { platform = value }
        fun setDeviceParams(value: DeviceInfo?) = apply { device = value }
        fun setBaseURL(value: String) = apply { baseUrl = value }
        fun setUserAgent(value: String) = apply { userAgent = value }
        fun setIsTablet(value: Boolean) = apply { tablet = value }
        fun setIsPotato(value: Boolean) = apply { potato = value }
        fun setIsVrDevice(value: Boolean) = apply { vr = value }

        fun build() = InitParams(platform, device, baseUrl, userAgent, tablet, potato, vr)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
