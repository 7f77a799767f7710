/*
 * Stand-in of the Facebook SDK's ShareDialog. There is no dialog: the person posts or cancels as
 * standin.FacebookStandIn says (the post is kept there as "DIALOG share/<mode>"), and the answer
 * comes back on the main thread as the dialog activity's result, through the CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import standin.FacebookStandIn;

public final class ShareDialog {
    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();
    private CallbackManager mCallbackManager;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        mCallbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void show(ShareContent content, Mode mode) {
        final boolean accepts = FacebookStandIn.accepts;
        final Intent data = new Intent();
        if (accepts) {
            FacebookStandIn.answer("DIALOG", "share/" + mode.name().toLowerCase(), content.toParameters());
            data.putExtra("postId", FacebookStandIn.userId + "_" + FacebookStandIn.newId());
        }
        final CallbackManager callbackManager = mCallbackManager;
        FacebookStandIn.later(() -> {
            if (callbackManager != null) {
                callbackManager.onActivityResult(REQUEST_CODE, accepts ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        });
    }
}
