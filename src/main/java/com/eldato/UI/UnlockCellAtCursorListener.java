/*
 * Confirm handler for an unlock opened from a tap with an item array present. It compares
 * getGoldHammer() with the price the row stored in panel.pageIndex.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class UnlockCellAtCursorListener implements ResultCallback {

  final CellGridView cell;

  UnlockCellAtCursorListener(CellGridView cellGridView) {
    this.cell = cellGridView;
  }

  @Override
  public void onResult(int resultCode, String data) {

    if (GameData.getInstance().getGoldHammer() >= cell.panel.pageIndex) {
      // Requests unlocking up to the tapped index, sent as selIndex + 1.
      cell.panel.sendUnlockGrid(1, cell.panel.selIndex + 1);

    } else {
      DialogUtil.showMessage("提示", "金锭不足，无法开启格子！", null);
    }

  }
}
