/*
 * Submits the name typed in the create-faction dialog as a create request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;

class GuildNameConfirmHandler implements ClickListener {
	final FactionPanel panel;

	GuildNameConfirmHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		String inputText = panel.inputNewFactionName.getText().toString();
		if (!CommonUtils.isNullOrEmpty(inputText)) {
			// The dialog closes only when checkInputLength with limits 6 and 2 accepts the name,
			// so a rejected name leaves the dialog open for another try.
			if (panel.checkInputLength("帮派名", inputText, 6, 2)) {
				panel.sendCreateFaction2(inputText);
				panel.createDialogOpen = false;
			}
		} else {
			DialogUtil.showMessage("提示", "请输入帮派名称！", null);
		}
		return true;
	}
}
