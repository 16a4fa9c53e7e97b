/*
 * Claim-button handler that first requires a free bag slot, then checks the input for the current
 * mode before calling requestGift(). In mode 69 the code comes from codeInput: on channel "006"
 * one literal is mapped to a fixed referral and any other text is upper-cased, while other
 * channels accept letters only. Otherwise the beta rank sets a prize limit, and the available flag
 * and claim count decide between sending a request and showing a message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

class GiftClaimListener implements ClickListener {
	final GiftBagUI gui;

	GiftClaimListener(GiftBagUI gui) {
		this.gui = gui;
	}
	@Override
	public boolean handle(Widget view) {
		boolean space = GameData.getInstance().getBagFreeSlots()>0;
		if(space){
			if(GiftBagUI.mode == 69){ //领取推广礼包
				if(App.channelId.equals("006")){
					if(gui.codeInput.getText()!=null){
						String content = gui.codeInput.getText().toString();
						if(!CommonUtils.isNullOrEmpty(content)){
							if(content.equals("wdj")){
								gui.requestGift(GiftBagUI.mode, "WANDOUJIA");
							}else{
								String referral = content.toUpperCase();
								gui.requestGift(GiftBagUI.mode, referral);
							}
						}else{
							DialogUtil.showMessage("", "请输入领奖码", null);
						}
					}else{
						DialogUtil.showMessage("", "请输入领奖码", null);
					}
				}else{
					if (gui.codeInput != null) {
						String content = gui.codeInput.getText();
						if (content != null && !content.equals("")) {
							// The letters-only check runs before trim, so input with spaces around
							// it is rejected.
							if (content.matches("^[a-zA-Z]+$")) {
								String referral = content.trim().toUpperCase();
								gui.requestGift(GiftBagUI.mode, referral);
							} else {
								DialogUtil.showMessage("领取礼包", "领奖码仅包含[a-z]与[A-Z]，格式如:AbeC", null);
							}
						} else {
							DialogUtil.showMessage("领取礼包", "请输入领奖码！", null);
						}
					}
				}
			}else{ //领取封测礼包
				int prize=0;
				if(GameData.getInstance().betaArenaRank>0) {
					if (GameData.getInstance().betaArenaRank <= 100) {
						prize = 5;
					} else if (GameData.getInstance().betaArenaRank <= 200) {
						prize = 3;
					} else if (GameData.getInstance().betaArenaRank <= 500) {
						prize = 1;
					}
				}
				// Example: rank 150 gives prize 3; with the flag set and 2 claims a request is
				// sent, while with 3 claims the all-claimed message shows.
				if( GameData.getInstance().betaGiftAvailable && GameData.getInstance().betaGiftClaimCount<prize) {
					gui.requestGift(GiftBagUI.mode, "");
				}else if(!GameData.getInstance().betaGiftAvailable && GameData.getInstance().betaGiftClaimCount<prize){
					DialogUtil.showMessage("封测活动", "今日已领取封测回馈礼包！", null);
				}else if(GameData.getInstance().betaGiftClaimCount>=prize) {
					DialogUtil.showMessage("封测活动", "封测回馈礼包已领取完毕！", null);
				}
			}
		}else{
			DialogUtil.showMessage("封测活动", "背包空间不足！", null);
		}
		return true;
	}
}
