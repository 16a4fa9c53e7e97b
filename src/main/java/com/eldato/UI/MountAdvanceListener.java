/*
 * Handles the mount advance button. It shows a confirmation only when the role has enough gold for
 * step A and a high enough level for step B. Otherwise it explains the failure.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class MountAdvanceListener implements ClickListener {
	final MountPanel owner;

	MountAdvanceListener(MountPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget btn) {
		// A next quality id of 0 means the mount is already at its highest quality.
		if (GameData.getInstance().roles[GameData.roleIndex].mount.getNextQualityId() == 0) {
			DialogUtil.showMessage("坐骑", "不能升阶，已达到最高品阶", null);
		} else if ((GameData.getInstance().getGoldHammer() >= GameData.getInstance().roles[GameData.roleIndex].mount.getStepA()) && (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= GameData.getInstance().roles[GameData.roleIndex].mount.getStepB())) {
			DialogUtil.showConfirm("坐骑", "消耗 " + GameData.getInstance().roles[GameData.roleIndex].mount.getStepA() + "金锭 进行坐骑进阶|是否进阶？", new MountAdvanceConfirmListener(this), null);
		} else if (GameData.getInstance().roles[GameData.roleIndex].getLevel() < GameData.getInstance().roles[GameData.roleIndex].mount.getStepB()) {
			DialogUtil.showMessage("坐骑", "主角等级不够，未达到 " + GameData.getInstance().roles[GameData.roleIndex].mount.getStepB() + " 级", null);
		} else if (GameData.getInstance().getGoldHammer() < GameData.getInstance().roles[GameData.roleIndex].mount.getStepA()) {
			DialogUtil.showMessage("坐骑", "当前账户金锭余额不足", null);
		}
		return true;
	}
}
