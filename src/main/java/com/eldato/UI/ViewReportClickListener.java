/*
 * Requests the cell faction's battle results only once server time has reached rewardWindowStart
 * and no request is pending. Before that time it shows a 小组赛未开始 message instead.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

//查看战报
class ViewReportClickListener implements ClickListener{
	final FactionGroupMemberView row;
	ViewReportClickListener(FactionGroupMemberView row) {
		this.row = row;
	}

	@Override
	public boolean handle(Widget container) {
		if(GuildActivityScreen.rewardWindowStart<=GameData.getServerTime()){
			if (!row.owner.requestPending)//查看是否 有请求未返回
				row.owner.requestBattleResult(row.factionId);
		}
		else 
			DialogUtil.showMessage("提示", "小组赛未开始", null);
		return true;
	}
}
