/*
 * Opens a hero comparison dialog for the two role ids of the finished battle and stores it on the
 * battle view, which then draws it and routes touches to it.
 */
package com.eldato.UI;

class CompareClickListener implements ClickListener {
	final FactionBattleView owner;

	CompareClickListener(FactionBattleView owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget widget) {
		// The dialog needs exactly one id per side; any other count leaves the click consumed with
		// no dialog.
		if ((this.owner.resultIds != null) && (this.owner.resultIds.length == 2)) {
			this.owner.resultView = HeroCompareDialog.show(this.owner
					.getContext(), this.owner.resultIds[0],
					this.owner.resultIds[1], FactionFightPanel.getLayoutWidth());
		}
		return true;
	}
}
