package app

import android.app.ActivityManager
import android.content.res.Configuration
import com.fenrotor.client.ClientApplication
import common.NativeSettingsStore

/** What the game screen knows of the device: read from the device itself, and from the stored settings. */
object DeviceFlags {
    @Volatile
    private var vrDevice = false

    @Volatile
    private var tablet = false

    @Volatile
    private var potato = false

    @JvmStatic
    fun initialize() {
        val app = ClientApplication.instance
        val config = app.resources.configuration
        vrDevice = config.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_VR_HEADSET
        tablet = config.smallestScreenWidthDp >= 600
        potato = app.getSystemService(ActivityManager::class.java)!!.isLowRamDevice
    }

    fun isVrDevice(): Boolean = vrDevice

    fun isTablet(): Boolean = tablet

    fun isPotato(): Boolean = potato

    fun hasCustomOrientation(): Boolean = setting("customOrientation").toBoolean()

    fun isPortrait(): Boolean = setting("portrait").toBoolean()

    fun shouldHandleConfigurationChanges(): Boolean = setting("handleConfigurationChanges").toBoolean()

    fun getBaseUrl(): String = setting("baseUrl")

    fun getUserAgent(): String = setting("userAgent")

    fun getAppUpgradeKey(): String = setting("appUpgradeKey")

    private fun setting(key: String): String = NativeSettingsStore.settings()[key].orEmpty()
}
