/*
 * Handles three server text replies for the owner screen, chosen by type. Type 1101 with code 0
 * starts a spin: it resets the spin position, takes the step count from data, sets state 2, uses
 * up a free draw or pays with currency, spends one double lottery count when useGold is on, and
 * updates the toggle and buttons. Any other code re-enables both buttons and shows data in a
 * dialog. Types 1102 and 1103 rebuild the recent and ranking lists from a JSON array of arrays.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Task;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;

class ShopResponseHandler2 implements TextDataListener {
	final TreasureHuntScreen owner;

	ShopResponseHandler2(TreasureHuntScreen treasureHuntScreen) {
		owner = treasureHuntScreen;
	}

	@Override
	public void onText(int type, int code, String data) {
		if (type == 1101) {
			if (code == 0) {
				owner.selectedIndex = 0;
				owner.currentStep = 0;
				owner.spinAnim.setFrame(0);
				owner.totalSteps = Tools.parseInt(data);
				owner.state = 2;
				if (GameData.getInstance().freeCount > 0) {
					GameData.getInstance().freeCount--;
				} else {
					GameData.getInstance().freeCount--;
					Task.updateProgress(17, 0);
					// delayFor gets the free count after the decrement, and its result is
					// subtracted from currency 1101 by passing it as a negative amount.
					int cost = owner.delayFor(GameData.getInstance().freeCount);
					GameData.getInstance().addCurrency(1101, 1, -cost);
				}
				if (GameData.getInstance().getDoubleLotteryCount() > 0 && owner.useGold) {
					GameData.getInstance().addDoubleLotteryCount(0, 1, -1);
				}
				if (GameData.getInstance().getDoubleLotteryCount() <= 0) {
					owner.autoPlayToggle.setVisible(false);
					owner.autoPlayToggle.setEnabled(false);
				} else {
					owner.autoPlayToggle.setEnabled(true);
				}
				boolean hasEnough = true;
				// Start stays usable with free draws left or at least 10 gold hammers; otherwise
				// start is disabled while back stays enabled.
				if (GameData.getInstance().freeCount > 0) {
					hasEnough = true;
				} else if (GameData.getInstance().getGoldHammer() >= 10) {
					hasEnough = true;
				} else {
					hasEnough = false;
				}
				if (!hasEnough) {
					owner.startButton.setEnabled(false);
					owner.backButton.setEnabled(true);
				}
			} else if (code == 1) {
				owner.startButton.setEnabled(true);
				owner.backButton.setEnabled(true);
				DialogUtil.showMessage("提示", data, null);
			} else {
				owner.startButton.setEnabled(true);
				owner.backButton.setEnabled(true);
				DialogUtil.showMessage("提示", data, null);
			}
		} else if (type == 1102) {
			try {
				owner.recentList.clear();
				JSONArray jsonArray = new JSONArray(data);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONArray entry = jsonArray.optJSONArray(i);
					int value = entry.optInt(0);
					boolean flag = entry.optInt(1) == 1;
					owner.addRecent(value, flag, false);
				}
				// Once the recent list is rebuilt, canPlay alone decides whether start is enabled.
				if (owner.canPlay()) {
					owner.startButton.setEnabled(true);
					return;
				}
				owner.startButton.setEnabled(false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type == 1103) {
			try {
				owner.rankingList.clear();
				JSONArray jsonArray = new JSONArray(data);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONArray entry = jsonArray.optJSONArray(i);
					int rank = entry.optInt(0);
					String name = entry.optString(1);
					int value = entry.optInt(2);
					int flag = entry.optInt(3);
					owner.addRanking(name, value, flag == 1, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
