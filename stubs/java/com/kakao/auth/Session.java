/* Stand-in for the Kakao SDK v2 (sign-in and social service): only the members the app calls. */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.KakaoAccount;

/**
 * The Kakao login session. open() signs in with the account the device holds (standin.KakaoAccount)
 * and reports to the callbacks on the main thread, as the SDK does.
 */
public class Session {
    private static final Session current = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String accessToken;
    private String refreshToken;

    public static Session getCurrentSession() {
        return current;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            KakaoException failure = null;
            if (KakaoAccount.user == null) {
                failure = new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, "no Kakao account on the device");
            } else if (KakaoAccount.cancelLogin) {
                failure = new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "user cancelled");
            } else {
                accessToken = "kakao-access-" + UUID.randomUUID();
                refreshToken = "kakao-refresh-" + UUID.randomUUID();
            }
            List<ISessionCallback> copy;
            synchronized (this) {
                copy = new ArrayList<>(callbacks);
            }
            for (ISessionCallback callback : copy) {
                if (failure == null) {
                    callback.onSessionOpened();
                } else {
                    callback.onSessionOpenFailed(failure);
                }
            }
        });
    }

    /** No login screen is ever started, so no result belongs to the session. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public void close() {
        accessToken = null;
        refreshToken = null;
    }
}
