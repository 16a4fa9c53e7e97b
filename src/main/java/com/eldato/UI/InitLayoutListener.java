/*
 * Opens the hero comparison dialog for selfPid against enemyPid once; popupShowing then stays
 * true, so further clicks do nothing while it is set.
 */
package com.eldato.UI;

class InitLayoutListener implements ClickListener
{
	final MapEvent owner;
	InitLayoutListener(MapEvent owner){this.owner=owner;}
	@Override
	public boolean handle(Widget widget) {
		if (!owner.popupShowing) {
			owner.popup = HeroCompareDialog.show(owner.context10,
					owner.selfPid, owner.enemyPid, owner.getViewId());
			owner.popupShowing = true;
		}
		return true;
	}
}
