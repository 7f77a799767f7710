/* Stand-in of the Facebook SDK's ShareFeedContent: a feed post to another person's timeline. */
package com.facebook.share.internal;

import android.os.Bundle;

import com.facebook.share.model.ShareContent;

public final class ShareFeedContent extends ShareContent {
    private final String toId;
    private final String linkCaption;
    private final String linkDescription;

    private ShareFeedContent(Builder builder) {
        toId = builder.toId;
        linkCaption = builder.linkCaption;
        linkDescription = builder.linkDescription;
    }

    @Override
    public Bundle toParameters() {
        Bundle b = new Bundle();
        b.putString("to", toId);
        b.putString("caption", linkCaption);
        b.putString("description", linkDescription);
        return b;
    }

    public static final class Builder {
        private String toId;
        private String linkCaption;
        private String linkDescription;

        public Builder setToId(String toId) {
            this.toId = toId;
            return this;
        }

        public Builder setLinkCaption(String linkCaption) {
            this.linkCaption = linkCaption;
            return this;
        }

        public Builder setLinkDescription(String linkDescription) {
            this.linkDescription = linkDescription;
            return this;
        }

        public ShareFeedContent build() {
            return new ShareFeedContent(this);
        }
    }
}
