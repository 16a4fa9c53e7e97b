/*
 * Gates impeachment of the faction leader: a click offers a confirmation with the gold cost only
 * after three whole days offline, and otherwise shows why it is refused.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class ImpeachClickListener implements ClickListener{

	final ImpeachRowView row;
	private final com.eldato.XianMo_OL.FarmStatus member;

	ImpeachClickListener(ImpeachRowView impeachRowView, com.eldato.XianMo_OL.FarmStatus member) {
		row = impeachRowView;
		this.member = member;
	}

	@Override
	public boolean handle(Widget widget) {
		// Elapsed milliseconds become whole days: 80 hours gives 3 and passes, while 71 hours
		// gives 2 and is refused.
		if ((int) ((GameData.getServerTime() - member.time)/1000L/60L/60L)/24 >= 3 ) {
			DialogUtil.showConfirm("弹劾",
					"弹劾帮主“" + member.name + "”|需花费100金锭|是否确定？", new ImpeachConfirmListener(this), null);
		}else {
			DialogUtil.showMessage("提示", "帮主连续三天不上线才能弹劾!", null);
		}
		
		return true;
	}
}
