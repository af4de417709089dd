// Stand-in for the app's logging backend, a server that is not here: logs each event instead.
package com.fenrotor.universalapp.logging

import android.util.Log

object LoggingProtocol {
    fun getInstance() = this

    fun logEvent(name: String) {
        Log.i("LoggingProtocol", "event $name")
    }
}
