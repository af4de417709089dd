/*
 * initialize reads the three device traits once and needs ClientApplication.instance set; before
 * it runs they read false. The other getters look up the settings store on every call, so they
 * follow whatever was stored last.
 */
package app

import android.app.ActivityManager
import android.content.res.Configuration
import com.fenrotor.client.ClientApplication
import common.NativeSettingsStore

/** Device values: from the device itself and from the stored settings. */
object DeviceFlags {
    private var vrDevice = false
    private var tablet = false
    private var potato = false

    fun initialize() {
        val app = ClientApplication.instance
        val config = app.resources.configuration
        vrDevice = config.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_VR_HEADSET
        // A smallest width of 600dp or more counts as a tablet whichever way the device is held.
        tablet = config.smallestScreenWidthDp >= 600
        potato = app.getSystemService(ActivityManager::class.java)!!.isLowRamDevice
    }

    fun isVrDevice() = vrDevice
    fun isTablet() = tablet
    fun isPotato() = potato
    /**
     * toBoolean gives true only for the text true in any case, so a missing key gives false.
     */
    fun hasCustomOrientation() = setting("customOrientation").toBoolean()
    fun isPortrait() = setting("portrait").toBoolean()
    fun shouldHandleConfigurationChanges() = setting("handleConfigurationChanges").toBoolean()
    fun getBaseUrl() = setting("baseUrl")
    fun getUserAgent() = setting("userAgent")
    fun getAppUpgradeKey() = setting("appUpgradeKey")

    private fun setting(key: String) = NativeSettingsStore.settings()[key].orEmpty()
}
