/* Stand-in for the Kakao SDK v2 (sign-in and social service): only the members the app calls. */
package com.kakao.auth;

public final class KakaoSDK {
    private static KakaoAdapter adapter;

    private KakaoSDK() {
    }

    public static class AlreadyInitializedException extends RuntimeException {
    }

    public static synchronized void init(KakaoAdapter kakaoAdapter) {
        if (adapter != null) {
            throw new AlreadyInitializedException();
        }
        adapter = kakaoAdapter;
    }
}
