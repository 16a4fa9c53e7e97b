/*
 * Handles the gold-refine button. When materials fall short, it compares the player's gold with
 * the dialog's computed cost and either reports too little gold or asks for confirmation, whose
 * callback sends mode 3. With no shortfall, or a zero cost, it sends a plain mode 0 request
 * instead.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class GoldRefineListener implements ClickListener {
    final RefineDialog owner;

    GoldRefineListener(RefineDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public boolean handle(Widget view) {
        if (this.owner.useGoldFlag && this.owner.goldNeeded != 0) {
            if (GameData.getInstance().getGoldHammer() < this.owner.goldNeeded) {
                DialogUtil.showMessage("炼丹", "金锭不足，无法炼丹", null);
            } else {
                DialogUtil.showConfirm("金锭炼丹", "使用 " + this.owner.goldNeeded + "金锭进行金锭炼丹|替代缺少的材料|是否确定？", new GoldRefineConfirmListener(this), null, this.owner.getWindowId());
            }
        } else {
            this.owner.refineMode = 0;
            this.owner.sendRefineRequest(this.owner.refineItem.getId(), this.owner.refineMode);
        }

        return true;
    }
}
