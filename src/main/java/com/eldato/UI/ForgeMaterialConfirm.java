/*
 * Confirms a forge outside awakening mode with enough materials. It sends pendingIndex 0 and no
 * inheritance, and clears reforging.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

//点击铸造按钮，材料够，非钟灵模式
class ForgeMaterialConfirm implements ResultCallback {
  private final int goldLevel;
  final ForgeClickListener outer;

  ForgeMaterialConfirm(ForgeClickListener outer, int goldLevel) {
    this.outer = outer;
    this.goldLevel = goldLevel;
  }

  @Override
  public void onResult(int type, String message) {
    outer.panel.pendingIndex = 0;
    outer.panel.reforging = false;
    outer.panel.sendForgeRequest(goldLevel, outer.panel.pendingIndex, outer.panel.role, 0);
  }
}
