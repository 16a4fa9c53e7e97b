/*
 * Click listener that asks the player to confirm starting auto refining and hands the answer to
 * AutoRefineConfirmHandler.
 */
package com.eldato.UI;

class AutoRefineClickHandler implements ClickListener {
	final SoulRefineScreen screen;

	AutoRefineClickHandler(SoulRefineScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean handle(Widget view) {

		DialogUtil.showConfirm("自动炼魄", "开始自动炼魄|是否确定？", new AutoRefineConfirmHandler(this), null);

		return true;
	}

}
