/*
 * Holds the game screen's content id, views and surface controller once attach is called, and on
 * configuration changes sends fresh device info from ActivityDeps to the engine.
 */
package com.fenrotor.client.startup

import android.app.Activity
import android.view.SurfaceView
import com.fenrotor.client.RbxKeyboard
import com.fenrotor.engine.jni.NativeSettingsInterface
import deps.ActivityDeps
import gameview.SurfaceController

class NativeHelper(activity: Activity, private val deps: ActivityDeps) {
    /**
     * Zero and nulls until attach runs, which sets all four together.
     */
    var contentViewId = 0
    var surfaceView: SurfaceView? = null
    var keyboard: RbxKeyboard? = null
    var surfaceController: SurfaceController? = null

    fun attach(contentViewId: Int, surfaceView: SurfaceView, keyboard: RbxKeyboard, surfaceController: SurfaceController) {
        this.contentViewId = contentViewId
        this.surfaceView = surfaceView
        this.keyboard = keyboard
        this.surfaceController = surfaceController
    }

    /** Size and density may have changed. */
    fun onConfigurationChanged() = NativeSettingsInterface.nativeSetDeviceInfo(deps.deviceInfo())
}
