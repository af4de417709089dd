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
 */
class ClientApplication : Application(), Configuration.Provider, SingletonImageLoader.Factory {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun newImageLoader(context: PlatformContext): ImageLoader =
        ImageLoader.Builder(context)
            // BitmapFactory honours the RGB_565 config that the widget's thumbnails ask for.
            .imageDecoderEnabled(false)
            .build()
}
