/*
 * Applies farm push messages to the current role's plots. For a successful event of type 251 it
 * reads a JSON array of [owner id, owner name, plot kind, action type, comma-separated codes]. It
 * then updates every plot of GameData's current role whose getKind() matches. Each action type
 * sets one flag, and types 4 and 5 also set the plot task's harvest state and post a notice. Any
 * other event, including a failure, goes to CityScene's network error handler.
 */
package com.eldato.UI;

import org.json.JSONArray;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.PulseListener;
import com.eldato.util.Tools;

final class PlantPushListener implements PulseListener {

	final FarmGardenView owner;

	PlantPushListener(FarmGardenView owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(int infoType, String result, boolean success, long sceneTime) {
		if (infoType == 251 && success) {
			DebugLog.logVerbose("仙草园", "推送" + result);
			// The -1 defaults stay when the array is shorter. With fewer than three entries, only
			// plots whose kind is -1 can match. With no type entry, no action branch runs.
			int ownerId = -1;
			String ownerName = "";
			int type = -1;// -1为无效值
			int originality = -1;
			int plotIndex = -1;
			try {
				JSONArray jsonArray = new JSONArray(result);
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						if (i == 0) {
							ownerId = jsonArray.optInt(0);
						}
						if (i == 1) {
							ownerName = jsonArray.optString(1);
						}
						if (i == 2) {
							plotIndex = jsonArray.optInt(2);
						}
						if (i == 3) {
							type = jsonArray.optInt(3);
						}
						if (i == 4) {
							// Only the first code is used. For example, "1,4" gives originality 1.
							int[] plantCodes = Tools.splitToInts(jsonArray.optString(4), ",");
							if (plantCodes != null) {
								originality = plantCodes[0];
							}
						}
					}
				}
				if (GameData.getInstance().roles[GameData.roleIndex].farm.plots != null) {
					for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length; i++) {
						// All plots sharing the pushed kind are updated, not just the first.
						if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getKind() == plotIndex) {
							if (type == 1) {
								GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWater = true;
							} else if (type == 2) {
								GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoHarvest = true;
							} else if (type == 3) {
								GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWeed = true;
							} else if (type == 4) {
								// Type 4 changes state only when originality is 1. It sets flagF
								// and harvest state 1, and posts a notice with the sender's name
								// and the crop's name and quality.
								if (originality == 1) {
									GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].flagF = true;
									GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.setHarvestState(1);
									NoticeCenter.getInstance()
											.addNotice("仙草园",
													"<0xff9afc00>" + ownerName + "</>成功为你<0xff9afc00>"
															+ GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropName() + " "
															+ GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getQuality() + "</>进行了注灵！",
													0, sceneTime);
								}
							} else if (type == 5) {
								// For type 5, originality 1 sets autoSteal and harvest state 2.
								// The notice is posted for any originality.
								if (originality == 1) {//被偷的通知
									GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoSteal = true;
									GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.setHarvestState(2);
								}
								NoticeCenter.getInstance()
										.addNotice("仙草园", "您仙草园的作物被<0xff9afc00>蹭取</>了，快去收获掉吧。", 32,
												sceneTime);
							}
						}
					}
				}
			} catch (Exception e) {
				// A parse or lookup error is printed and dropped. Plots updated before the
				// exception keep their changes.
				e.printStackTrace();
			}

		} else {
			// This branch is reached for every infoType other than 251, as well as for a failed
			// 251.
			if (CityScene.getInstance() != null) {
				CityScene.getInstance().handleNetworkError(result);
			}
		}
	}
}
