/*
 * Runs when the player agrees to route to the dungeon that drops a tapped material. If the copy
 * map unlocks and no boss wait is active, it flags the dialog to recount materials later and
 * starts path-finding. Otherwise it explains why routing is refused.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.ResultCallback;

// ResultCallback：寻路到掉落副本
class RouteListener implements ResultCallback {
    final RefineDialog owner;
    private final CopyMap copyMap;
    private final int index;

    RouteListener(RefineDialog dialog, CopyMap copyMap, int index) {
        this.owner = dialog;
        this.copyMap = copyMap;
        this.index = index;
    }

    @Override
    public void onResult(int result, String msg) {
        // A map that fails to unlock reports that it is not open. An unlocked map during a boss
        // wait reports that the player is in a dungeon.
        if (!copyMap.tryUnlock() || CityScene.getInstance().bossWaiting) {
            if (copyMap.tryUnlock()) {
                if (CityScene.getInstance().bossWaiting) {
                    DialogUtil.showMessage("提示", "正在副本中，不能寻路", null);
                }
            } else {
                DialogUtil.showMessage("提示", "获取" + owner.materialItems[index].getName() + "的<0xffff0000>" + copyMap.getName() + "</>副本尚未开启", null);
            }
        } else {
            owner.materialCancelFlag = true;
            CityScene.getInstance().findPathByItem(owner.materialItems[index]);
        }
    }
}
