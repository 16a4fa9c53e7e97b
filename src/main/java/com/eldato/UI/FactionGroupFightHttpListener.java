/*
 * Handles replies to the faction group-fight panel's network requests and writes the parsed data
 * straight into fields of the owning FactionBattlePanel, which that panel reads when it draws. Act
 * 0x99b fills the round results, 0x999 drops the result list, and 0x995 loads a faction's member
 * list and rank. Every path clears requestPending so the panel can send its next request, whether
 * the reply succeeds, fails or throws.
 */
package com.eldato.UI;

import org.json.JSONArray;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

//网络监听
class FactionGroupFightHttpListener implements TextDataListener {

	final FactionBattlePanel owner;

	FactionGroupFightHttpListener(FactionBattlePanel owner) {
		this.owner = owner;
	}

	@Override
	public void onText(int act, int hr/* 状态 */, String strData) {
		try {
			DebugLog.logCall(FactionBattlePanel.logTag, "HttpListener_FactionGroupFightUI", "联网监听act=" + NetManager.cmdNames.get(act) + ",result=" + hr + ",strData=" + strData);
			if (hr == 0) {
				if (act == 0x99b) {
					JSONArray ja = new JSONArray(strData);

					if (ja != null) {
						// One slot per round. Each inner array is read as [name, result code,
						// name]. Code 1 maps to 战胜了, code 2 to 惜败于 and anything else to an empty
						// string, so [["A",1,"B"]] becomes {"A","战胜了","B"}. An inner array shorter
						// than three is skipped, and its slot stays null.
						owner.resultData = new String[ja.length()][];//回数
						for (int i = 0; i < ja.length(); i++) {
							JSONArray ja2 = ja.optJSONArray(i);
							if (ja2 == null || ja2.length() < 3)
								continue;
							String result = "";
							if (ja2.optInt(1) == 1)
								result = "战胜了";
							else if (ja2.optInt(1) == 2)
								result = "惜败于";

							String[] row = { ja2.optString(0), result, ja2.optString(2) };
							owner.resultData[i] = row;
						}
						owner.buildResultList(owner.resultData);
						owner.showResult = true;
					}
				} else if (act == 0x999) {
					owner.resultList = null;
				}
				else if(act == 0x995){//帮战帮派成员
					JSONArray ja = new JSONArray(strData);
					if(ja!=null){
						owner.buildMemberList(ja);
						// The last element is the overall rank, so the member count is one less
						// than the array length. An array of four holds three members, and the
						// rank is at index 3.
						owner.rank = ja.optInt(ja.length()-1);//总排名
						owner.memberCount = ja.length()-1;
					}
					owner.showFactionInfo = true;
				}
			} else {
				owner.requestPending = false;
				if (CityScene.getInstance() != null) {
					// If CityScene handles the error, this returns after requestPending has been
					// cleared.
					if (CityScene.getInstance().handleNetworkError(strData))
						return;
				}
			}
			owner.requestPending = false;
		} catch (Exception e) {
			owner.requestPending = false;
			e.printStackTrace();
		}
	}
}
