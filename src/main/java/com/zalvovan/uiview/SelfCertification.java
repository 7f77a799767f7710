package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.selfcertification.SelfCertificationDataManager;
import com.zalvovan.uiview.selfcertification.SelfCertificationDialog;
import com.zalvovan.uiview.selfcertification.SelfCertificationLog;
import com.zalvovan.util.CookieHelper;

/**
 * Opens the self-certification page from GMC2's selfCertificationUrl. The dialog reports opened,
 * closed (certified) and failed to the listener itself.
 */
public class SelfCertification implements IUIView {
    public static int SELF_CERTIFICATION;
    private static final String TAG = SelfCertification.class.getName();
    private static final String VERSION = "1.0.0.4001";

    private SelfCertificationDialog selfCertificationDialog;

    private SelfCertification() {
        android.util.Log.i(TAG, "[Plug-in Version] SelfCertification : " + VERSION);
    }

    private static class SelfCertificationHolder {
        static final SelfCertification instance = new SelfCertification();
    }

    public static SelfCertification getInstance() {
        return SelfCertificationHolder.instance;
    }

    @Override
    public void setLocation(int location, int upper) {
        SELF_CERTIFICATION = location;
    }

    @Override
    public void show(int location, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        final String url = SessionImpl.getInstance().getUrl("selfCertificationUrl");
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "selfCertificationUrl is null or empty.");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CookieHelper.setZalvovanCookies(activity, SessionImpl.getInstance().getCommonCookies());
                selfCertificationDialog = new SelfCertificationDialog(activity, com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME, url, listener);
                selfCertificationDialog.show();
            }
        });
    }

    @Override
    public void close() {
        if (selfCertificationDialog != null && selfCertificationDialog.isShowing()) {
            selfCertificationDialog.dismiss();
        }
    }

    @Override
    public void onCreatedSession() {
        if (!SelfCertificationDataManager.getVersion(ActivityManager.getInstance().getApplicationContext()).equals(VERSION)) {
            SelfCertificationDataManager.setVersion(ActivityManager.getInstance().getApplicationContext(), VERSION);
            SelfCertificationLog.sendNewVersion("SelfCertification", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int reason) {
    }

    @Override
    public void onResume() {
        if (selfCertificationDialog != null && selfCertificationDialog.isShowing()) {
            selfCertificationDialog.onResume();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        close();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (selfCertificationDialog != null && selfCertificationDialog.isShowing()) {
            selfCertificationDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
