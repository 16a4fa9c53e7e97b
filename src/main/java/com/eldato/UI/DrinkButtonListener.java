/*
 * Checks a drink-button tap in order: VIP gate, daily cap, then gold balance, with each failure
 * showing a message; only then is power bought.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class DrinkButtonListener implements ClickListener {
	final BuyMoneyMenu panel;
	DrinkButtonListener(BuyMoneyMenu p) {
		this.panel = p;
	}
	@Override
	public boolean handle(Widget view) {
		int  vipLevel=0;
		if(BuyMoneyMenu.copperVipLevels!=null&&BuyMoneyMenu.copperVipLevels.length>0){
			vipLevel=BuyMoneyMenu.copperVipLevels[0];
		}
		// With no config rows the required level is 0, so any non-negative VIP level passes.
		if( GameData.getInstance().vipLevel< vipLevel){
			DialogUtil.showMessage("提示", "VIP等级未达到"+vipLevel+"级！", null);
			return true;
		}
		if (GameData.getInstance().drinkCountToday >= panel.maxGoldPerDay) {
			DialogUtil.showMessage("提示", "今日次数已用完！", null);
		} else if (GameData.getInstance().getGoldHammer() < panel.goldValue) {
			DialogUtil.showMessage("提示", "金锭不足！", null);
		} else {
			// When confirmPowerPrompt is set, a confirmation dialog is shown instead of sending
			// directly; every path returns true, so the tap is consumed.
			if (BuyMoneyMenu.confirmPowerPrompt) {
				DialogUtil.showConfirm("饮仙泉",  "使用<img>/ui/menu_icon_yb.png</><0xffffff00>" + panel.goldValue + "</>金锭|"
						+ "购买<img>/ui/menu_icon_tl.png</>" + panel.powerGain +"体力|是否确定？", "不再询问", new CoRefreshCallback(this), null, new ToggleACallback(this),BuyMoneyMenu.getWindowId(), 0);
		
			} else {
				panel.sendBuyPower();
			}
		}
		return true;
	}
}
