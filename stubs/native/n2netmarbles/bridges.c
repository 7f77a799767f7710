/* Stand-in of the native game's side of the SDK bridges (kr.co.seltetro.utils.netmarbles.N2ZalvovanS*,
 * N2CustomGooglePlus, com.zalvovan.N2.ZalvovanS, ZalvovanSocial, Social): see ../standin.h. Each
 * callback records its name and arguments (a string as its text, a flag as true/false) and returns
 * a plain value. */
#include "standin.h"

#define N2(cls, name) Java_kr_co_seltetro_utils_netmarbles_##cls##_##name
#define OLD(cls, name) Java_com_zalvovan_N2_ZalvovanS_##cls##_##name
#define UT(cls, name) Java_kr_co_seltetro_utils_##cls##_##name
#define TF(b) ((b) ? "true" : "false")

/* () */
#define V0(fn, rec) \
    JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c) { standin_record(env, rec, ""); }
/* (int) */
#define VI(fn, rec) \
    JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c, jint i) { standin_record(env, rec, "%d", i); }
/* (boolean) */
#define VZ(fn, rec) \
    JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c, jboolean z) { standin_record(env, rec, "%s", TF(z)); }
/* (String) */
#define VS(fn, rec) \
    JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c, jstring s) { \
        char b[8192]; \
        standin_record(env, rec, "%s", standin_str(env, s, b, sizeof b)); \
    }
/* (String, int) */
#define VSI(fn, rec) \
    JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c, jstring s, jint n) { \
        char b[8192]; \
        standin_record(env, rec, "%s,%d", standin_str(env, s, b, sizeof b), n); \
    }
/* (boolean, String, int): flag, JSON, its length */
#define VZSI(fn, rec) \
    JNIEXPORT void JNICALL fn(JNIEnv *env, jclass c, jboolean z, jstring s, jint n) { \
        char b[8192]; \
        standin_record(env, rec, "%s,%s,%d", TF(z), standin_str(env, s, b, sizeof b), n); \
    }

/* N2ZalvovanSSession */
VZ(N2(N2ZalvovanSSession, nativeCreateSession), "nativeCreateSession")
VZSI(N2(N2ZalvovanSSession, nativeChannelSignIn), "nativeChannelSignIn")
VZSI(N2(N2ZalvovanSSession, nativeSignIn), "nativeSignIn")
VZSI(N2(N2ZalvovanSSession, nativeConnectToChannel), "nativeConnectToChannel")
VZSI(N2(N2ZalvovanSSession, nativeDisconnectFromChannel), "nativeDisconnectFromChannel")
VZSI(N2(N2ZalvovanSSession, nativeSelectChannelConnectOptionListener), "nativeSelectChannelConnectOptionListener")
VSI(N2(N2ZalvovanSSession, nativeGetPlayerId), "nativeGetPlayerId")
VSI(N2(N2ZalvovanSSession, nativeGetGameToken), "nativeGetGameToken")
VSI(N2(N2ZalvovanSSession, nativeGetChannelId), "nativeGetChannelId")
VSI(N2(N2ZalvovanSSession, nativeGetAES128Encrypt), "nativeGetAES128Encrypt")
VSI(N2(N2ZalvovanSSession, nativeGetAES128Decrypt), "nativeGetAES128Decrypt")
JNIEXPORT void JNICALL N2(N2ZalvovanSSession, nativeGetCipherInfo)(JNIEnv *env, jclass c, jint type,
        jstring key, jint keyLength, jstring iv, jint ivLength) {
    char k[1024], v[1024];
    standin_record(env, "nativeGetCipherInfo", "%d,%s,%d,%s,%d", type, standin_str(env, key, k, sizeof k), keyLength,
            standin_str(env, iv, v, sizeof v), ivLength);
}
VSI(N2(N2ZalvovanSSession, nativeGetCountryCode), "nativeGetCountryCode")
VSI(N2(N2ZalvovanSSession, nativeGetJoinedCountryCode), "nativeGetJoinedCountryCode")
VSI(N2(N2ZalvovanSSession, nativeGetIPAddress), "nativeGetIPAddress")
V0(N2(N2ZalvovanSSession, nativeResetSession), "nativeResetSession")
VSI(N2(N2ZalvovanSSession, nativeGetRegion), "nativeGetRegion")
VZSI(N2(N2ZalvovanSSession, nativeIssueOTP), "nativeIssueOTP")
VZSI(N2(N2ZalvovanSSession, nativeRequestOTPInfo), "nativeRequestOTPInfo")
VZSI(N2(N2ZalvovanSSession, nativeCopyPlayerIDWithOTP), "nativeCopyPlayerIDWithOTP")

