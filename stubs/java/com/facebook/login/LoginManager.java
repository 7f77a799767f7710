/*
 * Stand-in of the Facebook SDK's LoginManager (4.x). There is no login screen: the person accepts
 * or cancels as standin.FacebookStandIn says, and the answer comes back on the main thread as the
 * login activity's result, through the CallbackManager that registered the login callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import standin.FacebookStandIn;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    private CallbackManager mCallbackManager;
    private final Set<String> mRequested = new HashSet<>();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return true;
            }
            Set<String> granted = new HashSet<>(mRequested);
            AccessToken current = AccessToken.getCurrentAccessToken();
            Set<String> all = new HashSet<>(granted);
            if (current != null) {
                all.addAll(current.getPermissions());
            }
            AccessToken token = new AccessToken(FacebookStandIn.token, FacebookStandIn.userId, all);
            AccessToken.setCurrentAccessToken(token);
            FacebookStandIn.dataAccessActive = true;
            callback.onSuccess(new LoginResult(token, granted));
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void reauthorizeDataAccess(Activity activity) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        logIn(current == null ? new HashSet<String>() : current.getPermissions());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        mRequested.clear();
        if (permissions != null) {
            mRequested.addAll(permissions);
        }
        final CallbackManager callbackManager = mCallbackManager;
        final boolean accepts = FacebookStandIn.accepts;
        FacebookStandIn.later(() -> {
            if (callbackManager != null) {
                callbackManager.onActivityResult(REQUEST_CODE, accepts ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
            }
        });
    }
}
