/*
 * Runs the two-step invite flow of a GuardFlowerView. With viewState 1, the click sets up the
 * slots and turns the protect button into an invite button. That button is enabled only when there
 * is no bell owner, no pending timer and no return task on the player's own escort. Summon and
 * help are enabled and the view moves to state 2.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner;

class InviteListener implements ClickListener{

	final GuardFlowerView owner;
	
	InviteListener( final GuardFlowerView owner){
		this.owner=owner;
	}
	
	
	@Override
	public boolean handle(Widget widget) {
		if(owner.viewState == 1) {
			owner.initSlots();
			owner.protectButton.setText("邀请");
			if(GuardFlowerView.currentBellOwner != null || owner.pendingTimer != null
					|| (GameData.getInstance().selfEscort != null && GameData.getInstance().selfEscort.returnTask != null)) {
				owner.protectButton.setEnabled(false);
			} else {
				owner.protectButton.setEnabled(true);
			}
			owner.summonButton.setEnabled(true);
			owner.helpButton.setEnabled(true);
			owner.viewState = 2;
		} else {
			// Keeps only visible slot icons, through Partner.addIfAbsent, and writes the filtered
			// array back to owner.slotIcons. When none remain, a prompt is shown and no invite is
			// sent.
			Partner slots[] = null;
			for(int i = 0; owner.slotIcons != null && i < owner.slotIcons.length; i++) {
				if(owner.slotIcons[i].isVisible())
					slots = Partner.addIfAbsent(slots, owner.slotIcons[i]);				
			}
			owner.slotIcons = slots;
			if(owner.slotIcons == null || owner.slotIcons.length < 1) {
				DialogUtil.showMessage("提示", "请选择将要邀请的好友！", null);
				return true;
			}
			int nSize = owner.slotIcons.length;
			String[] freindIds = new String[nSize];
			for(int i = 0; i < nSize; i++)
				freindIds[i] = owner.slotIcons[i].getId() + "";
			owner.requestInvite(freindIds);
		}
		return true;
	}
}
