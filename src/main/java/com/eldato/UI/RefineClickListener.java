/*
 * Handles the plain refine button. It checks each material's inventory total against its required
 * count and stops at the first shortfall with a message naming the product. Only when every
 * material is covered does it send a mode 0 refine request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.InventoryItem;

class RefineClickListener implements ClickListener {
    final RefineDialog owner;

    RefineClickListener(RefineDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public boolean handle(Widget view) {
        for (int i = 0; owner.materialItems != null && i < owner.materialItems.length; i++) {
            // These shared dialog fields are also overwritten by draw() for every slot on each
            // frame.
            owner.ownedCount = InventoryItem.totalAmount(owner.materialItems[i].getType(), owner.materialItems[i].getNum());
            owner.requiredCount = owner.materialItems[i].getCount();

            if (owner.ownedCount < owner.requiredCount) {
                DialogUtil.showMessage("炼丹", "背包中缺少炼制" + owner.resultItem.getName() + "所需材料", null);
                return true;
            }
        }

        owner.refineMode = 0;
        owner.sendRefineRequest(owner.refineItem.getId(), owner.refineMode);
        return true;
    }
}
