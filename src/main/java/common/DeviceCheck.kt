package common

import flags.EngineFlags

/** Whether the device check runs when the game screen resumes. */
object DeviceCheck {
    @JvmStatic
    fun isEnabled(): Boolean = EngineFlags.get().isDeviceCheckEnabled()
}
