/* Stand-in of cocos2d-x 2.x's Cocos2dxEditText: a text field that knows the GL view it edits for. */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    private Cocos2dxGLSurfaceView mView;

    public Cocos2dxEditText(Context context) {
        super(context);
    }

    public Cocos2dxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Cocos2dxEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMainView(Cocos2dxGLSurfaceView view) {
        mView = view;
    }
}
