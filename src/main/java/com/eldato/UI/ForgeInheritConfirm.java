/*
 * Confirms a gold-substituted forge that also inherits awakening: pendingIndex 3 marks gold
 * replacing materials, and final argument 1 requests inheritance.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

//点击铸造按钮，材料不够，钟灵模式，但是已觉醒，选择了继承
class ForgeInheritConfirm implements ResultCallback {
  private final int goldLevel;
  final ForgeClickListener outer;

  ForgeInheritConfirm(ForgeClickListener outer, int goldLevel) {
    this.outer = outer;
    this.goldLevel = goldLevel;
  }

  @Override
  public void onResult(int eventType, String message) {
    outer.panel.pendingIndex = 3;
    outer.panel.reforging = true;
    outer.panel.sendForgeRequest(goldLevel, outer.panel.pendingIndex, outer.panel.role, 1);
  }
}
