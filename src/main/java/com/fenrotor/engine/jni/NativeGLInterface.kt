/*
 * Passes back presses to the native engine library loaded by ClientApplication.
 */
package com.fenrotor.engine.jni

object NativeGLInterface {
    @JvmStatic
    external fun nativeHandleBackPressed()
}
