/*
 * Click handler in the bag screen: it reads the first bonus of the selected inventory item as an
 * id, closes the bag, then requests training with that id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.InventoryItem;

class ReturnClickHandler implements ClickListener {
    final BagScreen owner;

    ReturnClickHandler(BagScreen bagScreen) {
        owner = bagScreen;
    }

    @Override
    public boolean handle(Widget widget) {
        int id = ((InventoryItem) owner.bagItems[owner.selIndex]).getBonuses()[0];
        owner.close();
        HeroMenu.requestTrain(id);
        return true;
    }
}
