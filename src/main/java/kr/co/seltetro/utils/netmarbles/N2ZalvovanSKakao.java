/*
 * Bridges the Kakao SDK to native code: each static J* method posts an SDK request to the UI
 * thread with the listener stored in a public static field at the time the runnable runs. Most
 * listeners move the result to the rendering thread, turn it into JSON with Gson and pass a
 * success flag, the JSON and its length to a native method. Messaging, story posting,
 * receive-message setup and my-profile handling go through mN2CustomKakaoImpl instead, which the
 * static initializer sets once. The friends listener caches both friend lists, and getKakaoProfile
 * searches that cache by Kakao ID.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.zalvovan.Kakao;
import com.zalvovan.Result;

import java.util.List;

public class N2ZalvovanSKakao {
    /**
     * Instance the static J* delegators and the my-profile listener call into; after static
     * initialization it holds a reflectively created custom subclass, or a base instance whose
     * instance methods do nothing.
     */
    public static N2ZalvovanSKakao mN2CustomKakaoImpl;

    /**
     * Friend cache read by getKakaoProfile; set by setFriends or by the friends listener, which
     * clears it first and refills it only on success.
     */
    public static List<Kakao.KakaoProfile> mKakaoAppBuddyList;
    public static List<Kakao.KakaoProfile> mKakaoBuddyList;

    public static class N2KakaoRequestMyProfile {
        public Result result;
        public Kakao.KakaoProfile profile;
    }

    /**
     * Gson turns this into a JSON object with the keys result, appBuddyList and buddyList for
     * nativeKakaoFriendList.
     */
    public static class N2KakaoRequestFriends {
        public Result result;
        public List<Kakao.KakaoProfile> appBuddyList;
        public List<Kakao.KakaoProfile> buddyList;
    }

    /**
     * Each native callback gets the result's success flag, the JSON text and msg.length(), which
     * counts UTF-16 chars, so a Korean nickname counts one per letter rather than its UTF-8 bytes.
     */
    public static native void nativeKakaoUnregister(boolean success, String message, int messageSize);

    public static native void nativeKakaoMyInfo(boolean success, String message, int messageSize);

    public static native void nativeKakaoFriendList(boolean success, String message, int messageSize);

    public static native void nativeKakaoSendMessage(boolean success, String message, int messageSize);

    public static native void nativeKakaoStory(boolean success, String message, int messageSize);

    public static void setFriends(List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList) {
        mKakaoAppBuddyList = appBuddyList;
        mKakaoBuddyList = buddyList;
    }

    /**
     * Base version does nothing, so without a custom subclass the profile result the SDK delivers
     * is dropped and no native callback fires.
     */
    public void KakaoRequestMyProfileListeneronReceived(Result result, Kakao.KakaoProfile profile) {

    }

    static {
        // Runs once when the class is initialized, so any static J* method already finds
        // mN2CustomKakaoImpl set.
        setN2CustomKakaoImpl();
    }

    private static void setN2CustomKakaoImpl(){
        try {
            // Any Exception, such as a missing class or a cast failure because the class does not
            // extend this one, leaves the field null here.
            mN2CustomKakaoImpl = (N2ZalvovanSKakao) Class.forName("kr.co.seltetro.utils.netmarbles.N2CustomKakao1")
                    .newInstance();
        } catch (Exception e) {
            mN2CustomKakaoImpl = null;
        }
        // Falls back to the base class so the delegating calls never find a null instance after
        // initialization.
        if(null == mN2CustomKakaoImpl) mN2CustomKakaoImpl = new N2ZalvovanSKakao();
    }

    public static void JkakaoUnregister() {
        // The listener field is read when the runnable runs on the UI thread, so a replacement set
        // before then is the one used.
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kakao.unregister(mKakaoUnregisterListener);
            }
        });
    }

    /**
     * Public and non-final so that N2ZalvovanSManager can replace it. The replacement takes
     * effect on the next JkakaoUnregister call.
     */
    public static Kakao.UnregisterListener mKakaoUnregisterListener = new Kakao.UnregisterListener() {
        @Override
        public void onUnregister(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String msg = gson.toJson(result);
                    // Only the Result is serialized here, unlike the friends and PC callbacks,
                    // which wrap extra fields.
                    nativeKakaoUnregister(result.isSuccess(), msg.toString(), msg.toString().length());
                }
            });
        }
    };

    public static Kakao.RequestTalkProfileListener mKakaoRequestMyProfileListener = new Kakao.RequestTalkProfileListener() {
        @Override
        public void onReceived(Result result, Kakao.KakaoProfile kakaoProfile) {
            // Forwards on whatever thread the SDK calls back on; unlike the other listeners it
            // does not hop to the rendering thread.
            mN2CustomKakaoImpl.KakaoRequestMyProfileListeneronReceived(result,kakaoProfile);
        }
    };

    public static void JgetKakaoMyInfo() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kakao.requestTalkProfile(mKakaoRequestMyProfileListener);
            }
        });
    }

    public static Kakao.RequestFriendsListener mKakaoRequestFriendsListener = new Kakao.RequestFriendsListener() {
        @Override
        public void onReceived(final Result result, final List<Kakao.KakaoProfile> appBuddyList, final List<Kakao.KakaoProfile> buddyList) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing first means a failed request leaves both caches null, so
                    // getKakaoProfile returns null until a later success or setFriends call.
                    mKakaoAppBuddyList = null;
                    mKakaoBuddyList = null;
                    if (result.isSuccess()) {
                        mKakaoAppBuddyList = appBuddyList;
                        mKakaoBuddyList = buddyList;
                    }

                    N2KakaoRequestFriends ret = new N2KakaoRequestFriends();
                    ret.result = result;
                    // The lists go into the JSON even when the request failed, though the cache is
                    // not updated then.
                    ret.appBuddyList = appBuddyList;
                    ret.buddyList = buddyList;

                    Gson gson = new Gson();
                    String msg = gson.toJson(ret);
                    nativeKakaoFriendList(result.isSuccess(), msg.toString(), msg.toString().length());
                }
            });
        }
    };

    public static void JgetKakaoFriendList() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kakao.requestFriends(mKakaoRequestFriendsListener);
            }
        });
    }

    /**
     * Base version does nothing. Only a custom implementation handles received messages.
     */
    public void setKakaoReceiveMessage() {

    }

    /**
     * Delegates to the custom implementation's setKakaoReceiveMessage.
     */
    public static void JsetKakaoReceiveMessage(){
        mN2CustomKakaoImpl.setKakaoReceiveMessage();
    }

    /**
     * Searches the app buddy list first, then the buddy list, and returns the first profile whose
     * Kakao ID equals receiverInfo; for example an ID present in both lists yields the app buddy
     * entry. Returns null when neither list holds it or both are null. receiverInfo must be
     * non-null whenever a cached list has entries, because equals is called on it.
     */
    static Kakao.KakaoProfile getKakaoProfile(String receiverInfo) {
        if (mKakaoAppBuddyList != null) {
            for (Kakao.KakaoProfile profile : mKakaoAppBuddyList) {
                if (receiverInfo.equals(profile.getKakaoID())) {
                    return profile;
                }
            }
        }

        if (mKakaoBuddyList != null) {
            for (Kakao.KakaoProfile profile : mKakaoBuddyList) {
                if (receiverInfo.equals(profile.getKakaoID())) {
                    return profile;
                }
            }
        }

        return null;
    }

    public static Kakao.SendMessageListener mKakaoSendMessageListener = new Kakao.SendMessageListener() {
        @Override
        public void onSend(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String msg = gson.toJson(result);
                    nativeKakaoSendMessage(result.isSuccess(), msg.toString(), msg.toString().length());
                }
            });
        }
    };
    /**
     * Base version does nothing, so JsendKakaoMessage sends nothing and no send callback reaches
     * native code unless a custom subclass overrides this.
     */
    public void sendKakaoMessage(String receiverInfo, String title, String text, String buttonLabel) {

    }

    public static void JsendKakaoMessage(String receiverInfo, String title, String text, String buttonLabel) {
        mN2CustomKakaoImpl.sendKakaoMessage(receiverInfo,title,text,buttonLabel);
    }

    public void sendKakaoMessageWithBitmap(String receiverInfo, String title, String text, String buttonLabel, String imagePath){

    }

    public static void JsendKakaoMessageWithBitmap(String receiverInfo, String title, String text, String buttonLabel, String imagePath) {
        mN2CustomKakaoImpl.sendKakaoMessageWithBitmap(receiverInfo,title,text,buttonLabel,imagePath);
    }

    public static Kakao.PostStoryListener mKakaoPostStoryListener = new Kakao.PostStoryListener() {
        @Override
        public void onPost(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String msg = gson.toJson(result);
                    nativeKakaoStory(result.isSuccess(), msg.toString(), msg.toString().length());
                }
            });
        }
    };
    /**
     * Base version does nothing; only an override can post and trigger mKakaoPostStoryListener.
     */
    public void postKakaoStory(String text, String appName, String imagePath){

    }

    public static void JpostKakaoStory(String text, String appName, String imagePath) {
        mN2CustomKakaoImpl.postKakaoStory(text,appName,imagePath);

    }
}
