package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;

class BagButtonListener implements ClickListener {
	final BagScreen bagUi;
	BagButtonListener(BagScreen paramBagScreen)
	{
		this.bagUi=paramBagScreen;
	}
	@Override
	public boolean handle(Widget paramWidget)
	{
		// No free bag slot means nothing is sent; the alert still consumes the click.
		if (GameData.getInstance().getBagFreeSlots() <= 0)
		{
			DialogUtil.showMessage("提示", "背包空间不足!", null);
			return true;
		}
		// When selIndex is past the warehouse list, the click does nothing.
		if (bagUi.selIndex < bagUi.warehouseItems.length)
		{
			GoodsItem localGoodsItem = bagUi.warehouseItems[bagUi.selIndex];
			bagUi.sendMoveItem(localGoodsItem.getId(), 1, 0);
		}
		return true;
	}
}