/* N2ZalvovanSConfiguration */
VSI(N2(N2ZalvovanSConfiguration, nativeGetSDKVersion), "nativeGetSDKVersion")
VSI(N2(N2ZalvovanSConfiguration, nativeGetGameCode), "nativeGetGameCode")
VSI(N2(N2ZalvovanSConfiguration, nativeGetGMC2Url), "nativeGetGMC2Url")
VI(N2(N2ZalvovanSConfiguration, nativeGetHttpTimeOutSec), "nativeGetHttpTimeOutSec")
VSI(N2(N2ZalvovanSConfiguration, nativeGetMarket), "nativeGetMarket")
VZ(N2(N2ZalvovanSConfiguration, nativeGetUseFixedPlayerID), "nativeGetUseFixedPlayerID")
VZ(N2(N2ZalvovanSConfiguration, nativeGetUseLog), "nativeGetUseLog")
VZ(N2(N2ZalvovanSConfiguration, nativeGetUsePush), "nativeGetUsePush")
VSI(N2(N2ZalvovanSConfiguration, nativeGetZone), "nativeGetZone")
VSI(N2(N2ZalvovanSConfiguration, nativeGetLanguage), "nativeGetLanguage")
VSI(N2(N2ZalvovanSConfiguration, nativeGetCustomLanguage), "nativeGetCustomLanguage")

/* N2ZalvovanSFacebook */
VZSI(N2(N2ZalvovanSFacebook, nativeFacebookInvite), "nativeFacebookInvite")
VZSI(N2(N2ZalvovanSFacebook, nativeFacebookInviters), "nativeFacebookInviters")
VZSI(N2(N2ZalvovanSFacebook, nativeFacebookDeleteInviters), "nativeFacebookDeleteInviters")
VZSI(N2(N2ZalvovanSFacebook, nativeCustomFacebookRequestDialog), "nativeCustomFacebookRequestDialog")
VZSI(N2(N2ZalvovanSFacebook, nativeFacebookMyInfo), "nativeFacebookMyInfo")
VZSI(N2(N2ZalvovanSFacebook, nativeFacebookFriendList), "nativeFacebookFriendList")
VZSI(N2(N2ZalvovanSFacebook, nativeFacebookPostImage), "nativeFacebookPostImage")
VZSI(N2(N2ZalvovanSFacebook, nativeFacebookPostFeed), "nativeFacebookPostFeed")

/* N2ZalvovanSKakao */
VZSI(N2(N2ZalvovanSKakao, nativeKakaoUnregister), "nativeKakaoUnregister")
VZSI(N2(N2ZalvovanSKakao, nativeKakaoMyInfo), "nativeKakaoMyInfo")
VZSI(N2(N2ZalvovanSKakao, nativeKakaoFriendList), "nativeKakaoFriendList")
VZSI(N2(N2ZalvovanSKakao, nativeKakaoSendMessage), "nativeKakaoSendMessage")
VZSI(N2(N2ZalvovanSKakao, nativeKakaoStory), "nativeKakaoStory")

/* N2ZalvovanSEveryZalvovan, N2ZalvovanSGooglePlus, N2CustomGooglePlus, N2ZalvovanSPC */
VZSI(N2(N2ZalvovanSEveryZalvovan, nativeEveryZalvovanMyInfo), "nativeEveryZalvovanMyInfo")
VZSI(N2(N2ZalvovanSEveryZalvovan, nativeEveryZalvovanFriendList), "nativeEveryZalvovanFriendList")
VZSI(N2(N2ZalvovanSGooglePlus, nativeGooglePlusMyInfo), "nativeGooglePlusMyInfo")
VZSI(N2(N2ZalvovanSGooglePlus, nativeGooglePlusFriendList), "nativeGooglePlusFriendList")
JNIEXPORT void JNICALL N2(N2CustomGooglePlus, nativeCustomGooglePlusConnect)(JNIEnv *env, jclass c, jboolean connect, jint err) {
    standin_record(env, "nativeCustomGooglePlusConnect", "%s,%d", TF(connect), err);
}
VZSI(N2(N2ZalvovanSPC, nativeZalvovanPCAuthenticateListener), "nativeZalvovanPCAuthenticateListener")

/* N2ZalvovanSPush */
VZSI(N2(N2ZalvovanSPush, nativeSendPushNotification), "nativeSendPushNotification")
VZSI(N2(N2ZalvovanSPush, nativeGetUsePushNotificationList), "nativeGetUsePushNotificationList")
VZSI(N2(N2ZalvovanSPush, nativeSetUsePushNotification), "nativeSetUsePushNotification")
VZSI(N2(N2ZalvovanSPush, nativeSetAllowPushNotification), "nativeSetAllowPushNotification")
JNIEXPORT void JNICALL N2(N2ZalvovanSPush, nativeGetAllowPushNotification)(JNIEnv *env, jclass c, jboolean ok,
        jstring json, jint n, jboolean notice, jboolean game, jboolean night) {
    char b[8192];
    standin_record(env, "nativeGetAllowPushNotification", "%s,%s,%d,%s,%s,%s", TF(ok), standin_str(env, json, b, sizeof b), n,
            TF(notice), TF(game), TF(night));
}

