/*
 * Sends the player straight into the boss scene of the dungeon tied to the forge item, using the
 * item's getRank() as the dungeon id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.CityScene;

//寻路跳转副本按钮的点击监听器
class RouteToCopyListener implements ClickListener {
  final ForgeMenu panel;

  RouteToCopyListener(ForgeMenu panel) {
    this.panel = panel;
  }

  @Override
  public boolean handle(Widget v) {
    int copyId = panel.item.getRank();
    CopyMap map = new CopyMap(copyId);
    // The boss-waiting message takes precedence when both conditions hold. Only an unlocked
    // dungeon with no pending boss scene is entered, using the map's getBonus() value.
    if ((!map.tryUnlock()) || (CityScene.getInstance().bossWaiting)) {
      if (CityScene.getInstance().bossWaiting)
        DialogUtil.showMessage("提示", "正在副本中，不能寻路", null);
      else
        DialogUtil.showMessage("提示", "获取" + panel.item.getName() + "的副本尚未开启", null);
    }
    else
    {
      //查找该装备的副本ID，进入具体副本
      if (map != null)
        CityScene.getInstance().enterBossScene(map.getBonus(), copyId);
    }
    return true;
  }
}
