/*
 * Click handler that returns MapEvent from uiState 12 to 10 on the main state, and does nothing in
 * any other state.
 */
package com.eldato.UI;

// Referenced classes of package com.eldato.UI:
//            MapEvent

class ResetListener implements ClickListener {
	final MapEvent owner;

	ResetListener(MapEvent mapevent) {
		owner = mapevent;
	}

	@Override
	public boolean handle(Widget widget) {
		if(owner.state == MapEvent.stateMain && owner.uiState == 12) {
			owner.state = MapEvent.stateMain;
			owner.uiState = 10;
		}
		return true;
	}
}
