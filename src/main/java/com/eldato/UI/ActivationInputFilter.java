/*
 * Normalizes the activation code field on confirm: the text is trimmed, its spaces are removed
 * with LoginScreen.removeSpaces, and the result is written back.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;

class ActivationInputFilter implements TextConfirmListener {
    final LoginScreen screen;

    ActivationInputFilter(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.TextConfirmListener
    public void onTextConfirmed(GLEditText numberInput) {
        String text = numberInput.getText();
        // Null or empty text is left as it is.
        if (CommonUtils.isNullOrEmpty(text)) {
            return;
        }
        numberInput.setText(LoginScreen.removeSpaces(text.trim()));
    }
}
