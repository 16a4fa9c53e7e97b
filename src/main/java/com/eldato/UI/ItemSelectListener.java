package com.eldato.UI;

// 点击处理器
class ItemSelectListener implements ClickListener
{
	final ScrollPanelItem item;
	private final int index;
	
	ItemSelectListener(ScrollPanelItem paramScrollPanelItem, int paramInt)
	{
		this.item = paramScrollPanelItem;
		this.index = paramInt;
	}

	@Override
	public boolean handle(Widget paramWidget)
	{
		// Stores the chosen item with its row position and opens the panel, with the animation
		// enabled.
		item.menu.pendingCandidate = item.menu.inheritRoles[this.index];
		item.menu.flyX = item.getX();
		item.menu.flyY = item.getY();
		item.menu.inheritPanelOpen = false;
		item.menu.candidateFlying = true;
		return true;
	}
}
