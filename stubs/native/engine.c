/* Stand-in for the native game engine, which is not rebuilt here: each JNI call prints one line,
 * "engine: call(what it received)", through the JVM's System.out. */
#include <jni.h>

static void say(JNIEnv *e, const char *call, jobject arg) {
    jclass str = (*e)->FindClass(e, "java/lang/String"), sys = (*e)->FindClass(e, "java/lang/System");
    jmethodID concat = (*e)->GetMethodID(e, str, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jmethodID valueOf = (*e)->GetStaticMethodID(e, str, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jobject text = (*e)->NewStringUTF(e, call);
    if (!arg) arg = (*e)->NewStringUTF(e, "");
    text = (*e)->CallObjectMethod(e, text, concat, (*e)->CallStaticObjectMethod(e, str, valueOf, arg));
    text = (*e)->CallObjectMethod(e, text, concat, (*e)->NewStringUTF(e, ")"));
    jobject out = (*e)->GetStaticObjectField(e, sys, (*e)->GetStaticFieldID(e, sys, "out", "Ljava/io/PrintStream;"));
    (*e)->CallVoidMethod(e, out, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, out), "println", "(Ljava/lang/String;)V"), text);
}

#define JNI(name) JNIEXPORT void JNICALL Java_com_fenrotor_##name
JNI(client_startup_MainGameActivity_nativeAppBridgeSetInitParams)(JNIEnv *e, jclass c, jobject p) { say(e, "engine: nativeAppBridgeSetInitParams(", p); }
JNI(client_startup_MainGameActivity_nativeRetryInit)(JNIEnv *e, jclass c) { say(e, "engine: nativeRetryInit(", NULL); }
JNI(client_startup_MainGameActivity_nativeSetAssetPath)(JNIEnv *e, jclass c, jstring p) { say(e, "engine: nativeSetAssetPath(", p); }
JNI(engine_jni_NativeGLInterface_nativeHandleBackPressed)(JNIEnv *e, jclass c) { say(e, "engine: nativeHandleBackPressed(", NULL); }
JNI(engine_jni_NativeSettingsInterface_nativeSetDeviceInfo)(JNIEnv *e, jclass c, jobject p) { say(e, "engine: nativeSetDeviceInfo(", p); }
