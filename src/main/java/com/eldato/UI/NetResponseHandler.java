/*
 * Dispatches server replies for the soul refine screen by act code, logging every reply. On
 * success, code 1207 parses the pack and spirit bag and builds the screen. Codes 1201, 1205, 307,
 * 1206 and 1209 update owner state directly. Codes 1202, 1203, 1204, 305 and 306 queue a task on
 * the game view that receives this handler. Most branches end by clearing owner.awaitingServer,
 * which RefineOnClick and PanelHideListener check.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ElapsedTimeLabel;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

class NetResponseHandler implements TextDataListener {
	final SoulRefineScreen owner;

	NetResponseHandler(SoulRefineScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onText(int actCode, int errorCode, String json) {
		try {
			DebugLog.print("联网监听act="
					+ (String) NetManager.cmdNames.get(actCode) + ",result="
					+ errorCode + ",strData=" + json);
			if (errorCode == 0) {
				if (actCode == 1207) {
					App.getInstance().getLoadView().setLoadingPercent(81);
					JSONObject jsonObject = new JSONObject(json); //0背包，1 转换
					if (jsonObject != null) {
						// 0 背包
						int[] items = CommonUtils.getIntArray(
								jsonObject, "0");
						// 转换
						int[] spiritItems = CommonUtils.getIntArray(
								jsonObject, "1");
						App.getInstance().getLoadView().setLoadingPercent(83);

						if (items != null) {
							int spiritId = -1;
							// The pack is rebuilt from nothing each time this reply arrives.
							SoulRefineScreen.harvestedItems = null;
							for (int i = 0; i < items.length; i++) {
								if (i % 2 == 0) {
									spiritId = items[i];
								} else if (i % 2 == 1) {
									Spirit spirit = new Spirit(items[i]);
									spirit.setQuality(spiritId);
									SoulRefineScreen.harvestedItems = Spirit
											.appendSpirit(
													SoulRefineScreen.harvestedItems,
													spirit);
								}
							}
						}
						App.getInstance().getLoadView().setLoadingPercent(86);
						// Key 1 is a flat list of triples (quality, spirit id, star); e.g. [2,
						// 105, 4] gives spirit 105 with quality 2 and star 4.
						if (spiritItems != null) {
							int equipSlot = -1;
							int spiritId = -1;
							for (int i = 0; i < spiritItems.length; i++) {
								if (i % 3 == 0) {
									equipSlot = spiritItems[i];
								} else if (i % 3 == 1) {
									spiritId = spiritItems[i];
								} else if (i % 3 == 2) {
									Spirit spirit = new Spirit(spiritId);
									spirit.setQuality(equipSlot);
									spirit.setStar(spiritItems[i]);
									SoulRefineScreen.spiritBag = Spirit
											.appendSpirit(
													SoulRefineScreen.spiritBag,
													spirit);
								}
							}
						}
						App.getInstance().getLoadView().setLoadingPercent(89);
					}
					// The first pack item becomes selected, or the index is -1 when the pack is
					// empty.
					SoulRefineScreen.offlineMode = false;
					if (SoulRefineScreen.harvestedItems != null) {
						owner.selectedHarvestIndex = 0;
						owner.selectedItem = SoulRefineScreen.harvestedItems[owner.selectedHarvestIndex];
					} else {
						owner.selectedHarvestIndex = -1;
					}
					// Creates the shared paint that ItemPagerView later uses for its text, before
					// the views below are initialised.
					owner.textPaint = Tools.createDefaultPaint();
					owner.textPaint.setTextSize(15);
					owner.textPaint.setColor(0xffffffff);
					owner.textPaint.setFakeBoldText(true);
					owner.textPaint.setAntiAlias(true); //抗锯齿
					App.getInstance().getLoadView().setLoadingPercent(91);
					owner.initLevelScroller();
					App.getInstance().getLoadView().setLoadingPercent(94);
					owner.initItemList();
					// Centres centerBg inside rightBg: a 400-wide rightBg and a 300-wide centerBg
					// put panelRect 50 pixels right of the owner.
					int paddingX = owner.getX()
							+ (owner.rightBg.getWidth() - owner.centerBg
							.getWidth()) / 2;
					int paddingY = owner.getY()
							+ (owner.rightBg.getHeight() - owner.centerBg
							.getHeight()) / 2;
					// xy wh
					owner.panelRect = new int[] { paddingX, paddingY,
							owner.centerBg.getWidth(),
							owner.centerBg.getHeight() };
					owner.initConvertScroller();
					App.getInstance().getLoadView().setLoadingPercent(97);
					owner.initButtons();
					owner.poolExpDisplay = new ElapsedTimeLabel(
							GameData.getInstance().getSoulPoolExp());
					owner.poolExpDisplay.setColor(0xffffff00);
					owner.fragmentDisplay = new ElapsedTimeLabel(
							GameData.getInstance().fragmentCount);
					owner.fragmentDisplay.setColor(0xff2e8fd4);
					App.getInstance().getLoadView().setLoadingPercent(100);
					// Mode 1 and the cleared wait flag are set last, after every view exists.
					owner.screenMode = 1;
					owner.awaitingServer = false;
				} else if (actCode == 1201) {
					// 炼魄
					DebugLog.logVerbose(SoulRefineScreen.logTag, "发送成功时间TIME=>"
							+ GameData.getServerTime());
					// The reply is a comma-separated list of ints, handed to handleRefineResult
					// with the act code.
					int[] refineResults = Tools.splitToInts(json, ",");
					owner.handleRefineResult(refineResults, (short) 1201);
					owner.awaitingServer = false;
				} else if (actCode == 1202) {
					App.getInstance().getGameView()
							.queueRunnable(new SlotRefreshTask(this));
				} else if (actCode == 1203) {
					App.getInstance().getGameView()
							.queueRunnable(new SoulPoolUpgradeTask(this));
				} else if (actCode == 1204) {
					App.getInstance().getGameView()
							.queueRunnable(new SoulPoolCollectTask(this));
				} else if (actCode == 1205) {
					// 魂魄升级
					App.getInstance().playSound(GameData.levelUpSound, 100, 1);
					// 把魂池减去相应的量
					GameData.getInstance().addPower(1205, 1,
							-owner.selectedItem.getScaledGrowth());
					owner.poolExpDisplay.setValue(GameData.getInstance()
							.getSoulPoolExp());
					// The star rises by one locally; at Spirit.MAX_LEVEL the harvest button is
					// disabled.
					owner.selectedItem.setStar(owner.selectedItem.getStar() + 1);
					if (owner.selectedItem.getStar() >= Spirit.MAX_LEVEL) {
						owner.harvestBtn.setEnabled(false);
					}
					DialogUtil.showSized(
							"提示",
							"<" + owner.selectedItem.getLabel() + ">"
									+ owner.selectedItem.getTitle() + "</>"
									+ "升级到" + owner.selectedItem.getStar() + "级",
							null, 12);
					owner.awaitingServer = false;
				} else if (actCode == 305) {
					App.getInstance().getGameView()
							.queueRunnable(new SlotSwapTask(this));
				} else if (actCode == 306) {
					App.getInstance().getGameView()
							.queueRunnable(new SlotRemoveTask(this));
				} else if (actCode == 307) {
					// 交换精魄位置
					if (owner.selectedEquip.spirits[owner.targetSlot] == null) {
						owner.selectedEquip.spirits[owner.targetSlot] = owner.selectedItem;
						owner.selectedEquip.spirits[owner.selectedSlot
								- owner.packSlotCount] = null;
					} else {
						Spirit temp = owner.selectedEquip.spirits[owner.targetSlot];
						owner.selectedEquip.spirits[owner.targetSlot] = owner.selectedItem;
						owner.selectedEquip.spirits[owner.selectedSlot
								- owner.packSlotCount] = temp;
					}
					// Selection follows the moved spirit: with packSlotCount 20, selectedSlot 22
					// and targetSlot 0, equip slot 2 moves to 0 and slot 20 is selected.
					owner.selectedSlot = owner.packSlotCount
							+ owner.targetSlot;
					owner.dragging = false;
					owner.awaitingServer = false;
				} else if (actCode == 1206) {
					// 兑换精魄
					if (owner.pendingItem != null) {
						Spirit newItem = new Spirit(owner.pendingItem.getSpiritId());
						GameData.getInstance().fragmentCount -= newItem
								.getSecondValue();
						owner.fragmentDisplay.setValue(GameData.getInstance().fragmentCount);
						newItem.setQuality(Tools.parseInt(json));
						SoulRefineScreen.spiritBag = Spirit.appendSpirit(
								SoulRefineScreen.spiritBag, newItem);
						// The new spirit is appended, so it is selected at the bag's last index.
						owner.selectedSlot = SoulRefineScreen.spiritBag.length - 1;
						owner.selectedItem = SoulRefineScreen.spiritBag[owner.selectedSlot];
						owner.harvestBtn.setEnabled(true);
						DialogUtil.showSized("提示", "兑换成功！", null,
								12);
						owner.awaitingServer = false;
					}
				} else if (actCode == 1209) {
					// Each entry is an array. A first element of 0 or below stores "-1"; otherwise
					// the entry stores its second element, a comma-separated result that
					// RefineOnClick replays before the next refine. Non-array entries stay null
					// and are skipped there.
					JSONArray entries = new JSONArray(json);
					if(entries != null){
						owner.pendingRefineQueue = new String[entries.length()];
						for(int i = 0; i < entries.length(); i++){
							JSONArray rec = entries.optJSONArray(i);
							if(rec != null){
								if(Tools.parseInt(rec.optString(0)) <= 0){
									owner.pendingRefineQueue[i] = "-1";
								}else{
									owner.pendingRefineQueue[i] = rec.optString(1);
								}
							}
						}
					}
					DebugLog.printStrings(owner.pendingRefineQueue, "refineFiveTimes =>");
					owner.awaitingServer = false;
				}
			} else {
				// Cleared before error handling so a failed request does not block the next click.
				owner.awaitingServer = false;
				// When CityScene handles the error, nothing else is undone.
				if (CityScene.getInstance() != null
						&& CityScene.getInstance().handleNetworkError(json)) {
					;
				} else {
					if (actCode == 1201) {
						// 炼魄出错
						owner.resetRefineButtons();
					} else if (actCode == 1202) {
						owner.effectPlaying = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
