package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;

import com.alberex.achievement.AchievementManager;
import com.zalvovan.EveryZalvovan;
import com.zalvovan.Facebook;
import com.zalvovan.GooglePlus;
import com.zalvovan.Kakao;
import com.zalvovan.ZalvovanPC;
import com.zalvovan.Push;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;

/**
 * Lazily created singleton that forwards activity lifecycle events to the session and lets callers
 * replace the static SDK listeners in the N2ZalvovanS* classes.
 */
public class N2ZalvovanSManager {

    private static N2ZalvovanSManager mInstance = null;
    public static N2ZalvovanSManager getInstance(){

        // The class lock makes sure only one instance is created when threads race on the first
        // call.
        synchronized (N2ZalvovanSManager.class) {
            if(mInstance == null)
                mInstance = new N2ZalvovanSManager();
        }
        return mInstance;
    }

    private N2ZalvovanSManager(){}

    /**
     * 초기화 함수
     *
     * @param activity
     * @param glView
     */
    public void init(Activity activity, GLSurfaceView glView) {
        N2ZalvovanSCommon.getInstance().setActivity(activity);
        N2ZalvovanSCommon.getInstance().setGLSurfaceView(glView);
        // The SDK's context, before any session: the device key (Util.getNMDeviceKey) reads it.
        ActivityManager.getInstance().setApplicationContext(activity);
        // The request codes AchievementManager opens the leaderboard and achievements screens with
        // (REQUEST_LEADERBOARD, REQUEST_ACHIEVEMENTS), so onActivityResult sees their reconnect result.
        N2ZalvovanSCommon.getInstance().setGoogleLeaderboard(AchievementManager.REQUEST_LEADERBOARD);
        N2ZalvovanSCommon.getInstance().setGoogleAchievements(AchievementManager.REQUEST_ACHIEVEMENTS);
    }

    public void setActivity(final Activity activity) {
        // Does nothing until a session exists. In that case even the common activity is left
        // unchanged.
        if (!N2ZalvovanSCommon.getInstance().checkSession()) return;

        N2ZalvovanSCommon.getInstance().getSession().setActivity(activity);
        N2ZalvovanSCommon.getInstance().setActivity(activity);
    }


    /**
     * 구글 관련 확인
     *
     * @param requestCode   요청 코드
     * @param resultCode    결과 코드
     * @param data          리턴 데이터
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        N2ZalvovanSCommon natiCommon = N2ZalvovanSCommon.getInstance();
        // When a leaderboard or achievements screen returns the reconnect result code, the
        // GooglePlus channel is disconnected before the result is forwarded.
        if ((requestCode == natiCommon.getGoogleLeaderboard() || requestCode == natiCommon.getGoogleAchievements())
                && resultCode == natiCommon.getGoogleResultReconnect()) {
            N2ZalvovanSSession.JdisconnectFromChannel("GooglePlus");
        }

        // The Google and Facebook handlers always receive the result. The session receives it only
        // if one exists.
        N2CustomGooglePlus.getInstance().onActivityResult(requestCode, resultCode, data);
        N2ZalvovanSFacebook.onActivityResult(requestCode, resultCode, data);

        if (natiCommon.checkSession()) {
            natiCommon.getSession().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onResume 활성화
     */
    public void onResume() {
        // Each lifecycle forwarder does nothing without a session, so it is safe to call before
        // sign-in.
        if (N2ZalvovanSCommon.getInstance().checkSession()) N2ZalvovanSCommon.getInstance().getSession().onResume();
    }

    /**
     * onPause 활성화
     */
    public void onPause() {
        if (N2ZalvovanSCommon.getInstance().checkSession()) N2ZalvovanSCommon.getInstance().getSession().onPause();
    }

    /**
     * onStop 활성화
     */
    public void onStop() {
        if (N2ZalvovanSCommon.getInstance().checkSession()) N2ZalvovanSCommon.getInstance().getSession().onStop();
    }

    /**
     * onDestroy 활성화
     */
    public void onDestroy() {
        if (N2ZalvovanSCommon.getInstance().checkSession()) N2ZalvovanSCommon.getInstance().getSession().onDestroy();
    }

    /**
     * void onConfigurationChanged(Configuration newConfig) 활성화
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (N2ZalvovanSCommon.getInstance().checkSession()) N2ZalvovanSCommon.getInstance().getSession().onConfigurationChanged(newConfig);
    }

    /**
     * void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 활성화
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (N2ZalvovanSCommon.getInstance().checkSession()) N2ZalvovanSCommon.getInstance().getSession().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //----------------------------------------------------------------------------------------------
    /**
     * 최종 로그인 결과가 나오면 호출되는 콜백을 등록
     *
     * @param listener 콜백 listener
     */
    public void setChannelSignInListener(Session.ChannelSignInListener listener) {
        // Overwrites the static default listener. The new listener is used by later requests, not
        // by requests already in flight.
        N2ZalvovanSSession.mChannelSignInListener = listener;
    }

    /**
     * @param listener 콜백 listener
     */
    public void setSignInListener(Session.SignInListener listener) {
        N2ZalvovanSSession.mSignInListener = listener;
    }

