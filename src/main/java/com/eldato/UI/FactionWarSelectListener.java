/*
 * Tapping a faction name stores the cell's name as the panel's factionName and requests that
 * faction's info by the given index. Nothing is sent while an earlier request is pending, and the
 * tap is consumed either way.
 */
package com.eldato.UI;

//点击帮名
class FactionWarSelectListener implements ClickListener{
	private final int index;
	final FactionGroupMemberView row;

	FactionWarSelectListener(FactionGroupMemberView row, int index) {
		this.row = row;
		this.index = index;
	}

	@Override
	public boolean handle(Widget container) {
		if (!row.owner.requestPending){
			row.owner.factionName = row.name;
			row.owner.requestFactionInfo(index,row.owner.factionName);
		}
		return true;
	}
}
