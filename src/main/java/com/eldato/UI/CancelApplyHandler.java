/*
 * Click handler for applying from a single faction's detail view. It follows the same
 * three-application limit as ApplyListHandler, but keys on panel.pendingPlayId and
 * panel.selectedFaction instead of the list selection.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class CancelApplyHandler implements ClickListener {
	final FactionPanel panel;

	CancelApplyHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		// Without a selected faction there is no name or member count to check.
		if (panel.selectedFaction == null) {
			DialogUtil.showMessage("提示", "暂无帮派可申请！", null);
			return true;
		}
		// At three or more pending applications only cancellation is possible; an id that is not
		// pending gets the limit message.
		if (GameData.getInstance().roles[GameData.roleIndex].applyIds != null
				&& GameData.getInstance().roles[GameData.roleIndex].applyIds.length >= 3) {
			boolean notApplied = true;
			for (int index = 0; index < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; index++) {
				if (panel.pendingPlayId == GameData.getInstance().roles[GameData.roleIndex].applyIds[index]) {
					DialogUtil.showConfirm("撤销申请", "撤销对" + panel.selectedFaction.name + "帮派的申请|是否确定？",
							new CancelApplyConfirm(this), null);
					notApplied = false;
				}
			}
			if (notApplied) {
				DialogUtil.showMessage("提示", "已达到申请最大数", null);
			}
			return true;
		}
		// Lengths of 3 or more returned above, so this branch runs only when applyIds is null.
		if (GameData.getInstance().roles[GameData.roleIndex].applyIds == null
				|| GameData.getInstance().roles[GameData.roleIndex].applyIds.length >= 3) {
			panel.sendApplyFaction(panel.pendingPlayId);
			return true;
		}
		boolean notApplied = true;
		for (int index = 0; index < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; index++) {
			if (panel.pendingPlayId == GameData.getInstance().roles[GameData.roleIndex].applyIds[index]) {
				DialogUtil.showConfirm("撤销申请", "撤销对" + panel.selectedFaction.name + "帮派的申请|是否确定？",
						new CancelApplyLimitConfirm(this), null);
				notApplied = false;
			}
		}
		if (notApplied) {
			// Example: a faction at 30 of 30 members shows the full message, while 29 of 30 sends
			// the application.
			if (panel.selectedFaction.getMemberCount() != panel.selectedFaction.getMaxMembers()) {
				panel.sendApplyFaction(panel.pendingPlayId);
				return true;
			}
			DialogUtil.showMessage("提示", "本帮派人数已满！", null);
		}
		return true;
	}
}
