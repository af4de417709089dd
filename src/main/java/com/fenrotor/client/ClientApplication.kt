package com.fenrotor.client

import android.app.Application
import androidx.work.Configuration

/**
 * The app's Application. Library manifests are not merged into this app's, so WorkManager's own
 * initializer does not run: WorkManager takes its configuration from here when first used.
 * Loading this class loads the native engine once per process, before the game screen calls it.
 */
class ClientApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: ClientApplication
            private set

        init {
            // Robolectric makes System.loadLibrary a no-op: there the build names the library's file.
            val path = System.getProperty("engine.library")
            if (path != null) System.load(path) else System.loadLibrary("engine")
        }
    }
}
