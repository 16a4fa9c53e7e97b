/*
 * Click listener that closes its SoulRefineScreen and always reports the click as handled.
 */
package com.eldato.UI;

/**
 * 关闭窗口
 */
class CloseHandler2 implements ClickListener {
	final SoulRefineScreen screen;

	CloseHandler2(SoulRefineScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean handle(Widget view) {
		this.screen.close();
		return true;
	}
}
