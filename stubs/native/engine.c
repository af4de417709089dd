/* Stand-in for the native game engine, which is not rebuilt here: each JNI call prints one line,
 * "engine: call(what it received)", through the JVM's System.out. */
#include <jni.h>

static void say(JNIEnv *e, const char *call, jobject arg) {
    jclass str = (*e)->FindClass(e, "java/lang/String");
    jmethodID concat = (*e)->GetMethodID(e, str, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jmethodID valueOf = (*e)->GetStaticMethodID(e, str, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jobject text = (*e)->NewStringUTF(e, call);
    if (arg) text = (*e)->CallObjectMethod(e, text, concat, (*e)->CallStaticObjectMethod(e, str, valueOf, arg));
    text = (*e)->CallObjectMethod(e, text, concat, (*e)->NewStringUTF(e, ")"));
    jclass sys = (*e)->FindClass(e, "java/lang/System");
    jobject out = (*e)->GetStaticObjectField(e, sys, (*e)->GetStaticFieldID(e, sys, "out", "Ljava/io/PrintStream;"));
    (*e)->CallVoidMethod(e, out, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, out), "println", "(Ljava/lang/String;)V"), text);
}

#define GAME(name) JNIEXPORT void JNICALL Java_com_fenrotor_client_startup_MainGameActivity_##name
GAME(nativeAppBridgeSetInitParams)(JNIEnv *e, jclass c, jobject params) { say(e, "engine: nativeAppBridgeSetInitParams(", params); }
GAME(nativeRetryInit)(JNIEnv *e, jclass c) { say(e, "engine: nativeRetryInit(", NULL); }
GAME(nativeSetAssetPath)(JNIEnv *e, jclass c, jstring path) { say(e, "engine: nativeSetAssetPath(", path); }

JNIEXPORT void JNICALL Java_com_fenrotor_engine_jni_NativeGLInterface_nativeHandleBackPressed(JNIEnv *e, jclass c) {
    say(e, "engine: nativeHandleBackPressed(", NULL);
}

JNIEXPORT void JNICALL Java_com_fenrotor_engine_jni_NativeSettingsInterface_nativeSetDeviceInfo(JNIEnv *e, jclass c, jobject info) {
    say(e, "engine: nativeSetDeviceInfo(", info);
}
