/*
 * Builds and starts asynchronous HTTP requests, each reporting its outcome through the caller's
 * HttpAsyncTaskListener. applicationSignIn posts a persistent sign token straight to the given
 * base URL. access, getProfiles and getBuddyList each append a versioned path to the base URL and
 * send the caller's cookies, joined by getCookieString, in a Cookie header. The methods keep no
 * state beyond the constant path versions.
 */
package com.zalvovan.everynetmarble;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import net.zalvovan.m.billing.raven.helper.CipherOption;
import net.zalvovan.m.billing.raven.helper.SimpleCrypto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "EveryZalvovan" 의 Network 기능 담당 클래스.
 */
public class EveryZalvovanNetwork {
    private static final String TAG = EveryZalvovanNetwork.class.getCanonicalName();

    /**
     * Path segment used by access and getProfiles, while getBuddyList uses COMMUNITY_VERSION.
     */
    private static final String PROFILE_VERSION = "v2-2";
    private static final String COMMUNITY_VERSION = "v2-3";

    /**
     * 내부 전용 API 로, 버킷 시스템등에서 로그인을 요청할 때 사용한다.
     * <p>결과는 전달받은 Listener 를 통해 보고된다.</p>
     * @param baseUrl API 의 BaseURL
     * @param gameCode 게임코드
     * @param locale Locale 정보. ex)ko-KR
     * @param persistentSignToken persistentSignToken
     * @param listener Listener
     */
    public static void applicationSignIn(String baseUrl, String gameCode, String locale, String persistentSignToken, HttpAsyncTask.HttpAsyncTaskListener listener){
        Log.d(TAG, "Request applicationSignIn");

        Map<String, String> postParameters = new HashMap<>();
        postParameters.put("persistentSignToken", persistentSignToken);
        postParameters.put("gameCode", gameCode);
        postParameters.put("locale", locale);
        // isPersisted is sent as "true" on every call, whatever the caller passes.
        postParameters.put("isPersisted", "true");

        // The request goes to baseUrl itself, with no path appended.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(baseUrl, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(postParameters, listener);
    }



    /**
     * 인자로 들어온 리스트의 각 string 뒤에 "; " 를 붙여 하나의 string 으로 만든다.
     *
     * @param cookies Cookie 로 사용될 값들의 List
     *
     * @return cookie 로 사용될 string
     */
    public static String getCookieString(List<String> cookies) {
        StringBuilder cookieStringBuilder = new StringBuilder();

        // "; " follows every entry, the last included: ["a=1", "b=2"] gives "a=1; b=2; ". An empty
        // list gives "", and a null list or null entry throws NullPointerException.
        for (String cookie : cookies) {
            cookieStringBuilder.append(cookie.concat("; "));
        }

        return cookieStringBuilder.toString();
    }

    public static void access(String baseUrl, List<String> cookies, String gameCode, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.v(TAG, "Request access");

        // With base "B" and game code "G" this gives "B/v2-2/access/G".
        String targetUrl = String.format("%s/%s/access/%s", baseUrl, PROFILE_VERSION, gameCode);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(targetUrl, "PUT");
        httpAsyncTask.addHeader("Accept", "*/*");
        httpAsyncTask.addHeader("Cookie", getCookieString(cookies));

        Map<String, String> params = new HashMap<>();
        // The empty map means the PUT carries no parameters.
        httpAsyncTask.execute(params, listener);
    }

    public static void getProfiles(String baseUrl, CipherOption cipherOption, List<String> cookies, String cn, HttpAsyncTask.HttpAsyncTaskListener listener){
        Log.v(TAG, "Request getProfiles");

        String targetUrl = String.format("%s/%s/profiles", baseUrl, PROFILE_VERSION);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(targetUrl, "GET");
        httpAsyncTask.addHeader("Accept", "*/*");
        httpAsyncTask.addHeader("Cookie", getCookieString(cookies));

        Map<String, String> params = new HashMap<>();

        // cn is replaced by its ciphertext before it is put into the parameters.
        try {
            cn = SimpleCrypto.encrypt(cn, cipherOption);
        } catch (Exception e) {
            e.printStackTrace();
            // On any encryption failure the listener gets code 196610 and a null second argument,
            // and the task built above is never executed.
            listener.onReceive(new Result(196610, "Fail to encrypt 'cn', Check your parameter."), null);
            return;
        }

        params.put("cn", cn);
        httpAsyncTask.execute(params, listener);
    }

    public static void getBuddyList(String baseUrl,List<String> cookies, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.v(TAG, "Request getBuddyList");

        String targetUrl = String.format("%s/%s/buddies", baseUrl, COMMUNITY_VERSION);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(targetUrl, "GET");
        httpAsyncTask.addHeader("Content-type", "text/plain");
        httpAsyncTask.addHeader("Cookie", getCookieString(cookies));

        // Unlike the other requests, no parameter map is passed.
        httpAsyncTask.execute(listener);
    }
}
