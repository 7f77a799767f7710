/*
 * Stand-in of the Facebook SDK 3.x's FacebookDialog (the Facebook app's share dialog): it can be
 * shown only when the Facebook app is installed; presenting it starts the app for a result, which
 * comes back through UiLifecycleHelper.onActivityResult.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FacebookDialog {
    public enum ShareDialogFeature {
        SHARE_DIALOG, PHOTOS
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class PendingCall {
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    static final String FACEBOOK_APP = "com.facebook.katana";
    private static final int REQUEST_CODE = 0xfacf;

    private final Activity activity;
    private final List<File> photos;

    FacebookDialog(Activity activity, List<File> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PendingCall present() {
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(FACEBOOK_APP);
        ArrayList<String> paths = new ArrayList<>();
        for (File photo : photos) {
            paths.add(photo.getPath());
        }
        intent.putStringArrayListExtra("photos", paths);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new PendingCall(REQUEST_CODE);
    }

    public static class PhotoShareDialogBuilder {
        private final Activity activity;
        private final List<File> photos = new ArrayList<>();

        public PhotoShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public PhotoShareDialogBuilder addPhotoFiles(Collection<File> files) {
            photos.addAll(files);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, photos);
        }
    }
}
