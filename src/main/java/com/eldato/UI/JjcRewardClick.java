/*
 * Claims the arena reward when jjcAwardHave is set and no request is busy; otherwise shows the
 * time left from jjcTimer, or nothing when the timer is null.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class JjcRewardClick implements ClickListener
{
	final MapEvent owner;
	JjcRewardClick(MapEvent owner){this.owner=owner;}
	@Override
	public boolean handle(Widget widget) {
		if (GameData.getInstance().jjcAwardHave) {
			if (!owner.busy) {
				owner.sendRefreshRequest();
			}
		} else {
			if(GameData.getInstance().jjcTimer!=null){
				DialogUtil.showMessage("竞技场", "距离下次领奖"+GameData.getInstance().jjcTimer.getTimeText(0), null);
			}
		}
		return true;
	}
}
