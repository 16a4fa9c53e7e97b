/*
 * Handles the keyboard's action key for the shared editText. It copies the typed text into the
 * owning GLEditText, hides the soft keyboard and the field, and then notifies any confirm
 * listener.
 */
package com.eldato.UI;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.eldato.XianMo_OL.DebugLog;

class EditorActionHandler implements TextView.OnEditorActionListener {
	private final InputMethodManager inputMethodManager;
	final GLEditText owner;
	
	EditorActionHandler(GLEditText input, InputMethodManager inputmethodmanager) {
		owner = input;
		inputMethodManager = inputmethodmanager;
	}

	@Override
	public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
		// The text is copied before the listener runs, so onTextConfirmed sees the edited value in
		// owner.text.
		owner.text = GLEditText.editText.getText().toString();
		inputMethodManager.hideSoftInputFromWindow(
				GLEditText.editText.getWindowToken(), 0);
		owner.cursorCountdown = 30;
		if (owner.listener != null)
			owner.listener.onTextConfirmed(owner);
		DebugLog.logVerbose("GLEditText", "隐藏editText输入框");
		GLEditText.editText.setVisibility(View.INVISIBLE);
		return false;
	}
}
