/*
 * Click handler for the apply button on the faction list. If the role already has a faction, the
 * button switches to the member tab. Otherwise it applies to the selected faction, or offers to
 * cancel a pending application to it. The two confirm callbacks it creates read the panel's
 * selection back through this handler's panel field.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class ApplyListHandler implements ClickListener {
	final FactionPanel panel;

	ApplyListHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		// A non-null faction means the role has joined, so the button opens the member view
		// (viewState 2) instead of applying.
		if (GameData.getInstance().roles[GameData.roleIndex].faction != null) {
			panel.refreshTabs();
			panel.tabMember.setNormalBackground(panel.tabSelected);
			// The ranking request goes out only for roles whose factionRole is 0 or below.
			if (GameData.getInstance().roles[GameData.roleIndex].factionRole <= 0) {
				panel.sendFactionRanking3();
			}
			panel.updateEffects();
			panel.loadMembers(1, 0);
			panel.selfRankOpen = false;
			panel.viewState = 2;
		} else if (panel.factionList != null && panel.selectedIndex < panel.factionList.length) {
			// With three or more pending applications the click can only cancel one. Example: with
			// applyIds {4,7,9}, a selected id of 7 opens the cancel confirm, while a selected id
			// of 5 matches nothing and shows the limit message.
			if (GameData.getInstance().roles[GameData.roleIndex].applyIds != null
					&& GameData.getInstance().roles[GameData.roleIndex].applyIds.length >= 3) {
				boolean notApplied = true;
				for (int index = 0; index < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; index++) {
					if (panel.factionList[panel.selectedIndex].factionId == GameData.getInstance().roles[GameData.roleIndex].applyIds[index]) {
						DialogUtil.showConfirm("撤销申请",
								"撤销对" + panel.factionList[panel.selectedIndex].name + "帮派的申请|是否确定？", new ApplyListConfirm(this),
								null);
						notApplied = false;
					}
				}
				if (notApplied) {
					DialogUtil.showMessage("提示", "已达到申请最大数", null);
				}
			} else if (GameData.getInstance().roles[GameData.roleIndex].applyIds != null
					&& GameData.getInstance().roles[GameData.roleIndex].applyIds.length < 3) {
				boolean notApplied = true;
				for (int index = 0; index < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; index++) {
					if (panel.factionList[panel.selectedIndex].factionId == GameData.getInstance().roles[GameData.roleIndex].applyIds[index]) {
						DialogUtil.showConfirm("撤销申请",
								"撤销对" + panel.factionList[panel.selectedIndex].name + "帮派的申请|是否确定？", new ApplyListLimitConfirm(this),
								null);
						notApplied = false;
					}
				}
				if (notApplied) {
					if (panel.factionList[panel.selectedIndex].getMemberCount() != panel.factionList[panel.selectedIndex]
							.getMaxMembers()) {
						panel.sendApplyFaction(panel.factionList[panel.selectedIndex].factionId);
					} else {
						DialogUtil.showMessage("提示", "本帮派人数已满！", null);
					}
				}
			} else {
				panel.sendApplyFaction(panel.factionList[panel.selectedIndex].factionId);
			}
		} else {
			DialogUtil.showMessage("提示", "暂无帮派可申请！", null);
		}
		return true;
	}
}
