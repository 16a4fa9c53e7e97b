/*
 * Turns any dialog result into a treasure purchase. It locks the start and back buttons, clears
 * the auto and quick toggles, resets the screen's counters, marks the screen busy and sends the
 * request; the reply goes to a TreasureBuyCallback. The flag and text passed in are not read.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ExtendedSubmitCallback implements ResultCallback {
	final TreasureHuntScreen owner;

	ExtendedSubmitCallback(TreasureHuntScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int flag, String val) {
		owner.startButton.setEnabled(false);
		owner.backButton.setEnabled(false);
		boolean autoPlay = owner.autoPlayToggle.isChecked();
		owner.autoPlayToggle.setChecked(false);
		owner.quickPlayToggle.setChecked(false);
		owner.useGold = false;
		// Gold mode needs a positive double-lottery count and the auto toggle as it was read
		// before being cleared; goldAmount then takes that count cast to int, otherwise 0.
		if(GameData.getInstance().getDoubleLotteryCount() > 0 && autoPlay) {
			owner.useGold = true;
			owner.goldAmount = (int) GameData.getInstance().getDoubleLotteryCount();
		} else {
			owner.goldAmount = 0;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		try {
			out.writeShort(1101);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeByte(owner.useGold ? 1 : 0);
			owner.quickCount = 0;
			owner.playCount = 0;
			owner.busy = true;
			NetManager.send(1101, buf.toByteArray(), new TreasureBuyCallback(owner, owner.useGold), true);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
