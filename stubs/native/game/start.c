/* Stand-in of the native game library libgame (see ../standin.h): the native methods that the
 * start (MoodoMarble) and its game glue (kr.co.seltetro.utils) call. Each records its call and
 * returns a plain value. */
#include "standin.h"

#define UT(cls, name) Java_kr_co_seltetro_utils_##cls##_##name

/* Gateway: a stand-in build is never the real (production) one */
JNIEXPORT jboolean JNICALL UT(Gateway, NativeCheckReal)(JNIEnv *env, jclass c) {
    standin_record(env, "NativeCheckReal", "");
    return JNI_FALSE;
}
JNIEXPORT void JNICALL UT(Gateway, nativeOnStop)(JNIEnv *env, jclass c) {
    standin_record(env, "nativeOnStop", "");
}

/* Device */
JNIEXPORT void JNICALL UT(Device, NativeKeyboardHight)(JNIEnv *env, jclass c, jfloat h) {
    standin_record(env, "NativeKeyboardHight", "%g", h);
}

/* MoodoMarble */
JNIEXPORT void JNICALL Java_com_alberex_momatr_MoodoMarble_nativeDeepLinkParam(JNIEnv *env, jclass c,
        jint type, jint p1, jint p2, jint p3) {
    standin_record(env, "nativeDeepLinkParam", "%d,%d,%d,%d", type, p1, p2, p3);
}

/* ZalvovanIap */
#define IAP_CB(name) \
    JNIEXPORT void JNICALL UT(ZalvovanIap, name)(JNIEnv *env, jclass c, jstring s) { \
        char b[8000]; \
        standin_record(env, #name, "%s", standin_str(env, s, b, sizeof b)); \
    }
IAP_CB(NativeRemainTransactions)
IAP_CB(NativePurchases)
IAP_CB(NativePurchasesError)
