/*
 * Stand-in of cocos2d-x's Cocos2dxActivity (the game engine's host activity). It builds the frame
 * layout with the GL view, its edit box and the splash view, and calls onAfterSurfaceCreated on the
 * UI thread once the (stand-in) surface exists. No rendering happens here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout = null;
    protected Cocos2dxGLSurfaceView mGLSurfaceView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams match = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(match);

        Cocos2dxEditBox editBox = new Cocos2dxEditBox(this);
        mFrameLayout.addView(editBox, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mGLSurfaceView.setCocos2dxEditText(editBox);
        mFrameLayout.addView(mGLSurfaceView, match);

        View splash = new View(this);
        splash.setId(getResources().getIdentifier("splashview", "id", getPackageName()));
        splash.setBackgroundColor(0xFF202040);
        mFrameLayout.addView(splash, match);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onAfterSurfaceCreated();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }

    /** Called on the UI thread once the GL surface has been created. */
    public void onAfterSurfaceCreated() {
    }
}
