// Stand-in for the Android Game SDK's GameActivity, which the registry here does not serve: an
// AppCompatActivity whose content is a FrameLayout holding the game's SurfaceView, under the SDK's
// member names. The real one also runs the native game loop.
package com.google.androidgamesdk

import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

open class GameActivity : AppCompatActivity(), SurfaceHolder.Callback2 {
    @JvmField
    protected val contentViewId = View.generateViewId()

    @JvmField
    protected var mSurfaceView: SurfaceView? = null

    /**
     * This stub loads no native library, unlike the SDK's GameActivity, whose onCreate loads the
     * game's native library named in the manifest.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val surfaceView = SurfaceView(this)
        surfaceView.holder.addCallback(this)
        mSurfaceView = surfaceView
        setContentView(FrameLayout(this).apply { id = contentViewId; addView(surfaceView) })
    }

    // The real SDK hands these to its native side.
    override fun surfaceCreated(holder: SurfaceHolder) = Unit
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
    override fun surfaceDestroyed(holder: SurfaceHolder) = Unit
    override fun surfaceRedrawNeeded(holder: SurfaceHolder) = Unit
}
