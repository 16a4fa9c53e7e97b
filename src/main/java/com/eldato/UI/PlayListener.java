/*
 * Click handler that starts the owner's battle view with a null argument when a battle view
 * exists, and otherwise does nothing.
 */
package com.eldato.UI;

// Referenced classes of package com.eldato.UI:
//            MapEvent

class PlayListener implements ClickListener {
	final MapEvent owner;

	PlayListener(MapEvent mapevent) {
		owner = mapevent;
	}

	@Override
	public boolean handle(Widget widget) {
		if(owner.battleView != null) {
			owner.battleView.startBattle((int[]) null);
		}
		return true;
	}
}
