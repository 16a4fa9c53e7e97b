/*
 * Handles a click on a VIP card's buy button. It finds the card with the same vipLevel in the
 * owner's privilegeCardList, jumps the carousel there without animation, selects pay tab 2 with
 * that level's price, and sets the owner's state to 2, which hides the buy buttons.
 */
package com.eldato.UI;

class VipCardClickListener implements ClickListener {
	final VipCardItem owner;

	VipCardClickListener(VipCardItem paramVipCardItem) {
		this.owner = paramVipCardItem;
	}

	@Override
	public boolean handle(Widget paramWidget) {
		if (this.owner.owner.privilegeCardList != null)
			for (byte b = 0; b < this.owner.owner.privilegeCardList.getChildCount(); b++) {
				VipCardItem vipCardItem = (VipCardItem) this.owner.owner.privilegeCardList
						.getChild(b);
				if (vipCardItem != null && vipCardItem.vipLevel == this.owner.vipLevel) {
					this.owner.owner.privilegeCardList.currentIndex = b;
					// currentIndex and the offset are set together so the indicator dots and the
					// visible page agree.
					this.owner.owner.privilegeCardList.setOffset(b
							* this.owner.owner.privilegeCardList.bounds[2]);
					break;
				}
			}
		VipPayView.payTab = 2;
		this.owner.owner.setPayTypeByBuyType(VipPayView.payTab,
				owner.owner.getVipValue(owner.vipLevel));
		this.owner.owner.state = 2;
		return true;
	}
}
