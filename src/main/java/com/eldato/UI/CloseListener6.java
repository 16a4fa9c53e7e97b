/*
 * Click handler that closes the reward panel it was built with and reports the click handled.
 */
package com.eldato.UI;

class CloseListener6 implements ClickListener {
    final RewardPanel panel;

    CloseListener6(RewardPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget button) {
        panel.close();
        return true;
    }
}
