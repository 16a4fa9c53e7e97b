/*
 * Makes the inherit role at this listener's index the menu's pending candidate and records the
 * item's position as flyX/flyY. It then closes the inherit panel and sets candidateFlying.
 */
package com.eldato.UI;

// 点击处理器
class ItemSelectListener implements ClickListener
{
	final ScrollPanelItem item;
	private final int index;
	
	ItemSelectListener(ScrollPanelItem item, int index)
	{
		this.item = item;
		this.index = index;
	}

	@Override
	public boolean handle(Widget widget)
	{
		item.menu.pendingCandidate = item.menu.inheritRoles[this.index];
		item.menu.flyX = item.getX();
		item.menu.flyY = item.getY();
		item.menu.inheritPanelOpen = false;
		item.menu.candidateFlying = true;
		return true;
	}
}
