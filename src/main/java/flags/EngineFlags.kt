/*
 * One shared instance maps each flag name to a boolean value that starts off. Named getters read
 * the live value on every call, and callers change a flag with findFlag followed by set, which
 * every later reader sees.
 */
package flags

import com.fenrotor.client.flags.FlagValue
import com.fenrotor.client.flags.FlagValue.BooleanFlagValue

/** The app's feature flags, looked up by name; all are off until set. */
class EngineFlags private constructor() {
    private val flags: Map<String, FlagValue> = mapOf(
        STREAK_ANALYTICS to BooleanFlagValue(false),
        PLATFORM_EMERGENCY_CHECK to BooleanFlagValue(false),
        // The launcher is chosen once, before the window is built.
        MODERN_LAUNCHER to BooleanFlagValue(false, cached = true),
        GAME_ACTIVITY_TOAST to BooleanFlagValue(false),
        TRACK_NOTIFICATION_SETTINGS to BooleanFlagValue(false),
        DEVICE_CHECK to BooleanFlagValue(false),
        STORAGE_MIGRATION to BooleanFlagValue(false),
    )

    /**
     * Null for a name not in the map; callers cast the result to BooleanFlagValue before setting
     * it.
     */
    fun findFlag(name: String): FlagValue? = flags[name]

    /**
     * getValue throws for an unknown name; the named getters pass only the constants below, all of
     * which are keys.
     */
    private fun isOn(name: String): Boolean = (flags.getValue(name) as BooleanFlagValue).get()

    fun isStreakAnalyticsEnabled(): Boolean = isOn(STREAK_ANALYTICS)

    fun isPlatformEmergencyCheckEnabled(): Boolean = isOn(PLATFORM_EMERGENCY_CHECK)

    fun useModernLauncher(): Boolean = isOn(MODERN_LAUNCHER)

    fun showGameActivityToast(): Boolean = isOn(GAME_ACTIVITY_TOAST)

    fun trackNotificationSettings(): Boolean = isOn(TRACK_NOTIFICATION_SETTINGS)

    fun isDeviceCheckEnabled(): Boolean = isOn(DEVICE_CHECK)

    fun isStorageMigrationEnabled(): Boolean = isOn(STORAGE_MIGRATION)

    companion object {
        const val STREAK_ANALYTICS = "StreakAnalytics"
        const val PLATFORM_EMERGENCY_CHECK = "PlatformEmergencyCheck"
        const val MODERN_LAUNCHER = "ModernLauncher"
        const val GAME_ACTIVITY_TOAST = "GameActivityToast"
        const val TRACK_NOTIFICATION_SETTINGS = "TrackNotificationSettings"
        const val DEVICE_CHECK = "DeviceCheck"
        const val STORAGE_MIGRATION = "StorageMigration"

        // The one instance behind get, made when the companion is first used.
        private val instance = EngineFlags()

        @JvmStatic
        fun get(): EngineFlags = instance
    }
}
