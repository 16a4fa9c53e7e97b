/*
 * Click handler that, when the player's gold is below the owner's context.cacheLimit, shows a
 * notice and unchecks the owner's challengeOption. It always reports the click as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class GoldShortageGuard implements ClickListener {
    final BattleScreen3 owner;

    GoldShortageGuard(BattleScreen3 clanScreen) {
        this.owner = clanScreen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        if (GameData.getInstance().getGoldHammer() < this.owner.context.cacheLimit) {
            DialogUtil.showMessage("", "当前金锭不足，无法公告天下", null);
            this.owner.challengeOption.setChecked(false);
        }
        return true;
    }
}
