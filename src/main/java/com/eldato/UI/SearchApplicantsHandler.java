/*
 * Sends a faction search using the keyword typed in the name field.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;

class SearchApplicantsHandler implements ClickListener {
	final FactionPanel panel;

	SearchApplicantsHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		// A null factionList blocks searching even when text has been entered.
		if (panel.factionList == null) {
			DialogUtil.showMessage("提示", "暂无帮派可查询！", null);
			return true;
		}
		String inputText = panel.inputFactionName.getText().toString();
		// Empty input shows a prompt instead of sending.
		if (!CommonUtils.isNullOrEmpty(inputText)) {
			panel.sendSearchFaction(inputText);
		} else {
			DialogUtil.showMessage("提示", "请输入查询关键字！", null);
		}
		return true;
	}
}
