/*
 * Network listener for the exchange activity panel. On a successful command 2651 it marks the task
 * at selectedReward as claimed, both in the global claimedFlags table and in the selected
 * ActivityInfo. It then credits each reward to GameData, plays the reward sound and shows a
 * summary dialog. On failure, CityScene gets the error text first. Every path that does not throw
 * ends with pendingRefresh false. Exceptions are caught and printed, so a failure part-way keeps
 * the updates made before it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class RewardResultListener implements TextDataListener {

	final ExchangeActivityPanel panel;

	RewardResultListener(ExchangeActivityPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onText(int cmd, int result, String resultData) {
		DebugLog.print("联网监听act=" + NetManager
				.cmdNames.get(Integer.valueOf(cmd)) + ",result=" + result + ",strData=" + resultData);
		try {
			if (result == 0)
			{
				// claim of an activity reward
				if (cmd == 2651)
				{
					// The global table is indexed by task id minus one, so id 1 maps to entry 0.
					ExchangeActivityPanel.claimedFlags[ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex].taskIds[panel.selectedReward] - 1] = true;
					ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex].claimed[panel.selectedReward] = true;
					if (ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex].rewards != null)
					{
						int[][] rewardTable = ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex].rewards[panel.selectedReward];
						String reward = "";

						// Each {type, amount} pair with type 1 through 8 is credited and added to
						// the summary text; any other type is neither credited nor listed. Type 4
						// adds directly to fragmentCount instead of going through a GameData
						// method.
						for (int i = 0; rewardTable != null && i < rewardTable.length; ++i)
						{
							if (rewardTable[i][0] == 1)
							{
								GameData.getInstance().addMoney(cmd, 1, rewardTable[i][1]);
								reward += " 铜钱+" + CommonUtils.formatShortNumber(rewardTable[i][1]);
							} else if (rewardTable[i][0] == 2)
							{
								GameData.getInstance().addReputation(cmd, 1, rewardTable[i][1]);
								reward += " 声望+" + CommonUtils.formatShortNumber(rewardTable[i][1]);
							} else if (rewardTable[i][0] == 3)
							{
								GameData.getInstance().addGoldIngot(cmd, 1, rewardTable[i][1]);
								reward += " 金锭+" + CommonUtils.formatShortNumber(rewardTable[i][1]);
							} else if (rewardTable[i][0] == 4)
							{
								GameData.getInstance().fragmentCount += rewardTable[i][1];
								reward += " 精魄碎片+" + CommonUtils.formatShortNumber(rewardTable[i][1]);
							} else if (rewardTable[i][0] == 5)
							{
								GameData.getInstance().addPower(cmd, 1, rewardTable[i][1]);
								reward += " 体力+" + CommonUtils.formatShortNumber(rewardTable[i][1]);
							} else if (rewardTable[i][0] == 6)
							{
								GameData.getInstance().addDoubleLotteryCount(cmd, 1, rewardTable[i][1]);
								reward += " 双倍符+" + CommonUtils.formatShortNumber(rewardTable[i][1]);
							} else if (rewardTable[i][0] == 7)
							{
								GameData.getInstance().addReadValue(cmd, 1, rewardTable[i][1]);
								reward += " 阅历+" + CommonUtils.formatShortNumber(rewardTable[i][1]);
							} else if (rewardTable[i][0] == 8)
							{
								GameData.getInstance().addPartnerUpStuff(cmd, 1, 1, rewardTable[i][1]);
								reward += " 一元珠+" + CommonUtils.formatShortNumber(rewardTable[i][1]);
							}
						}

						// Sound and dialog depend only on rewards being non-null, so they also
						// appear with an empty summary when the chosen row's table is null.
						App.getInstance().playSound(GameData.rewardSound, 100, 1);
						DialogUtil.showSized("提示", reward, null, 12);
					}
				}
			} else if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(resultData))
			{
				// When CityScene handles the error, pendingRefresh is cleared and the method
				// returns early.
				panel.pendingRefresh = false;
				return;
			}

			panel.pendingRefresh = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
