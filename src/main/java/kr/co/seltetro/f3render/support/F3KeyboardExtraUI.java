/*
 * Inflates an input bar holding an edit text and a confirm button into the activity's content view
 * and keeps handles to it. createLayout must run first: until the bar exists, setForeground,
 * getEditText, getInputBtn and setInputBtnListener find nothing or do nothing. destroyLayout
 * detaches the bar so that createLayout can build it again.
 */
package kr.co.seltetro.f3render.support;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kr.co.seltetro.f3render.R;

public class F3KeyboardExtraUI {

	/**
	 * Defaults come from R; setResourceId replaces them and affects only layouts created
	 * afterward.
	 */
	int mLayoutID = R.layout.n2support_extra_edit_text_layout;	
	int mEditTextId = R.id.content_edit_text;
	int mInputBtnId = R.id.confirm_button;
	
	ViewGroup mViewGroup = null;
	LinearLayout mLinearLayout = null;
	
	/**
	 * Set by setForeground and cleared by createLayout; destroyLayout leaves it unchanged.
	 */
	boolean mIsForeground = false;
	
	public F3KeyboardExtraUI() {
	}
	
	public void setResourceId(int layoutId, int editTextId, int inputBtnId)
	{
		mLayoutID = layoutId;
		mEditTextId = editTextId;
		mInputBtnId = inputBtnId;
	}
	
	public void destroyLayout() {
		if( mLinearLayout != null ) {
			if( mViewGroup != null ) {
				mViewGroup.removeView(mLinearLayout);
				mViewGroup = null;
			}
			mLinearLayout = null;
		}
	}

	public boolean isForeground() {
		return mIsForeground;
	}
	
	public void setForeground() {
		// Acts at most once per created layout, since mIsForeground stays true until createLayout
		// resets it.
		if( mLinearLayout != null && mViewGroup != null && true != mIsForeground )
		{
			mIsForeground = true;
			mViewGroup.bringChildToFront(mLinearLayout);
			getEditText().requestFocus();
		}
	}
	
	public LinearLayout createLayout( Activity activity ) {
		// An existing bar is returned as is, whatever activity is passed.
		if( mLinearLayout != null ) {
			return mLinearLayout;
		}
		
		if( activity == null ) {
			return null;
		}
		
		View view = activity.getWindow().getDecorView();
		ViewGroup viewGroup = (ViewGroup)view.findViewById(android.R.id.content);
		if( viewGroup == null ) {
			return null;
		}
		
		LayoutInflater mInflater = activity.getLayoutInflater();
		// Inflating with no parent drops the root's XML layout params; the explicit params below
		// supply full width, content height and top gravity.
		LinearLayout linearLayout = (LinearLayout)mInflater.inflate(mLayoutID, null);
		if( linearLayout == null ) {
			return null;
		}
		
		mViewGroup = viewGroup;
		mLinearLayout = linearLayout;
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		// Index 0 places the bar beneath the content view's existing children until setForeground
		// brings it to the front.
		mViewGroup.addView(mLinearLayout, 0, layoutParams);
		mLinearLayout.setVisibility(View.VISIBLE);
		mIsForeground = false;
		
		return mLinearLayout;
	}
	
	public int getEditTextId() {
		return mEditTextId;
	}
	
	public int getInputBtnId() {
		return mInputBtnId;
	}
	
	public LinearLayout getLayout() {
		return mLinearLayout;
	}
	
	public View findViewById(int id) {
		if( mLinearLayout == null ) {
			return null;
		}
		return mLinearLayout.findViewById(id);
	}
	
	public EditText getEditText() {
		return (EditText)findViewById( getEditTextId() );
	}
	
	public Button getInputBtn() {
		return (Button)findViewById( getInputBtnId() );
	}
	
	public void setInputBtnListener(View.OnClickListener listener) {
		Button btn = getInputBtn();
		if( btn != null ) {
			btn.setOnClickListener(listener);
		}
	}
}
