/*
 * Handles server replies for the faction fight panel by dispatching on the request code act and
 * writing results into the owning FactionFightPanel. Code 2454 applies faction data and reward
 * effects, and 2456 builds the battle view and saves its log. Code 2453 fills the member info,
 * 2455 turns rows into battle result text while counting outcomes, and 2457 clears the result
 * list. fieldY and fieldZ must hold the faction ids before a 2455 reply arrives. Every path,
 * including a non-zero result and an exception, clears the owner's requestPending flag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONArray;

class FactionFightCallback implements TextDataListener {
	/**
	 * These faction ids become owner.leftFactionId and owner.rightFactionId on a 2455 reply; this
	 * class reads them but never sets them.
	 */
	int fieldY;
	int fieldZ;
	final FactionFightPanel owner;

	FactionFightCallback(FactionFightPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onText(int act, int result, String data) {
		try {
			DebugLog.logCall(FactionFightPanel.LOG_TAG,
					"HttpListener_FactionFightUI", "联网监听act="
							+ (String) NetManager.cmdNames.get(Integer
									.valueOf(act)) + ",result=" + result
							+ ",strData=" + data);
			JSONArray array;
			// A result of 0 means success; any other value goes to the city scene's network error
			// handler.
			if (result == 0) {
				if (act == 2454) {
					array = new JSONArray(data);
					if (array != null)
						FactionFightPanel.applyFactionData(array);

					this.owner.applyRewardEffects();
				} else if (act == 2456) {
					this.owner.qualifyingsView = new FactionBattleView(this.owner,
							this.owner.getContext(), data);
					FactionFightPanel.saveBattleLog("faction", data);
				} else if (act == 2453) {
					array = new JSONArray(data);
					if (array != null) {
						this.owner.buildMemberInfoList(
								array);
						// The last array element is the faction rank, not a member, so the member
						// count is the length minus one; for example, 6 elements give 5 members
						// and the rank at index 5.
						this.owner.infoFactionRank = array
								.optInt(-1 + array.length());
						this.owner.infoMemberCount = (-1 + array
								.length());
					}
					this.owner.memberInfoVisible = true;
				} else if (act == 2455) {
					array = new JSONArray(data);
					if (array != null) {
						this.owner.leftFactionId = this.fieldY;
						this.owner.rightFactionId = this.fieldZ;

						DebugLog.print(this.owner.leftFactionId + "============"
								+ this.owner.rightFactionId);

						this.owner.battleResults = new String[array
								.length()][];
						for (int i = 0; i < array.length(); i++) {
							JSONArray entry = array
									.optJSONArray(i);
							// Short rows leave a null slot in battleResults, because that array
							// was sized to every row.
							if ((entry == null)
									|| (entry.length() < 4))
								continue;
							String outcome = "";
							// Outcome code 1 raises rightMemberLimit and code 2 raises
							// leftMemberLimit; any other code leaves the outcome text empty and
							// changes neither counter.
							if (entry.optInt(1) == 1) {
								outcome = "战胜了";
								FactionFightPanel panel = this.owner;
								panel.rightMemberLimit = (1 + panel.rightMemberLimit);
							} else if (entry.optInt(1) == 2) {
								outcome = "惜败于";
								FactionFightPanel panel = this.owner;
								panel.leftMemberLimit = (1 + panel.leftMemberLimit);
							}
							// Each row holds the attacker name, outcome text, defender name and
							// battle id as a string, so [a, 2, b, 17] becomes {a, loss text, b,
							// "17"}.
							String[] row = new String[4];

							String attacker = entry
									.optString(0);
							row[0] = attacker;
							row[1] = outcome;

							String defender = entry
									.optString(2);
							row[2] = defender;

							String battleId = String
									.valueOf(entry
											.optInt(3));
							row[3] = battleId;

							this.owner.battleResults[i] = row;
						}

						this.owner.refreshResults(1);
						this.owner.resultPanelVisible = true;
					}
				} else if (act == 2457) {
					this.owner.battleResultsList = null;
				}
			} else if ((CityScene.getInstance() != null)
					&& (CityScene.getInstance().handleNetworkError(
							data))) {
				this.owner.requestPending = false;
				return;
			}
			this.owner.requestPending = false;
		} catch (Exception e) {
			// A parse or other failure still releases the pending flag; the error is only printed.
			this.owner.requestPending = false;
			e.printStackTrace();
		}
	}
}
