/*
 * load reads the file and passes the map to its callback without keeping it; settings returns an
 * empty map until someone calls store.
 */
package common

import android.content.Context
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The settings the app ships in assets/settings.properties, kept for DeviceFlags and the engine. */
object NativeSettingsStore {
    @Volatile
    private var stored = emptyMap<String, String>()

    fun getInstance() = this

    /** Reads the settings off the main thread, then hands them on. */
    suspend fun load(context: Context, onLoaded: (Map<String, String>) -> Unit) {
        val properties = withContext(Dispatchers.IO) { Properties().apply { context.assets.open("settings.properties").use { load(it) } } }
        // Every key maps to its text value, and the callback runs back in the caller's context
        // after the reading.
        onLoaded(properties.stringPropertyNames().associateWith { properties.getProperty(it) })
    }

    fun store(settings: Map<String, String>) {
        stored = settings
    }

    fun settings() = stored
}
