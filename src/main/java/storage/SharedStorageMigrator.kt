package storage

import android.content.SharedPreferences
import java.io.File
import java.util.Properties

/** Moves the engine's local storage out of shared preferences into a file in the app's data folder. */
object SharedStorageMigrator {
    const val FILE = "shared_storage.properties"

    @JvmStatic
    fun migrate(sharedPref: SharedPreferences, dataDir: String) {
        val entries = sharedPref.all
        if (entries.isEmpty()) return
        val file = File(dataDir, FILE)
        val properties = Properties()
        if (file.exists()) file.inputStream().use { properties.load(it) }
        entries.forEach { (key, value) -> properties.setProperty(key, value.toString()) }
        file.outputStream().use { properties.store(it, null) }
        sharedPref.edit().clear().apply()
    }
}
