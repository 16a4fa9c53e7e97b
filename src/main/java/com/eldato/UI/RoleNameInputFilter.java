/*
 * On confirm, strips spaces from the role name, writes it back, and then screens it for masked
 * words.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

class RoleNameInputFilter implements TextConfirmListener {
    final LoginScreen screen;

    RoleNameInputFilter(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.TextConfirmListener
    public void onTextConfirmed(GLEditText numberInput) {
        String text = numberInput.getText();
        if (!CommonUtils.isNullOrEmpty(text)) {
            String removeSpaces = LoginScreen.removeSpaces(text.trim());
            numberInput.setText(removeSpaces);
            text = removeSpaces;
        }
        // Null or empty text ends the check here, whether it came in that way or not.
        if (CommonUtils.isNullOrEmpty(text)) {
            return;
        }
        String[] result = GameData.replaceMaskWord(text, true);
        // A word found in result[1] is shown for two seconds. Otherwise the length of the role
        // name field is checked with the bounds 5 and 2.
        if (result != null && result.length >= 2) {
            if (CommonUtils.isNullOrEmpty(result[1])) {
                LoginScreen.checkLengthRange("角色名", this.screen.roleNameInput.getText(), 5, 2);
            } else {
                DialogUtil.showTimed("", result[1], null, 0, 2000L, 0, 0);
            }
        }
    }
}
