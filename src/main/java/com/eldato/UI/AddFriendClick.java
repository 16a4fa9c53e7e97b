/*
 * Handles a click that asks to add the player in owner.selectedLogId as a friend: it refuses when
 * that id is already in the partner list, warns when the friend list is full, and otherwise sends
 * the follow request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class AddFriendClick implements ClickListener
{
	final MapEvent owner;
	AddFriendClick(MapEvent owner){this.owner=owner;}
	@Override
	public boolean handle(Widget widget) {
		int i;
		boolean inArray=false;
		for(i=0;GameData.getInstance().partnerList!=null && i<GameData.getInstance().partnerList.length;i++){
			if(GameData.getInstance().partnerList[i]!=null && GameData.getInstance().partnerList[i].getId()==owner.selectedLogId){
				inArray=true;
				break;
			}
		}
		if(inArray==true){
			DialogUtil.showSized("竞技场","该玩家已是您的好友！",null,10);
			return true;
		}
		// Ids of zero or less mean no player is selected, so nothing is sent.
		if(owner.selectedLogId>0){
			if(SocialPhotoScreen.isFriendListFull()){
				DialogUtil.showMessage("提示", "您的好友数已达最大"+SocialPhotoScreen.getMaxFriendCount(), null);
			}else{
				owner.sendFriendFollowRequest(owner.selectedLogId);
			}
		}
		return true;
	}
}
