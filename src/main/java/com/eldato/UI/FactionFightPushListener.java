/*
 * Handles server pushes for the faction fight by act code. Code 651 applies a reward group, and
 * 653 replaces the stored faction id list. Code 652 adds a battle result row, but only while the
 * panel exists, the guild screen is in state 7 and the array has at least four entries. Any
 * exception, including malformed JSON, is printed and the push is dropped.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.PulseListener;

import org.json.JSONArray;

class FactionFightPushListener implements PulseListener {
	final FactionFightPanel owner;

	FactionFightPushListener(FactionFightPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(int act, String data, boolean flag, long time) {
		try {
			DebugLog.logCall(FactionFightPanel.LOG_TAG,
					"PushListener_FactionFightUI",
					"联网监听act="+act+",time="+time+",strData="+data);

			JSONArray array;
			if (act == 651) {
				array = new JSONArray(data);
				// The 651 payload is handed to the panel as a whole, with group type 2.
				FactionFightPanel.applyRewardGroup(array, 2);
			} else if (act == 652) {
				array = new JSONArray(data);
				DebugLog.print("有推送过来=================");
				if ((FactionFightPanel.instance != null)
						&& (GuildActivityScreen.getSharedInstance() != null)
						&& (GuildActivityScreen.getSharedInstance().panelState == 7)
						&& (array != null)
						&& (array.length() >= 4)) {
					String outcome = "";
					// Result 1 counts against the right side's limit and result 2 against the left
					// side's. Any other value leaves the outcome text empty and neither counter
					// changes.
					if (array.optInt(1) == 1) {
						outcome = "战胜了";
						FactionFightPanel panel = this.owner;
						panel.rightMemberLimit = (1 + panel.rightMemberLimit);
					} else if (array.optInt(1) == 2) {
						outcome = "惜败于";
						FactionFightPanel panel = this.owner;
						panel.leftMemberLimit = (1 + panel.leftMemberLimit);
					}
					// The row layout matches what BattleRecordView reads: attacker, outcome,
					// defender, then the battle id as text.
					String[] row = new String[4];

					String attacker = array.optString(0);
					row[0] = attacker;
					row[1] = outcome;

					String defender = array.optString(2);
					row[2] = defender;

					String battleId = String
							.valueOf(array.optInt(3));

					row[3] = battleId;

					this.owner.battleResults = CommonUtils
							.appendStringRow(this.owner.battleResults,
									row);

					// The list is built on the first result; after that new rows only set
					// newZhanGuo, for the panel to pick up.
					if (this.owner.battleResultsList == null) {
						this.owner.buildResultList();
					} else {
						this.owner.newZhanGuo = true;
					}
				}
			} else if (act == 653) {
				JSONArray ids = new JSONArray(data);
				if (ids != null) {
					// A fresh array replaces the old ids, so a 653 push always holds the full
					// list.
					FactionFightPanel.factionIds = new int[ids
							.length()];
					for (int i = 0; i < ids.length(); i++) {
						FactionFightPanel.factionIds[i] = ids
								.optInt(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
