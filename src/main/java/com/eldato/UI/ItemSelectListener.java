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
		item.menu.selectedItem = item.menu.items[this.index];
		item.menu.selectedX = item.getX();
		item.menu.selectedY = item.getY();
		item.menu.skipAnim = false;
		item.menu.panelVisible = true;
		return true;
	}
}
