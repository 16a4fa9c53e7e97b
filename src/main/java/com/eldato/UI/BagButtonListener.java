/*
 * Click handler that asks BagScreen to move the selected warehouse item, first refusing with a
 * message when the bag has no free slots.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;

class BagButtonListener implements ClickListener {
	final BagScreen bagUi;
	BagButtonListener(BagScreen bagUi)
	{
		this.bagUi=bagUi;
	}
	@Override
	public boolean handle(Widget widget)
	{
		if (GameData.getInstance().getBagFreeSlots() <= 0)
		{
			DialogUtil.showMessage("提示", "背包空间不足!", null);
			return true;
		}
		// A selection past the end of warehouseItems sends nothing but still returns true.
		if (bagUi.selIndex < bagUi.warehouseItems.length)
		{
			GoodsItem item = bagUi.warehouseItems[bagUi.selIndex];
			bagUi.sendMoveItem(item.getId(), 1, 0);
		}
		return true;
	}
}
