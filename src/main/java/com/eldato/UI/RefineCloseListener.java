/*
 * Handles the close button through the dialog's close(), which releases its textures and refreshes
 * the bag screen.
 */
package com.eldato.UI;

// ActionListener：关闭面板
class RefineCloseListener implements ClickListener {
    final RefineDialog owner;

    RefineCloseListener(RefineDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public boolean handle(Widget view) {
        owner.close();
        return true;
    }
}
