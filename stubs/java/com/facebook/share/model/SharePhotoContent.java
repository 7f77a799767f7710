/* Stand-in of the Facebook SDK's SharePhotoContent: the photos a share dialog posts. */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = new ArrayList<>(builder.photos);
    }

    @Override
    public Bundle toParameters() {
        Bundle b = new Bundle();
        b.putInt("photos", photos.size());
        b.putString("caption", photos.isEmpty() ? null : photos.get(0).getCaption());
        return b;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
