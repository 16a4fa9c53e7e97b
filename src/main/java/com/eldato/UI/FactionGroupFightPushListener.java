/*
 * Reacts to server pushes about the faction group stage. Act 0x28f hands a member list to the
 * panel's static parser. Act 0x290 adds eliminated faction IDs to the shared static selectedIds
 * array. Act 0x291 appends one fight result to the panel's result rows. The eliminated list and
 * the player's own elimination notice are updated even while the panel is closed, but marking and
 * new result rows apply only when a panel instance exists and panelState is 8. Any parse error is
 * printed and swallowed.
 */
package com.eldato.UI;

import org.json.JSONArray;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.PulseListener;

//监听帮派推送过来的帮派战信息，如被淘汰的帮派，帮派成员名单
class FactionGroupFightPushListener implements PulseListener {

	final FactionBattlePanel owner;

	FactionGroupFightPushListener(FactionBattlePanel owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(int act, String data, boolean dataIsJSON, long id/* 时戳 */) {
		try {
			DebugLog.logCall(FactionBattlePanel.logTag, "PushListener_FactionGroupFightUI", "联网监听act=" + act + ",time=" + id + ",strData=" + data);
			if (act == 0x28f) {
				JSONArray ja = new JSONArray(data);
				if (ja != null){
					FactionBattlePanel.parseGroupMembers(ja);
				}
			}else if (act == 0x290) {//推送被淘汰的帮派ID
				JSONArray ja = new JSONArray(data);
				DebugLog.logDebug("NN", "有被淘汰的帮派推送过来");
				if (ja != null)//帮派ID集合
				{
					for(int i=0;i<ja.length();i++){
						// containsId keeps repeats out of selectedIds. The own-faction check below
						// still runs for every pushed ID, so a repeated push that names the
						// player's faction adds the notice again.
						if(!FactionBattlePanel.containsId(ja.optInt(i),FactionBattlePanel.selectedIds))
							FactionBattlePanel.selectedIds = CommonUtils.appendInt(FactionBattlePanel.selectedIds, ja.optInt(i));
						//我的帮派被淘汰了
						if(GameData.getInstance().roles[GameData.roleIndex].factionId == ja.optInt(i)){
							//离线通知
							NoticeCenter.getInstance().addNotice("帮派战提示", "很遗憾，你的帮派在小组赛中被淘汰了！", 53, GameData.getServerTime());
						}
					}
					
					
					if(FactionBattlePanel.instance!=null&&GuildActivityScreen.getSharedInstance()!=null&&GuildActivityScreen.getSharedInstance().panelState==8){
						owner.markSelectedMembers();//帮派--帮派小组赛
					}
					
				}
			}else if(act ==0x291){//推送过来的帮战结果
				JSONArray ja = new JSONArray(data);
				if(FactionBattlePanel.instance!=null&&GuildActivityScreen.getSharedInstance()!=null&&GuildActivityScreen.getSharedInstance().panelState==8){//只有帮战界面打开时才更新数据
					if(ja==null||ja.length()<3)
						return;
					String result = "";
					if (ja.optInt(1) == 1)
						result = "战胜了";
					else if (ja.optInt(1) == 2)
						result = "惜败于";

					String[] row = { ja.optString(0), result, ja.optString(2) };
					// This uses the same [name, code, name] mapping as the HTTP result reply.
					// resultChanged tells the panel to rebuild its result page.
					owner.resultData = CommonUtils.appendStringRow(owner.resultData, row);
					owner.resultChanged = true;//结果页刷新
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