    /**
     * 소셜 계정 연결 시 호출되는 콜백을 등록
     *
     * @param listener 콜백 listener
     */
    public void setConnectToChannelListener(Session.ConnectToChannelListener listener) {
        N2ZalvovanSSession.mConnectToChannelListener = listener;
    }

    /**
     * @param listener 콜백 listener
     */
    public void setDisconnectFromChannelListener(Session.DisconnectFromChannelListener listener) {
        N2ZalvovanSSession.mDisconnectFromChannelListener = listener;
    }

    /**
     * @param listener 콜백 listener
     */
    public void setIssueOTPListener(Session.IssueOTPListener listener) {
        N2ZalvovanSSession.mIssueOTPListener = listener;
    }

    /**
     * @param listener 콜백 listener
     */
    public void setRequestOTPInfoListener(Session.RequestOTPInfoListener listener) {
        N2ZalvovanSSession.mRequestOTPInfoListener = listener;
    }

    /**
     * @param listener 콜백 listener
     */
    public void setCopyPlayerIDWithOTPListener(Session.CopyPlayerIDWithOTPListener listener) {
        N2ZalvovanSSession.mCopyPlayerIDWithOTPListener = listener;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * 카카오톡 연동 해제
     * @param listener
     */
    public void setUnregisterListener(Kakao.UnregisterListener listener) {
        // Replaces the default listener, which forwards the result to native code. With a
        // replacement, nativeKakaoUnregister is no longer called unless the new listener calls it.
        N2ZalvovanSKakao.mKakaoUnregisterListener = listener;
    }

    public void setKakaoRequestMyProfileListener(Kakao.RequestTalkProfileListener listener) {
        // The replacement also bypasses the custom implementation's
        // KakaoRequestMyProfileListeneronReceived hook.
        N2ZalvovanSKakao.mKakaoRequestMyProfileListener = listener;
    }

    public void setKakaoRequestFriendsListener(Kakao.RequestFriendsListener listener) {
        // A replacement also stops updates to the friend cache that getKakaoProfile uses.
        N2ZalvovanSKakao.mKakaoRequestFriendsListener = listener;
    }

    /**
     * 카카오톡 메시지 전송
     * @param listener
     */
    public void setKakaoSendMessageListener(Kakao.SendMessageListener listener) {
        N2ZalvovanSKakao.mKakaoSendMessageListener = listener;
    }

    /**
     * 카카오톡 스토리 포스팅
     * @param listener
     */
    public void setKakaoPostStoryListener(Kakao.PostStoryListener listener) {
        N2ZalvovanSKakao.mKakaoPostStoryListener = listener;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * 페이스북 상태 업데이트 포스팅
     * @param listener
     */
    public void setFacebookPostStatusUpdateListener(Facebook.PostStatusUpdateListener listener) {
        N2ZalvovanSFacebook.mFacebookPostStatusUpdateListener = listener;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * 구글 로그인 프로파일 확인
     * @param listener
     */
    public void setGooglePlusRequestMyProfileListener(GooglePlus.RequestMyProfileListener listener) {
        N2ZalvovanSGooglePlus.mGooglePlusRequestMyProfileListener = listener;
    }

    /**
     * 구글 플러스 친구 정보
     * @param listener
     */
    public void setGooglePlusRequestFriendsListener(GooglePlus.RequestFriendsListener listener) {
        N2ZalvovanSGooglePlus.mGooglePlusRequestFriendsListener = listener;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * EveryZalvovan 프로파일 확인
     * @param listener
     */
    public void setEveryZalvovanRequestMyProfileListener(EveryZalvovan.RequestMyProfileListener listener) {
        N2ZalvovanSEveryZalvovan.mEveryZalvovanRequestMyProfileListener = listener;
    }

    /**
     * EveryZalvovan 친구 확인
     * @param listener
     */
    public void setEveryZalvovanRequestFriendsListener(EveryZalvovan.RequestFriendsListener listener) {
        N2ZalvovanSEveryZalvovan.mEveryZalvovanRequestFriendsListener = listener;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * 푸시 전송 콜백을 등록
     * @param listener
     */
    public void setSendPushNotificationListener(Push.SendPushNotificationListener listener) {
        N2ZalvovanSPush.mSendPushNotificationListener = listener;
    }

    /**
     * 확인 콜백을 등록
     * @param listener
     */
    public void setGetUsePushNotificationListListener(Push.GetUsePushNotificationListListener listener) {
        N2ZalvovanSPush.mGetUsePushNotificationListListener = listener;
    }

    /**
     * 설정 콜백을 등록
     * @param listener
     */
    public void setSetUsePushNotificationListener(Push.SetUsePushNotificationListener listener) {
        N2ZalvovanSPush.mSetUsePushNotificationListener = listener;
    }

    /**
     * 허용 설정 콜백을 등록
     * @param listener
     */
    public void setSetAllowPushNotificationListener(Push.SetAllowPushNotificationListener listener) {
        N2ZalvovanSPush.mSetAllowPushNotificationListener = listener;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * 넷마블 PC 인증 콜백을 등록
     * @param listener
     */
    public void setZalvovanPCAuthenticateListener(ZalvovanPC.AuthenticateListener listener) {
        // Replacing this listener stops the JSON result from reaching
        // nativeZalvovanPCAuthenticateListener.
        N2ZalvovanSPC.mZalvovanPCAuthenticateListener = listener;
    }

}
