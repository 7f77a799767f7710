/* Stand-in for the Kakao SDK v2 (sign-in and social service): only the members the app calls. */
package com.kakao.auth;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/** A request that needs an open session and a user signed up to the app. */
public abstract class ApiResponseCallback<T> extends ResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public void onNotSignedUp() {
    }

    @Override
    public void onFailure(ErrorResult errorResult) {
    }
}
