/*
 * Click listener for a map's slot button. It sets the map at copyMaps position index, fixed at
 * creation, to loaded false when the slot is checked and to loaded true when it is not.
 */
package com.eldato.UI;

class SelectToggleListener implements ClickListener {
    private final int index;
    final CopyMapGridDrawer parent;

    SelectToggleListener(CopyMapGridDrawer copyMapGridDrawer, int i) {
        this.parent = copyMapGridDrawer;
        this.index = i;
    }

    public boolean handle(Widget view) {
        if ( parent.parent .copyItemSlots[ this.index].isChecked()) {
             parent.parent .copyMaps[ this.index].loaded = false;
        } else {
             parent.parent .copyMaps[ this.index].loaded = true;
        }
        return true;
    }
}
