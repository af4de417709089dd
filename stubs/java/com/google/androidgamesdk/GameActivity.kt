// Stand-in for the Android Game SDK's GameActivity, which the package registry here does not serve:
// an AppCompatActivity whose content is a FrameLayout holding the game's SurfaceView, under the SDK's
// member names. The real one also runs the native game loop; here the engine is stubs/native.
package com.google.androidgamesdk

import android.os.Bundle
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

open class GameActivity : AppCompatActivity(), SurfaceHolder.Callback2 {
    @JvmField
    protected val contentViewId: Int = View.generateViewId()

    @JvmField
    protected var mSurfaceView: SurfaceView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = FrameLayout(this)
        content.id = contentViewId
        val surfaceView = SurfaceView(this)
        surfaceView.holder.addCallback(this)
        content.addView(surfaceView)
        mSurfaceView = surfaceView
        setContentView(content)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.i(TAG, "surfaceCreated")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.i(TAG, "surfaceChanged ${width}x$height")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.i(TAG, "surfaceDestroyed")
    }

    override fun surfaceRedrawNeeded(holder: SurfaceHolder) {
        Log.i(TAG, "surfaceRedrawNeeded")
    }

    private companion object {
        const val TAG = "GameActivity"
    }
}
