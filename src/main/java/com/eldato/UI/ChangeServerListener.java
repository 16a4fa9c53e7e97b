/*
 * Click handler for the change-server button: shows a confirm dialog whose callback closes the
 * menu and returns to login.
 */
package com.eldato.UI;

class ChangeServerListener implements ClickListener {
	final FeedbackMenu owner;

	ChangeServerListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		DialogUtil.showConfirm("提示", "是否确定更换服务器？",new ChangeServerConfirmListener(this), null);
		return true;
	}
}
