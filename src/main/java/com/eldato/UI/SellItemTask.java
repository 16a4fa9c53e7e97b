/*
 * Runnable queued by BagResponseHandler after a successful sell reply. It credits money, removes
 * the selected item from both the screen's and GameData's bag arrays, moves the selection, shows
 * the result and logs it. requestPending is cleared in finally, even when a step throws.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;

   class SellItemTask  implements Runnable{
	 final  BagResponseHandler handler;
		SellItemTask(BagResponseHandler h){
			this.handler=h;
		}
		@Override
		public void run() {
			try {
				// failMsg records free slots before and after the removal, such as "3->4", and
				// goes into the log entry.
				String failMsg = "背包剩余格子：" + GameData.getInstance().getBagFreeSlots();
				GoodsItem g = handler.bagUi.bagItems[handler.bagUi.selIndex];
				String content = "卖出" + g.getName();
				// Type 6 items and items with cost 1 or less are named without a count.
				int count = (g.getType() == 6 || ((InventoryItem) g)
						.getCost() <= 1) ? 1 : g.getCount();
				content += (g.getType() == 6 || ((InventoryItem) g)
						.getCost() <= 1) ? "" : (count + "个");
				// The payout is level times count whatever the wording says; for example, level 5
				// with 4 items pays 20 coins.
				int gold = g.getLevel() * g.getCount();
				content += ("，获得了" + gold + "铜钱");
				handler.bagUi.flashType = 1;
				GameData.getInstance().addMoney(502, 1, gold);
				handler.bagUi.bagItems = GoodsItem.remove(handler.bagUi.bagItems,
						g);
				GameData.getInstance().bagItems = GoodsItem
						.remove(GameData.getInstance().bagItems, g);
				failMsg += ("->" + GameData.getInstance().getBagFreeSlots());
				handler.bagUi.moveBagSelection();
				DialogUtil.showSized("提示", content,
						null, 12);
				ActLogger.logEvent(502, 1, content + failMsg);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				handler.bagUi.requestPending = false;
			}
			
		}
	}
