/*
 * Describes the device by maker, model, OS release, display pixels and density, and builds engine
 * init parameters from that plus package, SDK level and locale.
 */
package device

import android.app.Activity
import android.content.Context
import android.os.Build
import com.fenrotor.engine.jni.autovalue.InitParams

data class DeviceInfo(val maker: String, val model: String, val osVersion: String, val widthPx: Int, val heightPx: Int, val densityDpi: Int) {
    companion object {
        fun createDeviceInfo(context: Context): DeviceInfo {
            val metrics = context.resources.displayMetrics
            return DeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, metrics.widthPixels, metrics.heightPixels, metrics.densityDpi)
        }

        fun createInitParams(context: Context, activity: Activity): InitParams {
            // Only the first configured locale is used, as a language tag.
            val platform = InitParams.PlatformParams(context.packageName, Build.VERSION.SDK_INT, activity.resources.configuration.locales[0].toLanguageTag())
            // Other fields keep their builder defaults.
            return InitParams.builder().setPlatformParams(platform).setDeviceParams(createDeviceInfo(activity)).build()
        }
    }
}
