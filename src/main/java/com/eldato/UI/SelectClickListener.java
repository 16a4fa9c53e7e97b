package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LevelGroup;

class SelectClickListener implements ActionListener {
    final SecretShop owner;

    SelectClickListener(SecretShop owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(GLView sender) {
        // Nothing happens without partners. currentPartnerIndex must lie within partners.
        if (GameData.getInstance().partners != null)
        {
        	int lv = GameData.getInstance().partners[GameData.currentPartnerIndex].getLevel();
            // Refresh items are rebuilt only when the current partner's level group changes or
            // none exist yet.
            if (owner.pendingIndex != LevelGroup.forLevel(lv)
                    || owner.refreshItems == null) {
                owner.buildRefreshItems();
                owner.pendingIndex = LevelGroup.forLevel(lv);
            }
            owner.showRefreshPanel = true;
            owner.buildRefreshList = true;
        }
        return true;
    }
}
