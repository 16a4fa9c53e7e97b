/*
 * Click handler that opens the refresh panel, first rebuilding the refresh items only when the
 * current role's level falls in a different ShopItemTable group or the list is missing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ShopItemTable;

class SelectClickListener implements ClickListener {
    final SecretShop owner;

    SelectClickListener(SecretShop owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget sender) {
        // Without loaded roles the click does nothing, but it still counts as handled.
        if (GameData.getInstance().roles != null)
        {
        	int lv = GameData.getInstance().roles[GameData.roleIndex].getLevel();
            if (owner.pendingIndex != ShopItemTable.findGroup(lv)
                    || owner.refreshItems == null) {
                owner.buildRefreshItems();
                // Caching the group lets later clicks at the same level reuse refreshItems.
                owner.pendingIndex = ShopItemTable.findGroup(lv);
            }
            owner.showRefreshPanel = true;
            owner.buildRefreshList = true;
        }
        return true;
    }
}
