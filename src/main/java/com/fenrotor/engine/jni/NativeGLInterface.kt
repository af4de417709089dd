package com.fenrotor.engine.jni

/** Calls into the native engine's rendering and input side. */
object NativeGLInterface {
    @JvmStatic
    external fun nativeHandleBackPressed()
}
