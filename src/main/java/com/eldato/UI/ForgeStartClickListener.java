/*
 * Starts the forge from the reforge view. It dismisses the foundry confirm and sends a request
 * with the pendingIndex already on the menu.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

//重铸界面铸造按钮的点击监听器
class ForgeStartClickListener implements ClickListener {
  final ForgeMenu panel;

  ForgeStartClickListener(ForgeMenu panel) {
    this.panel = panel;
  }

  @Override
  public boolean handle(Widget v) {
    if (panel.showFoundryConfirm) {
      panel.showFoundryConfirm = false;
    }
    int quality = panel.sourceEquip.getPosition();
    // With reforging set, the player must hold at least the inherit cost in gold hammers before a
    // request with inheritance (final argument 1) goes out. If they don't, reforging is dropped
    // and a message is shown instead.
    if (panel.reforging) {
      if (GameData.getInstance().getGoldHammer() >= panel.item.getInheritCost())
        panel.sendForgeRequest(quality, panel.pendingIndex, panel.role, 1);
      else {
        panel.reforging = false;
        DialogUtil.showMessage("", "无法铸造，金锭不足", null);
      }
    }
    else {
      panel.sendForgeRequest(quality, panel.pendingIndex, panel.role, 0);
    }
    return true;
  }
}
