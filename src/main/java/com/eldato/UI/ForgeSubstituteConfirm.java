/*
 * Confirms a forge in awakening mode for an unawakened source with short materials. pendingIndex 3
 * marks gold substitution, and no inheritance is requested.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

//点击铸造按钮，材料不够，钟灵模式，未觉醒
class ForgeSubstituteConfirm implements ResultCallback {
  private final int goldLevel;
  final ForgeClickListener outer;

  ForgeSubstituteConfirm(ForgeClickListener outer, int goldLevel) {
    this.outer = outer;
    this.goldLevel = goldLevel;
  }

  @Override
  public void onResult(int eventType, String message) {
    outer.panel.pendingIndex = 3;
    outer.panel.reforging = false;
    outer.panel.sendForgeRequest(goldLevel, outer.panel.pendingIndex, outer.panel.role, 0);
  }
}
