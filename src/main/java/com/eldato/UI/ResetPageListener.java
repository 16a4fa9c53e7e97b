/*
 * Switches to ranking mode 0, refreshing tabs and requesting that stage only when not busy, but
 * sets uiState 11 either way.
 */
package com.eldato.UI;

class ResetPageListener implements ClickListener
{
	final MapEvent owner;
	ResetPageListener(MapEvent owner){this.owner=owner;}
	@Override
	public boolean handle(Widget widget) {
		owner.mode = 0;
		if (!owner.busy) {
			owner.updateRankTabs(owner.mode);
			owner.sendRankStageRequest(owner.mode,owner.rankTabs.length);
		}
		owner.uiState = 11;
		return true;
	}
}
