/* Stand-in for the Kakao SDK v2 (sign-in and social service): only the members the app calls. */
package com.kakao.game;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.KakaoAccount;

/**
 * The Kakao game API, answered from the account the device holds (standin.KakaoAccount). Every
 * answer comes on the main thread; a closed session or a user not signed up to the app is an error.
 */
public final class GameAPI {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final ErrorResult SESSION_CLOSED = new ErrorResult(-401, "session is closed");

    private GameAPI() {
    }

    private static boolean refused(ApiResponseCallback<?> callback) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(SESSION_CLOSED);
            return true;
        }
        if (!KakaoAccount.signedUp) {
            callback.onNotSignedUp();
            return true;
        }
        return false;
    }

    public static void requestMe(final MeResponseCallback callback) {
        main.post(() -> {
            if (!refused(callback)) {
                callback.onSuccess(KakaoAccount.user);
            }
        });
    }

    public static void requestSignUp(final ApiResponseCallback<Long> callback, Map<String, String> properties) {
        main.post(() -> {
            if (!Session.getCurrentSession().isOpened()) {
                callback.onSessionClosed(SESSION_CLOSED);
                return;
            }
            KakaoAccount.signedUp = true;
            callback.onSuccess(KakaoAccount.user.getId());
        });
    }

    public static void requestTalkProfile(final TalkResponseCallback<KakaoTalkProfile> callback) {
        main.post(() -> {
            if (refused(callback)) {
                return;
            }
            if (KakaoAccount.talkProfile == null) {
                callback.onNotKakaoTalkUser();
            } else {
                callback.onSuccess(KakaoAccount.talkProfile);
            }
        });
    }

    public static void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback, RegisteredFriendContext context) {
        friends(callback, KakaoAccount.registeredFriends, context.offset, context.limit);
    }

    public static void requestInvitableFriends(ResponseCallback<FriendsResponse> callback, InvitableFriendContext context) {
        friends(callback, KakaoAccount.invitableFriends, context.offset, context.limit);
    }

    private static void friends(final ResponseCallback<FriendsResponse> callback, final List<FriendInfo> all,
                                final int offset, final int limit) {
        main.post(() -> {
            if (!Session.getCurrentSession().isOpened()) {
                callback.onFailure(SESSION_CLOSED);
                return;
            }
            int from = Math.min(offset, all.size());
            callback.onSuccess(new FriendsResponse(new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)))));
        });
    }

    public static void requestSendGameMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo,
                                              String templateId, Map<String, String> args) {
        send(callback, "game", friendInfo, templateId);
    }

    public static void requestSendImageMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo,
                                               String templateId, Map<String, String> args, Bitmap image) {
        send(callback, "image", friendInfo, templateId);
    }

    public static void requestSendInviteMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo,
                                                String templateId, Map<String, String> args) {
        send(callback, "invite", friendInfo, templateId);
    }

    private static void send(final TalkResponseCallback<Boolean> callback, final String kind,
                             final FriendInfo friendInfo, final String templateId) {
        main.post(() -> {
            if (refused(callback)) {
                return;
            }
            if (!friendInfo.isAllowedMsg()) {
                callback.onFailure(new ErrorResult(-531, "the receiver blocks messages"));
                return;
            }
            KakaoAccount.sent.add(kind + ":" + friendInfo.getServiceUserId() + ":" + templateId);
            callback.onSuccess(true);
        });
    }

    public static void requestPostStory(final ResponseCallback<Boolean> callback, final String title, final String url) {
        main.post(() -> {
            if (!Session.getCurrentSession().isOpened()) {
                callback.onFailure(SESSION_CLOSED);
                return;
            }
            KakaoAccount.sent.add("story:" + title + ":" + url);
            callback.onSuccess(true);
        });
    }

    public static void requestUnlink(final UnLinkResponseCallback callback) {
        main.post(() -> {
            if (refused(callback)) {
                return;
            }
            KakaoAccount.signedUp = false;
            Session.getCurrentSession().close();
            callback.onSuccess(KakaoAccount.user.getId());
        });
    }

    public static void requestLogout(final LogoutResponseCallback callback) {
        main.post(() -> {
            Session.getCurrentSession().close();
            callback.onCompleteLogout();
        });
    }
}
