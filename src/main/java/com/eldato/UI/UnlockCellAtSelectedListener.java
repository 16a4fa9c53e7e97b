/*
 * Confirm handler for an unlock opened from a tap without an item array. It checks the stored
 * price in panel.pageIndex against getGoldHammer().
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class UnlockCellAtSelectedListener implements ResultCallback {

  final CellGridView cell;

  UnlockCellAtSelectedListener(CellGridView cellGridView) {
    this.cell = cellGridView;
  }

  @Override
  public void onResult(int resultCode, String data) {

    if (GameData.getInstance().getGoldHammer() >= cell.panel.pageIndex) {
      // The target is the tapped index saved in scrollRow, plus one.
      cell.panel.sendUnlockGrid(1, cell.panel.scrollRow + 1);

    } else {
      DialogUtil.showMessage("提示", "金锭不足，无法开启格子！", null);
    }

  }
}
