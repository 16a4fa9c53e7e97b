/*
 * Closes the owning elite copy panel on click and always reports the click as handled.
 */
package com.eldato.UI;

class CloseClickListener4 implements ClickListener {
    final EliteCopyPanel parent;

    CloseClickListener4(EliteCopyPanel parent) {
        this.parent = parent;
    }

    public boolean handle(Widget view) {
        parent.close();
        return true;
    }
}
