/*
 * Opens HeroMenu's mode 5 for currentRole, refusing the main role and roles that have already
 * inherited. It sets inheritType to 1 when fullInherit is set and to 0 otherwise. It then calls
 * computeInheritCost and styles confirmButton before the mode switch, so InheritClickHandler works
 * with the new type.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class StartInheritHandler implements ClickListener {
    final HeroMenu owner;

    StartInheritHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget w) {
        if (owner.currentRole.getRoleId() == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
            DialogUtil.showMessage("\u63d0\u793a", "\u4e3b\u89d2\u4e0d\u80fd\u4f20\u627f\uff01", null);
        } else if (owner.currentRole.inherited) {
            DialogUtil.showMessage("\u63d0\u793a", new StringBuilder().append("<0xffff0000>").append(owner.currentRole.name).append("</>\u5df2\u4f20\u627f\u8fc7\u4e86\uff01").toString(), null);
        } else {
            // A candidate equal to currentRole is dropped, since a role may not be both giver and
            // receiver.
            if (owner.inheritCandidate != null && owner.currentRole.getRoleId() == owner.inheritCandidate.getRoleId()) {
                owner.inheritCandidate = null;
            }
            if (owner.fullInherit) {
                owner.inheritType = 1;
            } else {
                owner.inheritType = 0;
            }
            owner.computeInheritCost();
            owner.confirmButton.setNormalBackground(owner.buttonImage);
            owner.confirmButton.setFocusBackground(owner.buttonPressImage);
            owner.mode = 5;
        }
        return true;
    }
}
