/*
 * Turns off keyboard suggestions for plain text entry on an EditText; null or other views are left
 * unchanged.
 */
package kr.co.seltetro.utils;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

public class IME {
	public static void initEditText(View view) {
		if (view == null)
			return;
		
		if (view instanceof EditText) {
			((EditText)view).setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
		}
	}
}
