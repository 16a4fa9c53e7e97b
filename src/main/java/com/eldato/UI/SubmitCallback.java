/*
 * Turns any dialog result into a purchase request: disables start and back, clears the auto toggle
 * and sends the request, with replies going to ShopResponseHandler2.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class SubmitCallback implements ResultCallback {
	final TreasureHuntScreen owner;

	SubmitCallback(TreasureHuntScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int flag, String msg) {
		owner.startButton.setEnabled(false);
		owner.backButton.setEnabled(false);
		boolean autoPlay = owner.autoPlayToggle.isChecked();
		owner.autoPlayToggle.setChecked(false);
		// Gold is used only with a positive double-lottery count and auto checked before clearing;
		// unlike ExtendedSubmitCallback, no amount, counters or busy flag are set.
		owner.useGold = false;
		if(GameData.getInstance().getDoubleLotteryCount() > 0 && autoPlay) 
			owner.useGold = true;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		try {
			out.writeShort(1101);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeByte(owner.useGold ? 1 : 0);
			NetManager.send(1101, buf.toByteArray(), new ShopResponseHandler2(owner), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
