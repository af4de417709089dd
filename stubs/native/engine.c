/* Stand-in for the native game engine, which is not rebuilt here: each JNI call the app makes
 * prints one line, "engine: call(what it received)", through the JVM's System.out. */
#include <jni.h>

static void say(JNIEnv *env, const char *call, jobject arg) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jobject text = (*env)->NewStringUTF(env, call);
    if (arg) text = (*env)->CallObjectMethod(env, text, concat, (*env)->CallStaticObjectMethod(env, string, valueOf, arg));
    text = (*env)->CallObjectMethod(env, text, concat, (*env)->NewStringUTF(env, ")"));
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, text);
}

JNIEXPORT void JNICALL Java_com_fenrotor_client_startup_MainGameActivity_nativeAppBridgeSetInitParams(JNIEnv *env, jclass c, jobject params) {
    say(env, "engine: nativeAppBridgeSetInitParams(", params);
}

JNIEXPORT void JNICALL Java_com_fenrotor_client_startup_MainGameActivity_nativeRetryInit(JNIEnv *env, jclass c) {
    say(env, "engine: nativeRetryInit(", NULL);
}

JNIEXPORT void JNICALL Java_com_fenrotor_client_startup_MainGameActivity_nativeSetAssetPath(JNIEnv *env, jclass c, jstring path) {
    say(env, "engine: nativeSetAssetPath(", path);
}

JNIEXPORT void JNICALL Java_com_fenrotor_engine_jni_NativeGLInterface_nativeHandleBackPressed(JNIEnv *env, jclass c) {
    say(env, "engine: nativeHandleBackPressed(", NULL);
}

JNIEXPORT void JNICALL Java_com_fenrotor_engine_jni_NativeSettingsInterface_nativeSetDeviceInfo(JNIEnv *env, jclass c, jobject info) {
    say(env, "engine: nativeSetDeviceInfo(", info);
}
