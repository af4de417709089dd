package device

import android.app.Activity
import android.content.Context
import android.os.Build
import com.fenrotor.engine.jni.autovalue.InitParams

/** The device as the engine sees it. */
data class DeviceInfo(
    val maker: String,
    val model: String,
    val osVersion: String,
    val widthPx: Int,
    val heightPx: Int,
    val densityDpi: Int,
) {
    companion object {
        @JvmStatic
        fun createDeviceInfo(context: Context): DeviceInfo {
            val metrics = context.resources.displayMetrics
            return DeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, metrics.widthPixels, metrics.heightPixels, metrics.densityDpi)
        }

        /** InitParams with the platform params of the app and the activity's locale, and the activity's device params. */
        @JvmStatic
        fun createInitParams(context: Context, activity: Activity): InitParams {
            val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
            val locale = activity.resources.configuration.locales[0].toLanguageTag()
            return InitParams.builder()
                .setPlatformParams(InitParams.PlatformParams(context.packageName, version, Build.VERSION.SDK_INT, locale))
                .setDeviceParams(createDeviceInfo(activity))
                .build()
        }
    }
}
