/*
 * Save handler for the edit popup opened by EditFlagHandler. In viewState 4 it compares both input
 * fields with the faction's stored texts and opens the confirm that matches what changed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class SaveNoticeHandler implements ClickListener {
	final FactionPanel panel;

	SaveNoticeHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		if (panel.viewState == 4) {
			// The order matters: both changed selects SaveBothConfirm, otherwise the single
			// changed field gets its own confirm; if nothing changed, no dialog opens.
			if (!GameData.getInstance().roles[GameData.roleIndex].faction.declaration.equals(panel.inputDeclaration.getText())
					&& !GameData.getInstance().roles[GameData.roleIndex].faction.notice.equals(panel.inputPublicNotice.getText())) {
				DialogUtil.showConfirm("宣言修改", "帮派宣言已修改|是否确定保存？", new SaveBothConfirm(this), null);
			} else if (!GameData.getInstance().roles[GameData.roleIndex].faction.declaration.equals(panel.inputDeclaration.getText())) {
				DialogUtil.showConfirm("宣言修改", "帮派宣言已修改|是否确定保存？", new SaveDeclarationConfirm(this), null);
			} else if (!GameData.getInstance().roles[GameData.roleIndex].faction.notice.equals(panel.inputPublicNotice.getText())) {
				DialogUtil.showConfirm("公告修改", "帮派公告已修改|是否确定保存？", new SaveNoticeConfirm(this), null);
			}
			// The popup flag is cleared whenever viewState is 4, whether or not a dialog opened.
			panel.applyPopupOpen = false;
		}
		return true;
	}
}
