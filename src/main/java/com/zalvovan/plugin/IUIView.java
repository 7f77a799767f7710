package com.zalvovan.plugin;

import android.content.Intent;

import com.zalvovan.UIView;

/**
 * A screen kit. The session gives it its locations (setLocation) and its session events;
 * UIView.show hands it the locations it owns.
 */
public interface IUIView {
    void setLocation(int base, int upper);

    void show(int location, UIView.UIViewListener listener);

    void close();

    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int reason);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(android.content.res.Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
