/* Stand-in of the native game libraries: shared helper. Each stand-in native method records its
 * name and arguments through standin.NativeCalls.record(name, args), where a run or a test reads them. */
#ifndef STANDIN_H
#define STANDIN_H
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void standin_record(JNIEnv *env, const char *name, const char *fmt, ...) {
    char buf[8192];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass cls = (*env)->FindClass(env, "standin/NativeCalls");
    if (cls == NULL) { (*env)->ExceptionClear(env); return; }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "record", "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring jn = (*env)->NewStringUTF(env, name);
    jstring ja = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticVoidMethod(env, cls, m, jn, ja);
    (*env)->DeleteLocalRef(env, jn);
    (*env)->DeleteLocalRef(env, ja);
    (*env)->DeleteLocalRef(env, cls);
}

/* Copies a Java string into buf (empty for null) and returns buf. */
static const char *standin_str(JNIEnv *env, jstring s, char *buf, size_t size) {
    buf[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}
#endif
