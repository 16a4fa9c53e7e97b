/*
 * Selects ranking tab index and requests its stage; unlike ResetPageListener it sends even while
 * busy and leaves uiState alone.
 */
package com.eldato.UI;

class SelectIndexListener implements ClickListener
{
	final MapEvent owner;
	private final int index;
	SelectIndexListener(MapEvent owner,int index){this.owner=owner;this.index=index;}
	@Override
	public boolean handle(Widget widget) {
		owner.mode = index;
		owner.updateRankTabs(index);
		owner.sendRankStageRequest(owner.mode,owner.rankTabs.length);
		return true;
	}
}
