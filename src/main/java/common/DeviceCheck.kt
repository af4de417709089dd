/*
 * Whether device checks run, as given by the DeviceCheck flag.
 */
package common

import flags.EngineFlags

object DeviceCheck {
    fun isEnabled() = EngineFlags.get().isDeviceCheckEnabled()
}
