/*
 * Fills the role name with a random name for the renderer's current gender. While no male name
 * list is loaded, the names are requested through sendRandomName; once a list is present, one is
 * picked locally with randomName.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class RefreshRoleClickListener implements ClickListener {
    final LoginScreen screen;

    RefreshRoleClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        if (this.screen.maleNames == null) {
            this.screen.sendRandomName(GameData.randomNameMode, this.screen.roleRenderer.getGender());
        } else if (this.screen.roleNameInput != null && this.screen.roleRenderer != null) {
            this.screen.roleNameInput.setText(this.screen.randomName(this.screen.roleRenderer.getGender()));
        }
        return true;
    }
}
