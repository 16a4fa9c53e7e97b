/*
 * Checks the role name before asking LoginScreen to create the role. It checks for masked words,
 * then for an empty name, then the length, and the first failure stops the request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

class CreateRoleClickListener implements ClickListener {
    final LoginScreen screen;

    CreateRoleClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        String[] result = GameData.replaceMaskWord(this.screen.roleNameInput.getText(), true);
        // replaceMaskWord reports a sensitive word it finds in its second element; a non-empty one
        // blocks creation with a two-second message.
        if (result != null && result.length >= 2 && !CommonUtils.isNullOrEmpty(result[1])) {
            DialogUtil.showTimed("", "存在敏感字，无法创建", null, 0, 2000L, 0, 0);
        } else {
            GameData.newRoleName = this.screen.roleNameInput.getText().toString();
            if (GameData.newRoleName == null || GameData.newRoleName.equals("")) {
                DialogUtil.showMessage("提示", "请输入角色名", null);
            } else {
                // The selected role id is copied only when a renderer exists; otherwise
                // GameData.newRoleIndex keeps its earlier value.
                if (this.screen.roleRenderer != null) {
                    GameData.newRoleIndex = this.screen.roleRenderer.getSelectedRoleId();
                }
                // The name must pass checkLengthRange with the bounds 5 and 2 before the create
                // request is sent.
                if (LoginScreen.checkLengthRange("角色名", GameData.newRoleName, 5, 2)) {
                    this.screen.sendCreateRole();
                }
            }
        }
        return true;
    }
}
