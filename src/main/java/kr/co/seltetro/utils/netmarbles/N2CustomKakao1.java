package kr.co.seltetro.utils.netmarbles;

import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.zalvovan.Kakao;
import com.zalvovan.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * This game's Kakao parts, loaded by N2ZalvovanSKakao by name: its profile, messages and story go
 * through the com.zalvovan.Kakao calls and answer native code through the base's listeners.
 * Received messages stay with the base: the SDK has no call for them.
 */
public class N2CustomKakao1 extends N2ZalvovanSKakao {
    /** This game's Kakao message and story template IDs. */
    static final String MESSAGE_TEMPLATE_ID = "4187";
    static final String STORY_TEMPLATE_ID = "4188";

    @Override
    public void KakaoRequestMyProfileListeneronReceived(final Result result, final Kakao.KakaoProfile profile) {
        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                N2KakaoRequestMyProfile ret = new N2KakaoRequestMyProfile();
                ret.result = result;
                ret.profile = profile;

                String msg = new Gson().toJson(ret);
                nativeKakaoMyInfo(result.isSuccess(), msg, msg.length());
            }
        });
    }

    /** An unknown receiver goes to the SDK as null, which answers it with its failure result. */
    @Override
    public void sendKakaoMessage(String receiverInfo, String title, String text, String buttonLabel) {
        Kakao.sendMessage(getKakaoProfile(receiverInfo), MESSAGE_TEMPLATE_ID, tags(title, text, buttonLabel), mKakaoSendMessageListener);
    }

    @Override
    public void sendKakaoMessageWithBitmap(String receiverInfo, String title, String text, String buttonLabel, String imagePath) {
        Kakao.sendMessage(getKakaoProfile(receiverInfo), MESSAGE_TEMPLATE_ID, BitmapFactory.decodeFile(imagePath),
                tags(title, text, buttonLabel), mKakaoSendMessageListener);
    }

    /** The SDK's story post takes the text only; the app name and image have no place in it. */
    @Override
    public void postKakaoStory(String text, String appName, String imagePath) {
        Kakao.postStory(STORY_TEMPLATE_ID, text, mKakaoPostStoryListener);
    }

    private static Map<String, String> tags(String title, String text, String buttonLabel) {
        Map<String, String> tags = new HashMap<>();
        tags.put("title", title);
        tags.put("text", text);
        tags.put("button", buttonLabel);
        return tags;
    }
}
