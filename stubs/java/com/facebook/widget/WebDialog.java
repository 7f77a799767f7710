/*
 * Stand-in of the Facebook SDK 3.x's WebDialog (request and feed dialogs). There is no web page:
 * the person sends or cancels as standin.FacebookStandIn says (what is sent is kept there as
 * "DIALOG apprequests" or "DIALOG feed"), and the listener hears of it on the main thread.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import standin.FacebookStandIn;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
        this.action = action;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        final boolean accepts = FacebookStandIn.accepts;
        final Bundle values = new Bundle();
        if (accepts) {
            FacebookStandIn.answer("DIALOG", action, parameters);
            String id = FacebookStandIn.newId();
            values.putString(action.equals("feed") ? "post_id" : "request", id);
        }
        FacebookStandIn.later(() -> {
            if (listener != null) {
                listener.onComplete(values, accepts ? null : new FacebookOperationCanceledException("User canceled the dialog."));
            }
        });
    }

    public abstract static class Builder<T extends Builder<T>> {
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        Builder(String action, Bundle parameters) {
            this.action = action;
            this.parameters = parameters == null ? new Bundle() : parameters;
        }

        @SuppressWarnings("unchecked")
        public T setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (T) this;
        }

        public WebDialog build() {
            return new WebDialog(action, parameters, listener);
        }
    }

    public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super("apprequests", parameters);
        }
    }

    public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super("feed", parameters);
        }
    }
}
