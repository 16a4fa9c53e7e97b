/*
 * Confirms an inherit-awakening forge where materials suffice: pendingIndex 0 and final argument 1
 * request inheritance, and reforging stays true while the request is out.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

//点击铸造按钮，材料够，钟灵模式，已觉醒，选择了继承
class ForgeAwakenConfirm implements ResultCallback {
  private final int goldLevel;
  final ForgeClickListener outer;

  ForgeAwakenConfirm(ForgeClickListener outer, int goldLevel) {
    this.outer = outer;
    this.goldLevel = goldLevel;
  }

  @Override
  public void onResult(int type, String message) {
    outer.panel.pendingIndex = 0;
    outer.panel.reforging = true;
    outer.panel.sendForgeRequest(goldLevel, outer.panel.pendingIndex, outer.panel.role, 1);
  }
}
