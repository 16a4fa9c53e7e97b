/*
 * On click, opens a hero comparison popup between the current role and the selected escort's
 * owner. When the owner id is not positive, the escort's player is used instead. The popup is
 * stored in owner.popup.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class ShowInfoListener implements ClickListener{

	final GuardFlowerView owner;
	
	ShowInfoListener( final GuardFlowerView owner){
		this.owner=owner;
	}
	@Override
	public boolean handle(Widget widget) {
		owner.popup=HeroCompareDialog.show(owner.getContext(),GameData.getInstance().roles[GameData.roleIndex].getRoleId(),owner.selectedEscort.getOwnerId()>0? owner.selectedEscort.getOwnerId():owner.selectedEscort.getPlayerId(),GuardFlowerView.getTextureLayer());
		return true;
	}
}
