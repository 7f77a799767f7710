/* Stand-in of cocos2d-x's Cocos2dxEditBox: the engine's text field, telling a listener of back presses. */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    public interface OnBackPressListener {
        void onBackPress();
    }

    private OnBackPressListener mOnBackPressListener;

    public Cocos2dxEditBox(Context context) {
        super(context);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        mOnBackPressListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnBackPressListener != null) {
            mOnBackPressListener.onBackPress();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
