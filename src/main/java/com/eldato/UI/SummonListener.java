/*
 * On click, shows a confirmation stating the summon cost, owner.extraCount. SummonConfirmCallback
 * then does the gold check and sends the request.
 */
package com.eldato.UI;

class SummonListener implements ClickListener{

	final GuardFlowerView owner;
	
	SummonListener( final GuardFlowerView owner){
		this.owner=owner;
	}
	
	@Override
	public boolean handle(Widget widget) {
		DialogUtil.showConfirm("召唤","使用<img>/ui/menu_icon_yb.png</>"  + "<0xffffff00>"
				+ owner.extraCount + "</>召唤嫦娥|将获得大量奖励|是否确定？", new SummonConfirmCallback(this), null);
		return true;
	}
}
