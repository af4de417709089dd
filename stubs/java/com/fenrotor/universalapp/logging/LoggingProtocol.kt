// Stand-in for the app's logging backend, a server that is not here: logs each event it would send.
package com.fenrotor.universalapp.logging

import android.util.Log

class LoggingProtocol private constructor() {
    fun logEvent(name: String) {
        Log.i("LoggingProtocol", "event $name")
    }

    companion object {
        private val instance = LoggingProtocol()

        @JvmStatic
        fun getInstance(): LoggingProtocol = instance
    }
}
