/*
 * Each method passes straight to the matching Log level; JvmStatic lets Java call them as static
 * methods.
 */
package logging

import android.util.Log

/** The app's logger, over android.util.Log. */
object AppLog {
    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }

    /**
     * The same as error under a second name.
     */
    @JvmStatic
    fun logThrowable(tag: String, message: String, throwable: Throwable) = error(tag, message, throwable)
}
