package com.fenrotor.client.startup

import android.app.Activity
import android.view.SurfaceView
import com.fenrotor.client.RbxKeyboard
import com.fenrotor.engine.jni.NativeSettingsInterface
import deps.ActivityDeps
import gameview.SurfaceController

/** The game views the engine works with, and what the engine hears of the device. */
class NativeHelper(private val activity: Activity, private val deps: ActivityDeps) {
    var contentViewId = 0
        private set
    var surfaceView: SurfaceView? = null
        private set
    var keyboard: RbxKeyboard? = null
        private set
    var surfaceController: SurfaceController? = null
        private set

    fun attach(contentViewId: Int, surfaceView: SurfaceView, keyboard: RbxKeyboard, surfaceController: SurfaceController) {
        this.contentViewId = contentViewId
        this.surfaceView = surfaceView
        this.keyboard = keyboard
        this.surfaceController = surfaceController
    }

    /** Sends the engine the device info again: size and density may have changed. */
    fun onConfigurationChanged() {
        NativeSettingsInterface.nativeSetDeviceInfo(deps.deviceInfo())
    }
}
