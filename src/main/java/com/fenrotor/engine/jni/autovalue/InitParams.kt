/*
 * Holds engine start-up parameters; the Builder keeps one instance and each setter swaps it for a
 * copy differing in one field, returning the builder so calls chain.
 */
package com.fenrotor.engine.jni.autovalue

import device.DeviceInfo

data class InitParams(
    val platform: PlatformParams?,
    val device: DeviceInfo?,
    val baseUrl: String = "",
    val userAgent: String = "",
    val isTablet: Boolean = false,
    val isPotato: Boolean = false,
    val isVrDevice: Boolean = false,
) {
    data class PlatformParams(val packageName: String, val sdkInt: Int, val locale: String)

    fun platformParams() = platform

    fun deviceParams() = device

    class Builder {
        /**
         * Platform and device start null, strings empty and flags false until set.
         */
        private var p = InitParams(null, null)

        fun setPlatformParams(value: PlatformParams?) = apply { p = p.copy(platform = value) }
        fun setDeviceParams(value: DeviceInfo?) = apply { p = p.copy(device = value) }
        fun setBaseURL(value: String) = apply { p = p.copy(baseUrl = value) }
        fun setUserAgent(value: String) = apply { p = p.copy(userAgent = value) }
        fun setIsTablet(value: Boolean) = apply { p = p.copy(isTablet = value) }
        fun setIsPotato(value: Boolean) = apply { p = p.copy(isPotato = value) }
        fun setIsVrDevice(value: Boolean) = apply { p = p.copy(isVrDevice = value) }
        /**
         * Copies never change, so setter calls after build leave the returned value as it was.
         */
        fun build() = p
    }

    companion object {
        fun builder() = Builder()
    }
}
