/*
 * Sets the process-wide instance in onCreate and supplies a default WorkManager configuration and
 * an image loader; reading instance before onCreate fails because the property is lateinit.
 */
package com.fenrotor.client

import android.app.Application
import androidx.work.Configuration
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled

/**
 * The app's Application. Library manifests are not merged into this app's, so WorkManager's own
 * initializer does not run: WorkManager takes its configuration from here when first used, and so
 * does coil's singleton ImageLoader (its okhttp network module registers itself).
 * Loading this class loads the native engine once per process, before the game screen calls it.
 */
class ClientApplication : Application(), Configuration.Provider, SingletonImageLoader.Factory {
    /**
     * A new default configuration is built on each read.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun newImageLoader(context: PlatformContext): ImageLoader =
        ImageLoader.Builder(context)
            // BitmapFactory honours the RGB_565 config that the widget's thumbnails ask for.
            .imageDecoderEnabled(false)
            .build()

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: ClientApplication
            /**
             * Only this class assigns it.
             */
            private set

        init {
            // Robolectric makes System.loadLibrary a no-op: there the build names the library's file.
            val path = System.getProperty("engine.library")
            // load takes a full file path, while loadLibrary takes a bare name and maps it to the
            // platform's library file name.
            if (path != null) System.load(path) else System.loadLibrary("engine")
        }
    }
}
