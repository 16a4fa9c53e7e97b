/*
 * Handles the forge button in the inherit-awakening popup. It closes the popup, picks pendingIndex
 * from the gold shortfall, checks the player's gold and sends the request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

//重铸确定继承觉醒弹出框中重铸按钮的点击监听器
class ForgeWithGoldListener implements ClickListener {
  final ForgeMenu panel;

  ForgeWithGoldListener(ForgeMenu panel) {
    this.panel = panel;
  }

  @Override
  public boolean handle(Widget v)
  {
    panel.showWakeConfirm = false;
    int quality = panel.sourceEquip.getPosition();
    // pendingIndex is 0 when materials suffice and 3 when gold must cover a shortfall, matching
    // the dialogs in ForgeClickListener.
    if (panel.goldShortfall == 0)
      panel.pendingIndex = 0;
    else {
      panel.pendingIndex = 3;
    }

    if (panel.reforging) {
      // The inherit cost counts only if the source is awakened. For example, a shortfall of 20
      // plus an inherit cost of 30 needs 50 gold hammers.
      int awakenGold = 0;
      if (panel.sourceEquip.isTrue()) {
        awakenGold = panel.item.getInheritCost();
      }

      // On failure reforging is cleared, so the next attempt starts without inheritance.
      if (GameData.getInstance().getGoldHammer() < awakenGold + panel.goldShortfall) {
        DialogUtil.showMessage("", "金锭不足，无法铸造", null);
        panel.reforging = false;
      }
      else {
        panel.sendForgeRequest(quality, panel.pendingIndex, panel.role, 1);
      }
    }
    else if (GameData.getInstance().getGoldHammer() < panel.goldShortfall) {
      DialogUtil.showMessage("", "金锭不足，无法铸造", null);
      panel.reforging = false;
    }
    else {
      panel.sendForgeRequest(quality, panel.pendingIndex, panel.role, 0);
    }
    return true;
  }
}
