/*
 * Closes the city picker by clearing the panel's cityPickerOpen flag; the click is always
 * consumed.
 */
package com.eldato.UI;

class ResetFlagListener2 implements ClickListener {
    final EliteCopyPanel parent;

    ResetFlagListener2(EliteCopyPanel eliteCopyPanel) {
        this.parent = eliteCopyPanel;
    }

    public boolean handle(Widget view) {
        parent.cityPickerOpen = false;
        return true;
    }
}
