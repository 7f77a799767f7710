/*
 * Cocos2d-x text field that also provides a static clipboard helper. It keeps the GL surface view
 * passed to setMainView. When the IME Done action fires, or Back is released before the IME
 * handles it, focus moves back to that view before the base class runs. Back presses that reach
 * onKeyDown are consumed. setMainView must be called before these events, since mView starts as
 * null.
 */
package kr.co.seltetro.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.alberex.momatr.MoodoMarble;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class EditText extends Cocos2dxEditText{
	private Cocos2dxGLSurfaceView mView = null;

	/**
	 * Uses ClipboardManager with ClipData on API 11 and above, and the older text-only clipboard
	 * below that. In both cases it then sends empty message 0 to MoodoMarble.mHandler.
	 */
	@SuppressLint("NewApi") 
	public static void copyToClipboard(String text){ 
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
			ClipboardManager clipboard = (ClipboardManager) Gateway.GetMainActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText("Copied Text", text); 
			clipboard.setPrimaryClip(clip); 
		}else{
			@SuppressWarnings("deprecation") 
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) Gateway.GetMainActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(text); 
		}
		Gateway.GetMainInstance();
		MoodoMarble.mHandler.sendEmptyMessage(0);
	}

	public EditText(Context context) {
		super(context);
	}

	public EditText(Context pContext, AttributeSet pAttrs){
		super(pContext, pAttrs);
	}

	public EditText(Context pContext, AttributeSet pAttr,int pDefStyle){
		super(pContext, pAttr, pDefStyle);
	}

	@Override
	public void setMainView(Cocos2dxGLSurfaceView pView){
		super.setMainView(pView);
		mView = pView;
	}

	@Override
	public void onEditorAction(int actionCode) {
		if (EditorInfo.IME_ACTION_DONE == actionCode) {
			Gateway.GLViewThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			mView.requestFocus();
		}

		super.onEditorAction(actionCode);
	}

	@Override
	public boolean onKeyPreIme(final int pKeyCode, final KeyEvent pKeyEvent) {
		if (pKeyEvent != null && pKeyEvent.getAction() == KeyEvent.ACTION_UP && pKeyCode == KeyEvent.KEYCODE_BACK) {
			Gateway.GLViewThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			mView.requestFocus();
		}

		return super.onKeyPreIme(pKeyCode, pKeyEvent);
	}

	/**
	 * Returning true marks Back as handled, so the base class never sees it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
