/*
 * Click handler that closes the bag screen it was built with and reports the click handled.
 */
package com.eldato.UI;

class CloseListener7 implements ClickListener {
    final BagScreen panel;

    CloseListener7(BagScreen panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget button) {
        panel.close();
        return true;
    }
}
