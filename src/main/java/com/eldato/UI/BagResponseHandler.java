/*
 * Network reply handler for the bag screen. On result 0 it dispatches by command: 502 sell, 511
 * use an item, 2556 open a PopupPanel, 514 move between bag and warehouse, 504 open a gift, 321
 * unlock cells. Each branch updates the screen's item arrays, the shared GameData arrays and the
 * selection, then clears requestPending so another request can be sent. On a non-zero result the
 * message goes to CityScene's error handler first and to a dialog only otherwise.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.XianMo_OL.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

	class BagResponseHandler implements TextDataListener{
	final BagScreen bagUi;
	BagResponseHandler(BagScreen b){
		this.bagUi=b;
	}
	@Override
	public void onText(int cmd, int resultCode, String data) {
		try{
			DebugLog.logCall("BagUI", "sendOpenGift()", "联网监听act="+ (String) NetManager
					.cmdNames.get(Integer.valueOf(cmd))+",result="+resultCode+ (",strData="+data));
			// A command not listed below changes nothing and leaves requestPending as it was.
			if (resultCode == 0) {
				if (cmd == 502) {
					// The sale is queued on the game view; SellItemTask updates the state there
					// and clears requestPending itself.
					App.getInstance().getGameView().queueRunnable(new SellItemTask(this));
				} else if (cmd == 511) {
					JSONObject jso2 = new JSONObject(data);
					// The item is read at selIndex before it is removed, so the selection must
					// still point at the item that was used.
					GoodsItem g = bagUi.bagItems[bagUi.selIndex];
					bagUi.applyItemEffect(g, 1);
					InventoryItem.updateGoods(511, 1, jso2, 1);
					bagUi.bagItems = GoodsItem.remove(bagUi.bagItems, g);
					bagUi.needRefresh = true;
					bagUi.moveBagSelection();
					bagUi.requestPending = false;					
				} else if (cmd == 2556) {
					JSONArray jsArr=new JSONArray(data);
					bagUi.popup=new PopupPanel(bagUi.getContext(),(InventoryItem)bagUi.bagItems[bagUi.selIndex]
									,BagScreen.getLayer3(), 1, jsArr);
					bagUi.requestPending = false;
				}else if (cmd == 514) {
					// A non-empty reply carries updated goods: the item leaves GameData.bagItems,
					// updateGoods gets container tab+1 or tab-1, and both lists rebuild from
					// shared data. An empty or "[]" reply moves the item locally between the two
					// screen arrays.
					if (data != null&&data.length()>0&&!"[]".equals(data)) {
						JSONArray jsArr = new JSONArray(data);
						if(BagScreen.tab ==1){
							GoodsItem g=bagUi.bagItems[bagUi.selIndex];							
							GameData.getInstance().bagItems = GoodsItem.remove(GameData.getInstance().bagItems, g);
							GoodsItem.updateGoods(cmd, 1, jsArr,BagScreen.tab +1);
							bagUi.refreshBagItems();
							bagUi.refreshWarehouseItems();
							bagUi.moveBagSelection();
							DialogUtil.showMessage("提示", "入库成功!", null);
						}else if(BagScreen.tab ==2){
							GoodsItem g=bagUi.warehouseItems[bagUi.selIndex];							
							GameData.getInstance().bagItems = GoodsItem.remove(GameData.getInstance().bagItems, g);
							GoodsItem.updateGoods(cmd, 1, jsArr,BagScreen.tab -1);
							bagUi.refreshBagItems();
							bagUi.refreshWarehouseItems();
							bagUi.moveWarehouseSelection();
							DialogUtil.showMessage("提示", "取出成功!", null);
						}
					} else {
						if (BagScreen.tab == 1) {
							GoodsItem g =bagUi.bagItems[bagUi.selIndex];
							bagUi.warehouseItems = GoodsItem.prepend(
									bagUi.warehouseItems, g, false);
							bagUi.bagItems = GoodsItem.remove(bagUi.bagItems,
									g);	
							// The first shared bag entry with the same id has locked cleared when
							// the item is stored and set when it is taken out.
							for(int i=0;i<GameData.getInstance().bagItems.length;i++){
								if(GameData.getInstance().bagItems[i].getId()==g.getId()){
									GameData.getInstance().bagItems[i].locked=false;
									break;
								}
							}
							bagUi.moveBagSelection();
							DialogUtil.showMessage("提示", "入库成功!", null);
						} else if (BagScreen.tab == 2) {
							GoodsItem g =bagUi.warehouseItems[bagUi.selIndex];
							bagUi.bagItems = GoodsItem.prepend(
									bagUi.bagItems, g, false);
							bagUi.warehouseItems = GoodsItem.remove(bagUi.warehouseItems,
									g);	
							for(int i=0;i<GameData.getInstance().bagItems.length;i++){
								if(GameData.getInstance().bagItems[i].getId()==g.getId()){
									GameData.getInstance().bagItems[i].locked=true;
									break;
								}
							}
							bagUi.moveWarehouseSelection();
							DialogUtil.showMessage("提示", "取出成功!", null);
						}
					}
					bagUi.requestPending = false;						
					
				} else if (cmd == 504) {
					JSONArray goodsJson = new JSONArray(data);
					GoodsItem item = bagUi.bagItems[bagUi.selIndex];
					// Each range row is [kind, value]. Null rows and unknown kinds are skipped.
					int[][] ranges = ((InventoryItem) item)
							.getAttributeRanges();
					for (int j = 0; (ranges != null)
							&& (j < ranges.length); j++)
						if ((ranges[j] != null) && (ranges[j][0] == 7)) {
							bagUi.flashType = 1;
							GameData.getInstance().addMoney(cmd, 1,
									ranges[j][1]);
						} else if ((ranges[j] != null)
								&& (ranges[j][0] == 8)) {
							bagUi.flashType2 = 1;
							GameData.getInstance().addGoldIngot(cmd, 1, ranges[j][1]);
						} else if ((ranges[j] != null)
								&& (ranges[j][0] == 9)) {
							InventoryItem rewardItem = new InventoryItem(
									9, ranges[j][1], 1);
							// Kind 9 rewards depend on the item's recipeIds and scale with the
							// gift's count. For example, recipeIds {4, 50} with 3 gifts adds 150
							// soul pool exp.
							if ((rewardItem.useType == 1)
									&& (rewardItem.recipeIds != null)
									&& (rewardItem.recipeIds.length >= 2))
								if (rewardItem.recipeIds[0] == 4)
									GameData
											.getInstance()
											.addSoulPoolExp(
													cmd,
													1,
													rewardItem.recipeIds[1]
															* item
																	.getCount());
								else if (rewardItem.recipeIds[0] == 5)
									GameData.getInstance().addPartnerUpStuff(cmd, 1, 1,
											rewardItem.recipeIds[1]
													* item.getCount());
								else if (rewardItem.recipeIds[0] == 6)
									GameData.getInstance().addEquipSoulStuff(
											cmd,
											1,
											1,
											rewardItem.recipeIds[1]
													* item.getCount());
						} else if ((ranges[j] != null)
								&& (ranges[j][0] == 10)) {
							GameData.getInstance().addReputation(cmd, 1,
									ranges[j][1]);
						} else if ((ranges[j] != null)
								&& (ranges[j][0] == 11)) {
							GameData.getInstance().addPartnerUpStuff(cmd, 1, 1,
									ranges[j][1]);
						} else if ((ranges[j] != null)
								&& (ranges[j][0] == 12)) {
							GameData.getInstance().addDoubleLotteryCount(cmd, 1,
									ranges[j][1]);
						} else if ((ranges[j] != null)
								&& (ranges[j][0] == 13))
							GameData.getInstance().bonusTotal += ranges[j][1];
					// Goods are applied after the rewards; the shared bag is then sorted and the
					// screen list rebuilt from it.
					InventoryItem.updateGoods(cmd, 1, goodsJson, 1);
					CommonUtils.shellSort(GameData.getInstance().bagItems,
							1);
					bagUi.refreshBagItems();
					bagUi.moveBagSelection();
					DialogUtil.showSized("开启礼包", "成功开启礼包！", null,12);
					bagUi.requestPending = false;
				} else if (cmd == 321) {
					// Charges the price pageIndex and adds scrollCol cells to slotHeightBase (tab
					// 1) or iconPadding (tab 2). Both values were set in BagGridView when the
					// locked cell was tapped.
					bagUi.flashType2 = -1;
					GameData.getInstance().addGoldIngot(cmd, 1, -bagUi.pageIndex);
					if (BagScreen.tab == 1)
						GoodsItem.slotHeightBase += bagUi.scrollCol;
					else if (BagScreen.tab == 2)
						GoodsItem.iconPadding += bagUi.scrollCol;
					DialogUtil.showSized("提示", "成功开启"
							+ bagUi.scrollCol + "个格子！", null,12);
					bagUi.requestPending = false;
				}
			} else {	
				// When CityScene handles the error, requestPending is not cleared here.
				if (CityScene.getInstance() == null
						|| !CityScene.getInstance().handleNetworkError(
								data)) {
					DialogUtil.showMessage("提示", data, null);
					bagUi.requestPending = false;
				} 
			}
		}catch(Exception ex){
			// Failures such as bad JSON are only printed, which leaves requestPending set.
			ex.printStackTrace();
		}	
			
	}
	
}
