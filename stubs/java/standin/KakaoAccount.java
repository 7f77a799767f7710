package standin;

import com.kakao.auth.Session;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The Kakao account on the device, as the Kakao SDK stand-in (stubs/java/com/kakao) sees it: what a
 * run gives it is what sign-in, profiles and friends answer, and what the app sends is kept here.
 */
public final class KakaoAccount {
    /** The signed-in Kakao user; null: no account, the login fails. */
    public static UserProfile user;
    /** Whether the user has signed up to (is linked with) the app. */
    public static boolean signedUp;
    /** The user cancels the login. */
    public static boolean cancelLogin;
    /** null: the user has no KakaoTalk profile. */
    public static KakaoTalkProfile talkProfile;
    public static final List<FriendInfo> registeredFriends = new ArrayList<>();
    public static final List<FriendInfo> invitableFriends = new ArrayList<>();
    /** Messages and story posts sent, "kind:receiver:template". */
    public static final List<String> sent = new ArrayList<>();

    private KakaoAccount() {
    }

    public static void reset() {
        user = null;
        signedUp = false;
        cancelLogin = false;
        talkProfile = null;
        registeredFriends.clear();
        invitableFriends.clear();
        sent.clear();
        Session.getCurrentSession().close();
    }
}
