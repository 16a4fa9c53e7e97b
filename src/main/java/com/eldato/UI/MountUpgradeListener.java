/*
 * Sends mount upgrade request 1601 when the role has enough material for the current cost. Nothing
 * happens at maximum level, and a shortage shows a message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class MountUpgradeListener implements ClickListener {
	final MountPanel owner;

	MountUpgradeListener(MountPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget btn) {
		if (GameData.getInstance().mountStuff >= GameData.getInstance().roles[GameData.roleIndex].mount.getCurrentBonusA()) {
			if (GameData.getInstance().roles[GameData.roleIndex].mount.getLevel() < GameData.getInstance().roles[GameData.roleIndex].mount.getMaxLevel()) {
				this.owner.sendRequest1601();
			}
		} else {
			DialogUtil.showMessage("坐骑", "升级失败，仙豆不足", null);
		}
		return true;
	}
}
