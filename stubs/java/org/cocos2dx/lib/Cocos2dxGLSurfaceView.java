/*
 * Stand-in of cocos2d-x's Cocos2dxGLSurfaceView. There is no GL thread here: queued events run on
 * the main looper, in order.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Cocos2dxEditBox mEditText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxEditBox getCocos2dxEditText() {
        return mEditText;
    }

    public void setCocos2dxEditText(Cocos2dxEditBox editText) {
        mEditText = editText;
    }

    @Override
    public void queueEvent(Runnable r) {
        mHandler.post(r);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
