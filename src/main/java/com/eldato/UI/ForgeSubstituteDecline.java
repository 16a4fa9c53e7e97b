/*
 * Confirms a gold-substituted forge outside awakening mode. It sends pendingIndex 3 with no
 * inheritance and clears reforging.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

//点击铸造按钮，材料不够，非钟灵模式
class ForgeSubstituteDecline implements ResultCallback {
  private final int goldLevel;
  final ForgeClickListener outer;

  ForgeSubstituteDecline(ForgeClickListener outer, int goldLevel) {
    this.outer = outer;
    this.goldLevel = goldLevel;
  }

  @Override
  public void onResult(int type, String message) {
    outer.panel.pendingIndex = 3;
    outer.panel.reforging = false;
    outer.panel.sendForgeRequest(goldLevel, outer.panel.pendingIndex, outer.panel.role, 0);
  }
}
