/* Stand-in of the native game library libf3render (see ../standin.h): the native methods of the
 * engine glue (kr.co.seltetro.f3render), the Bluetooth/NFC manager and the patch-progress
 * notification. Each records its call and returns a plain value. */
#include "standin.h"

#define F3(cls, name) Java_kr_co_seltetro_f3render_##cls##_##name
#define VOID0(fn, rec) JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c) { standin_record(env, rec, ""); }

/* F3RenderActivity */
JNIEXPORT void JNICALL F3(F3RenderActivity, nativeSetApkPath)(JNIEnv *env, jclass c, jstring path) {
    char b[4096];
    standin_record(env, "nativeSetApkPath", "%s", standin_str(env, path, b, sizeof b));
}

/* F3Renderer */
VOID0(F3(F3Renderer, nativeCreateInstance), "nativeCreateInstance")
VOID0(F3(F3Renderer, nativeRestore), "nativeRestore")
VOID0(F3(F3Renderer, nativeCleanup), "nativeCleanup")
VOID0(F3(F3Renderer, nativeRender), "nativeRender")
VOID0(F3(F3Renderer, nativeOnPause), "nativeOnPause")
VOID0(F3(F3Renderer, nativeOnResume), "nativeOnResume")
VOID0(F3(F3Renderer, nativeDeleteBackward), "nativeDeleteBackward")
JNIEXPORT void JNICALL F3(F3Renderer, nativeInit)(JNIEnv *env, jclass c, jint w, jint h) {
    standin_record(env, "nativeInit", "%d,%d", w, h);
}
JNIEXPORT void JNICALL F3(F3Renderer, nativeResize)(JNIEnv *env, jclass c, jint w, jint h) {
    standin_record(env, "nativeResize", "%d,%d", w, h);
}
JNIEXPORT void JNICALL F3(F3Renderer, nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    standin_record(env, "nativeTouchesBegin", "%d,%g,%g", id, x, y);
}
JNIEXPORT void JNICALL F3(F3Renderer, nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    standin_record(env, "nativeTouchesEnd", "%d,%g,%g", id, x, y);
}
JNIEXPORT void JNICALL F3(F3Renderer, nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    standin_record(env, "nativeTouchesCancel", "%d", (*env)->GetArrayLength(env, ids));
}
JNIEXPORT void JNICALL F3(F3Renderer, nativeTouchesMove)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    standin_record(env, "nativeTouchesMove", "%d", (*env)->GetArrayLength(env, ids));
}
JNIEXPORT jboolean JNICALL F3(F3Renderer, nativeKeyDown)(JNIEnv *env, jclass c, jint key) {
    standin_record(env, "nativeKeyDown", "%d", key);
    return JNI_FALSE;
}
JNIEXPORT void JNICALL F3(F3Renderer, nativeInsertText)(JNIEnv *env, jclass c, jstring text) {
    char b[4096];
    standin_record(env, "nativeInsertText", "%s", standin_str(env, text, b, sizeof b));
}
JNIEXPORT jstring JNICALL F3(F3Renderer, nativeGetContentText)(JNIEnv *env, jclass c) {
    standin_record(env, "nativeGetContentText", "");
    return (*env)->NewStringUTF(env, "");
}

/* F3Accelerometer */
JNIEXPORT void JNICALL F3(F3Accelerometer, nativeOnSensorChanged)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jlong t) {
    standin_record(env, "nativeOnSensorChanged", "%g,%g,%g,%lld", x, y, z, (long long) t);
}

/* F3PlatformUtil */
JNIEXPORT void JNICALL F3(F3PlatformUtil, nativeSetWritablePathType)(JNIEnv *env, jclass c, jint type) {
    standin_record(env, "nativeSetWritablePathType", "%d", type);
}

/* F3VideoActivity */
VOID0(F3(F3VideoActivity, nativeOnCompleted), "nativeOnCompleted")
VOID0(F3(F3VideoActivity, nativeOnPlaying), "nativeOnPlaying")
VOID0(F3(F3VideoActivity, nativeOnPaused), "nativeOnPaused")
VOID0(F3(F3VideoActivity, nativeOnDestroy), "nativeOnDestroy")
VOID0(F3(F3VideoActivity, nativeOnStopped), "nativeOnStopped")
VOID0(F3(F3VideoActivity, nativeOnTouched), "nativeOnTouched")
VOID0(F3(F3VideoActivity, nativeOnBackKeyPressed), "nativeOnBackKeyPressed")
JNIEXPORT void JNICALL F3(F3VideoActivity, nativeOnError)(JNIEnv *env, jclass c, jstring err) {
    char b[4096];
    standin_record(env, "nativeOnError", "%s", standin_str(env, err, b, sizeof b));
}
/* neither fit nor fill: the video fills the screen */
JNIEXPORT jboolean JNICALL F3(F3VideoActivity, nativeScalingModeAspectFit)(JNIEnv *env, jclass c) {
    standin_record(env, "nativeScalingModeAspectFit", "");
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL F3(F3VideoActivity, nativeScalingModeAspectFill)(JNIEnv *env, jclass c) {
    standin_record(env, "nativeScalingModeAspectFill", "");
    return JNI_FALSE;
}

/* ShortRangeCommunicationsManager */
#define SRC(name) Java_kr_co_seltetro_ShortRangeCommunications_ShortRangeCommunicationsManager_##name
VOID0(SRC(nativeOnStart), "nativeOnStart")
VOID0(SRC(nativeOnStop), "nativeOnStop")
JNIEXPORT void JNICALL SRC(nativeScannedPayload)(JNIEnv *env, jclass c, jstring payload) {
    char b[4096];
    standin_record(env, "nativeScannedPayload", "%s", standin_str(env, payload, b, sizeof b));
}

/* LocalNotificationProgress: the patch advances by a quarter at each poll and ends once full. */
#define LNP(name) Java_kr_co_seltetro_notification_progress_LocalNotificationProgress_##name
static jint progress_field(JNIEnv *env, jobject value, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, value);
    return (*env)->GetIntField(env, value, (*env)->GetFieldID(env, cls, name, "I"));
}
JNIEXPORT jboolean JNICALL LNP(nativeIsPatchEnd)(JNIEnv *env, jclass c, jobject value) {
    jint max = progress_field(env, value, "max"), progress = progress_field(env, value, "progress");
    standin_record(env, "nativeIsPatchEnd", "%d,%d", progress, max);
    return max > 0 && progress >= max;
}
JNIEXPORT void JNICALL LNP(nativeUpdatePatchValue)(JNIEnv *env, jclass c, jobject value) {
    jclass cls = (*env)->GetObjectClass(env, value);
    jint max = progress_field(env, value, "max"), progress = progress_field(env, value, "progress");
    progress = progress + max / 4 > max ? max : progress + max / 4;
    (*env)->SetIntField(env, value, (*env)->GetFieldID(env, cls, "progress", "I"), progress);
    standin_record(env, "nativeUpdatePatchValue", "%d,%d", progress, max);
}
JNIEXPORT void JNICALL LNP(nativeUserRemoveProgress)(JNIEnv *env, jclass c, jint code) {
    standin_record(env, "nativeUserRemoveProgress", "%d", code);
}
