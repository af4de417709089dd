/*
 * Merges every preference into a properties file, keeping entries already there, then clears the
 * preferences.
 */
package storage

import android.content.SharedPreferences
import java.io.File
import java.util.Properties

/** Moves the engine's local storage from shared preferences to a file in the app's data folder. */
object SharedStorageMigrator {
    fun migrate(sharedPref: SharedPreferences, dataDir: String) {
        if (sharedPref.all.isEmpty()) return
        val file = File(dataDir, "shared_storage.properties")
        val properties = Properties()
        if (file.exists()) file.inputStream().use { properties.load(it) }
        // A key in both takes the preference value, written with toString.
        sharedPref.all.forEach { (key, value) -> properties.setProperty(key, value.toString()) }
        file.outputStream().use { properties.store(it, null) }
        // Cleared only after the file is written.
        sharedPref.edit().clear().apply()
    }
}
