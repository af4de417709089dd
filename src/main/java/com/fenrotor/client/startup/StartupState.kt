/*
 * init adds a one-shot idle handler to the calling thread's queue, so it must run on the main
 * thread.
 */
package com.fenrotor.client.startup

import android.content.Context
import android.os.Looper

/**
 * The app's startup is pending from process start (or a stopped game) until the main thread first
 * idles after init: by then the launched screen has been created, started and resumed.
 */
object StartupState {
    private var app: Context? = null

    @Volatile
    private var pending = true

    fun init(context: Context) {
        // Repeat calls with the same application change nothing.
        if (context.applicationContext === app) return
        app = context.applicationContext
        pending = true
        Looper.myQueue().addIdleHandler {
            pending = false
            // Returning false removes the handler after its first run.
            false
        }
    }

    fun isPending() = pending

    fun markPending() {
        pending = true
    }
}
