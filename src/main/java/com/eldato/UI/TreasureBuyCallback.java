/*
 * Handles the reply to request 1101 and chains further requests for repeated draws. On status 0 it
 * queues a BuyRequest with the landing index, marks the owner busy and, while the next draw can be
 * paid for and quickCount stays below fiveCount, sends another 1101 request with a new callback.
 * Other statuses clear busy, restore the buttons and show strData in a dialog.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TreasureBuyCallback implements TextDataListener {
	final TreasureHuntScreen owner;
	boolean autoBuy;

	public TreasureBuyCallback(TreasureHuntScreen treasureHuntScreen, boolean hasGold) {
		owner = treasureHuntScreen;
		autoBuy = hasGold;
	}

	@Override
	public void onText(int responseId, int status, String strData) {
		if (responseId == 1101) {
			DebugLog.logVerbose("聚宝盆", "result=" + status + ",strData=" + strData);
			if (status == 0) {
				owner.totalSteps = Tools.parseInt(strData);
				BuyRequest request = new BuyRequest(owner);
				// The step count wraps onto the item table; for example 13 steps over 8 items
				// lands on index 5.
				request.index = owner.totalSteps % owner.itemData.length;
				request.autoBuy = autoBuy;
				owner.pendingQueue.offer(request);
				owner.busy = true;
				boolean canBuy = false;
				if (GameData.getInstance().freeCount > 0) {
					canBuy = true;
				} else {
					// The cost is taken for the draw after the ones already chained: freeCount 0
					// and quickCount 2 give delayFor the value -3.
					int cost = owner.delayFor(GameData.getInstance().freeCount - owner.quickCount - 1);
					if (GameData.getInstance().getGoldHammer() >= cost) {
						canBuy = true;
					} else {
						DialogUtil.showMessage("提示", "金锭不足，无法淘宝！", null);
						// Setting quickCount to fiveCount stops the chain, because the send below
						// needs quickCount under fiveCount even after the increment.
						owner.quickCount = owner.fiveCount;
					}
				}
				if (owner.goldAmount > 0) {
					owner.goldAmount -= 1;
				}
				owner.quickCount += 1;
				DebugLog.logVerbose("聚宝盆", "continueCount=" + owner.quickCount);
				if ((canBuy) && (owner.quickCount < owner.fiveCount)) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(os);
					try {
						// Request body: the short 1101, the session key as UTF or an empty string
						// when it is null, and a byte that is 1 while goldAmount is positive.
						dos.writeShort(1101);
						dos.writeUTF((GameData.sessionKey != null) ? GameData.sessionKey : "");
						dos.writeByte(owner.goldAmount > 0 ? 1 : 0);
						NetManager.send(1101, os.toByteArray(), new TreasureBuyCallback(owner,
								owner.goldAmount > 0 ? true : false), true);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (status == 1) {
				owner.quickCount = owner.fiveCount;
				owner.busy = false;
				owner.startButton.setEnabled(true);
				owner.backButton.setEnabled(true);
				owner.autoPlayToggle.setChecked(true);
				DialogUtil.showMessage("提示", strData, null);
			} else {
				owner.busy = false;
				owner.startButton.setEnabled(true);
				owner.backButton.setEnabled(true);
				owner.autoPlayToggle.setChecked(true);
				DialogUtil.showMessage("提示", strData, null);
			}
			// Only the error branches clear busy, so this reset runs after a failed reply; useGold
			// then follows the auto-play toggle while double lottery counts remain.
			if (!owner.busy) {
				DebugLog.logVerbose("聚宝盆", "连续淘宝结束continueCount=" + owner.quickCount);
				if (GameData.getInstance().getDoubleLotteryCount() > 0) {
					owner.autoPlayToggle.setEnabled(true);
					if (owner.autoPlayToggle.isChecked()) {
						owner.useGold = true;
					} else {
						owner.useGold = false;
					}
				} else {
					owner.autoPlayToggle.setVisible(false);
					owner.autoPlayToggle.setEnabled(false);
					owner.useGold = false;
				}
				owner.quickPlayToggle.setChecked(true);
				owner.startButton.setEnabled(true);
				owner.backButton.setEnabled(true);
				owner.autoPlayToggle.setChecked(true);
			}
		}
	}
}
