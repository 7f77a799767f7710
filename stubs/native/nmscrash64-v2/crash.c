/* Stand-in of the crash SDK's native library libnmscrash64-v2 (native crash capture): registering
 * is recorded (see ../standin.h) and succeeds; no signal handler is installed, so no native crash
 * is ever reported from here. */
#include "standin.h"

JNIEXPORT jboolean JNICALL
Java_net_zalvovan_crash_impl_CrashReportNDKSupport_RegisterForNativeCrash(JNIEnv *env, jobject thiz, jstring libpath) {
    char path[4096];
    standin_record(env, "RegisterForNativeCrash", "%s", standin_str(env, libpath, path, sizeof path));
    return JNI_TRUE;
}
