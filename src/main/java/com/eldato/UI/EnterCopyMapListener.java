/*
 * Gates entry to the selected elite copy. The checks run in order: a copy done today asks for
 * confirmation before energy is checked, energy under 5 blocks entry with a message, a full bag
 * asks for confirmation, and otherwise the copy is entered directly.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class EnterCopyMapListener implements ClickListener {
    final EliteCopyPanel parent;

    EnterCopyMapListener(EliteCopyPanel eliteCopyPanel) {
        this.parent = eliteCopyPanel;
    }

    public boolean handle(Widget view) {
        // selectedCopy must already be set, as the grid touch does, because it is used without a
        // null check.
        parent.selectedCopy.printDebugInfo();
        if (parent.selectedCopy.isCityCopyDone()) {
            DialogUtil.showConfirm("\u8fdb\u5165", "\u4eca\u65e5\u5df2\u901a\u5173\u8fc7\u8be5\u7cbe\u82f1\u526f\u672c\uff01", new EnterConfirmCallback(this), null);
        } else if (GameData.getInstance().getEnergy() < 5) {
            DialogUtil.showMessage("\u63d0\u793a", "\u5f53\u524d\u4f53\u529b\u4e0d\u8db3\uff01",null);
        } else if (GameData.getInstance().getBagFreeSlots() <= 0) {
            DialogUtil.showConfirm("\u8fdb\u5165", "\u5f53\u524d\u80cc\u5305\u5df2\u6ee1\uff0c|\u8fdb\u5165\u5c06\u4f1a\u4e22\u5931\u6240\u6709\u7269\u54c1\u5956\u52b1\u3002|\u662f\u5426\u786e\u5b9a\u8fdb\u5165\uff1f",
                    new EnterOverweightCallback(this), null);
        } else {
            parent.enterCopy(parent.selectedCopy);
        }
        return true;
    }

}
