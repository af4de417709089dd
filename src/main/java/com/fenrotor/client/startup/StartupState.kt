package com.fenrotor.client.startup

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/** The app's startup is pending from process start (or a stopped game) until a screen has fully resumed. */
object StartupState {
    private var application: Application? = null

    @Volatile
    private var pending = true

    fun init(context: Context) {
        val app = context.applicationContext as Application
        if (app === application) return
        application = app
        pending = true
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPostResumed(activity: Activity) {
                pending = false
            }
            override fun onActivityCreated(activity: Activity, state: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    fun isPending(): Boolean = pending

    fun markPending() {
        pending = true
    }
}
