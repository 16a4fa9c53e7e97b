/*
 * On click, closes whichever panel the static EquipSoulPanel.instance holds at that moment, and
 * reports the click as handled.
 */
package com.eldato.UI;

// Closes the panel's shared instance
class CloseLinkedDialogListener implements ClickListener {
    final EquipSoulPanel panel;

    CloseLinkedDialogListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        EquipSoulPanel.instance.close();
        return true;
    }
}
