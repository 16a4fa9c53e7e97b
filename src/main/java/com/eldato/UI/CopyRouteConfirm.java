/*
 * Runs when the player confirms pathfinding to the dungeon that drops a forge material. It checks
 * whether that dungeon is unlocked and whether the player is already waiting in a boss scene, then
 * either starts pathfinding or explains why it can't.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.ResultCallback;

//寻路跳转副本回调函数
class CopyRouteConfirm implements ResultCallback {
  private final CopyMap copy;
  private final int index;
  final ForgeMenu panel;

  CopyRouteConfirm(ForgeMenu panel, CopyMap copy, int index) {
    this.panel = panel;
    this.copy = copy;
    this.index = index;
  }

  @Override
  public void onResult(int type, String message) {
    // Pathfinding needs both conditions. needRefresh is set first so the forge menu reloads after
    // the trip. If neither branch below matches, nothing is shown.
    if ((copy.tryUnlock()) && (!CityScene.getInstance().bossWaiting)) {
      panel.needRefresh = true;
      CityScene.getInstance().findPathByItem(panel.materials[index]);
    } else if (!copy.tryUnlock())
      DialogUtil.showMessage("提示", "获取" + panel.materials[index].getName() + "的" + "<0xffff0000>" + copy.getName() + "</>副本" + "未开启", null);
    else if (CityScene.getInstance().bossWaiting) {
      DialogUtil.showMessage("提示", "正在副本中，不能寻路", null);
    }
  }
}
