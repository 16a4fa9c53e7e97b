/*
 * Callback run after the user confirms text entry in a GLEditText.
 */
package com.eldato.UI;

public interface TextConfirmListener {
	void onTextConfirmed(GLEditText glText);
}
