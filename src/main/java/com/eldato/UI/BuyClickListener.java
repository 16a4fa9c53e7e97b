/*
 * Click handler for the buy button that checks the selected slot's state, and sometimes bag space,
 * before handing off to the shop's confirmBuy.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class BuyClickListener implements ClickListener {
    final SecretShop owner;

    BuyClickListener(SecretShop owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget sender) {
        // A type of 1 marks the slot as already bought; ShopResponseHandler sets it after a
        // successful purchase.
        if (owner.shopItemTypes[owner.selectedSlot] == 1) {
            DialogUtil.showMessage("提示", "已购买", null);
        } else {
            // Only entries with recipeCount 0 need a free bag slot.
            if (owner.shopItems[owner.selectedSlot].recipeCount == 0) {
                if (GameData.getInstance().getBagFreeSlots() <= 0) {
                    DialogUtil.showMessage("提示", "背包空间不足", null);
                } else {
                    owner.confirmBuy();
                }
            } else {
                // 直接购买
                owner.confirmBuy();
            }
        }
        return true;
    }
}
