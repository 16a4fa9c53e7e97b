/*
 * Click handler for MapEvent's cancel button. It always un-presses the next button and releases
 * the owner's GL drawing group. Only when the owner is on the main state with uiState 11 does it
 * also return uiState to 10 and drop the cached rank list.
 */
package com.eldato.UI;

import com.eldato.graphics.GlDrawer;

// Referenced classes of package com.eldato.UI:
//            MapEvent

class CancelListener implements ClickListener {

    final MapEvent owner;

    CancelListener(MapEvent mapevent) {
        owner = mapevent;
    }

    @Override
	public boolean handle(Widget widget) {
        owner.nextButton.setPressed(false);
        // The check is the only guard, so a click from any other state still releases the drawing
        // group but keeps rankList.
        if(owner.state == MapEvent.stateMain && owner.uiState == 11) {
            owner.state = MapEvent.stateMain;
            owner.uiState = 10;
            owner.rankList = null;
        }
        GlDrawer.releaseGroup(owner.getViewId());
        return true;
    }
}
