/*
 * Stand-in of the Facebook SDK's GameRequestDialog. There is no dialog: the person sends the
 * request to standin.FacebookStandIn.recipients, or cancels, as the stand-in says (the request is
 * kept there as "DIALOG apprequests"), and the answer comes back on the main thread as the dialog
 * activity's result, through the CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

import standin.FacebookStandIn;

public final class GameRequestDialog {
    public static final class Result {
        String requestId;
        List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode();
    private CallbackManager mCallbackManager;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        mCallbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void show(GameRequestContent content) {
        final boolean accepts = FacebookStandIn.accepts;
        final Intent data = new Intent();
        if (accepts) {
            ArrayList<String> to = new ArrayList<>(FacebookStandIn.recipients);
            Bundle params = new Bundle();
            params.putString("title", content.getTitle());
            params.putString("message", content.getMessage());
            params.putString("filters", String.valueOf(content.getFilters()));
            params.putStringArrayList("to", to);
            FacebookStandIn.answer("DIALOG", "apprequests", params);
            data.putExtra("request", FacebookStandIn.newId());
            data.putStringArrayListExtra("to", to);
        }
        final CallbackManager callbackManager = mCallbackManager;
        FacebookStandIn.later(() -> {
            if (callbackManager != null) {
                callbackManager.onActivityResult(REQUEST_CODE, accepts ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        });
    }
}
