package com.fenrotor.client

import android.app.Application
import androidx.work.Configuration

/**
 * The app's Application. Library manifests are not merged into this app's, so WorkManager's own
 * initializer does not run: WorkManager takes its configuration from here when first used.
 */
class ClientApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