/* N2ZalvovanSUiView: status 0 opened, 1 closed, 2 failed, 3 rewarded */
VI(N2(N2ZalvovanSUiView, nativeUiViewCafe), "nativeUiViewCafe")
VI(N2(N2ZalvovanSUiView, nativeUiViewCoupon), "nativeUiViewCoupon")
VI(N2(N2ZalvovanSUiView, nativeUiViewFreeCharge), "nativeUiViewFreeCharge")
VI(N2(N2ZalvovanSUiView, nativeUiViewTermsOfService), "nativeUiViewTermsOfService")
VI(N2(N2ZalvovanSUiView, nativeUiViewGameReview), "nativeUiViewGameReview")
VI(N2(N2ZalvovanSUiView, nativeUiViewNotice), "nativeUiViewNotice")
VI(N2(N2ZalvovanSUiView, nativeUiViewSelfCertification), "nativeUiViewSelfCertification")
VI(N2(N2ZalvovanSUiView, nativeUiViewCustomerSupport), "nativeUiViewCustomerSupport")
JNIEXPORT void JNICALL N2(N2ZalvovanSUiView, nativeUiViewPromotion)(JNIEnv *env, jclass c, jint status, jint type) {
    standin_record(env, "nativeUiViewPromotion", "%d,%d", status, type);
}
VI(N2(N2ZalvovanSUiView, nativeUiViewQuickMenu), "nativeUiViewQuickMenu")
VI(N2(N2ZalvovanSUiView, nativeUiViewExit), "nativeUiViewExit")

/* N2ZalvovanSUtil, N2ZalvovanSCommonLog */
VSI(N2(N2ZalvovanSUtil, nativeGetTimeZone), "nativeGetTimeZone")
VSI(N2(N2ZalvovanSUtil, nativeGetNMDeviceKey), "nativeGetNMDeviceKey")
VSI(N2(N2ZalvovanSCommonLog, nativeCommonLogElementListener), "nativeCommonLogElementListener")
V0(N2(N2ZalvovanSCommonLog, nativeCommonLogEventListener), "nativeCommonLogEventListener")

/* N2ZalvovanSTwitter, N2ZalvovanSVNG, N2ZalvovanSZalo */
VZSI(N2(N2ZalvovanSTwitter, nativeTwitterMyInfo), "nativeTwitterMyInfo")
VI(N2(N2ZalvovanSVNG, nativeVNGWallet), "nativeVNGWallet")
VZSI(N2(N2ZalvovanSZalo, nativeZaloMyInfo), "nativeZaloMyInfo")
VZSI(N2(N2ZalvovanSZalo, nativeZaloInvite), "nativeZaloInvite")
VZSI(N2(N2ZalvovanSZalo, nativeZaloFriendList), "nativeZaloFriendList")

/* com.zalvovan.N2.ZalvovanS: the older bridge. The stand-in is no release build and plays in the dev zone. */
V0(OLD(ZalvovanS, NativeInitialize), "NativeInitialize")
JNIEXPORT void JNICALL OLD(ZalvovanS, NativeOnResult)(JNIEnv *env, jclass c, jint state, jint result,
        jstring domain, jstring message, jstring json) {
    char d[1024], m[2048], j[8192];
    standin_record(env, "ZalvovanS.NativeOnResult", "%d,%d,%s,%s,%s", state, result, standin_str(env, domain, d, sizeof d),
            standin_str(env, message, m, sizeof m), standin_str(env, json, j, sizeof j));
}
JNIEXPORT jboolean JNICALL OLD(ZalvovanS, isRealBuild)(JNIEnv *env, jclass c) {
    standin_record(env, "isRealBuild", "");
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL OLD(ZalvovanS, isZoneReal)(JNIEnv *env, jclass c) {
    standin_record(env, "isZoneReal", "");
    return JNI_FALSE;
}
JNIEXPORT void JNICALL OLD(NMFacebook, NativeOnFacebookResult)(JNIEnv *env, jclass c, jint type, jstring json) {
    char b[8192];
    standin_record(env, "NativeOnFacebookResult", "%d,%s", type, standin_str(env, json, b, sizeof b));
}
JNIEXPORT void JNICALL OLD(NMResult, NativeOnResult)(JNIEnv *env, jclass c, jint state, jint result,
        jstring domain, jstring message, jstring json) {
    char d[1024], m[2048], j[8192];
    standin_record(env, "NMResult.NativeOnResult", "%d,%d,%s,%s,%s", state, result, standin_str(env, domain, d, sizeof d),
            standin_str(env, message, m, sizeof m), standin_str(env, json, j, sizeof j));
}

/* kr.co.seltetro.utils.ZalvovanSocial, Social */
V0(UT(ZalvovanSocial, NativeUsedChannelOption), "NativeUsedChannelOption")
V0(UT(ZalvovanSocial, NativeNewChannelOption), "NativeNewChannelOption")
V0(UT(ZalvovanSocial, NativeChannelModifiedOption), "NativeChannelModifiedOption")
V0(UT(ZalvovanSocial, NativeReceiveReward), "NativeReceiveReward")
VS(UT(Social, NativeMyInfo), "NativeMyInfo")
VS(UT(Social, NativeFriendInfo), "NativeFriendInfo")
