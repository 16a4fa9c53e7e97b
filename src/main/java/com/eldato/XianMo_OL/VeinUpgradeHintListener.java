/*
 * Result callback that scans the current role's meridians and, if any acupoint can still be
 * raised, posts a notice tagged 7 with the server time. It returns early when the function menu is
 * absent, function 7 already has sub-ids, the role has no meridians, or the first meridian's level
 * 0 is not positive.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;

/**
 * Shows a notice when an acupoint of the current role's meridians can be upgraded.
 */
class VeinUpgradeHintListener implements ResultCallback {
    final CityScene owner;

	VeinUpgradeHintListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public void onResult(int result, String s) {
        if (FunctionMenu.getInstance() == null) {
            return;
        }

        // 经脉功能已打开时不提示
        if (FunctionMenu.getInstance().getFunctionSubIds(7) != null) {
            return;
        }

        GameData gameData = GameData.getInstance();
        if (gameData.roles[gameData.roleIndex].meridians == null) {
            return;
        }

        Meridian[] meridians = gameData.roles[gameData.roleIndex].meridians;
        if (meridians[0] == null || meridians[0].getLevel(0) <= 0) {
            return;
        }

        boolean canUpgrade = false;

		// 查找已开启且未满级的穴位
        for (int i = 0; i < meridians.length; i++) {
            if (meridians[i] != null && meridians[i].getLevel(0) > 0) {
                // Slots 0 to 8 are checked; a slot qualifies when its level is above 0 and below
                // the max, e.g. 3 of 10.
                for (int j = 0; j < 9; j++) {
                    if (meridians[i].getLevel(j) < meridians[i].getMaxLevel() &&
                        meridians[i].getLevel(j) > 0) {
                        canUpgrade = true;
                        break;
                    }
                }
            }
            // Ends the outer scan at the first match.
            if (canUpgrade) {
                break;
            }
        }

        if (canUpgrade) {
            // 当前不在经脉界面时才发送提示
            if (FunctionMenu.sceneId != 7) {
                NoticeCenter.getInstance().addNotice("经脉冷却时间", "您可以升级<0xff9afc00>经脉</>的穴位了，快点击升级<0xff9afc00>经脉</>穴位提升主角能力吧。", 7, GameData.getServerTime());
            }
        }
    }
}
