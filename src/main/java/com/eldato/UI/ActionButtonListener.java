/*
 * Handles a click on an info row's action button by asking the city scene whether the row's info
 * id is available, then setting the parent screen's save flag and closing the help menu.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class ActionButtonListener implements ClickListener {
    final InfoRowView parent;
    
    ActionButtonListener(InfoRowView infoRowView) {
        this.parent = infoRowView;
    }

    public boolean handle(Widget view) {
        if (this.parent.selfRef.info.id != 47) {
            if (CityScene.getInstance().isAvailable(this.parent.selfRef.info.id, 0)) {
                // Six listed ids clear needSave and every other available id sets it, so after an
                // available click the flag matches that id's group.
                if (this.parent.selfRef.info.id == 32 || this.parent.selfRef.info.id == 29 || this.parent.selfRef.info.id == 57 || this.parent.selfRef.info.id == 67 || this.parent.selfRef.info.id == 74 || this.parent.selfRef.info.id == 72) {
                    this.parent.parentScreen.needSave = false;
                } else {
                    this.parent.parentScreen.needSave = true;
                }
                HelpMenuView.instance.close();
            }
        } else {
            // For id 47 the availability call is still made, but its result neither changes
            // needSave nor closes the help menu.
            CityScene.getInstance().isAvailable(this.parent.selfRef.info.id, 0);
        }
        return true;
    }
}
