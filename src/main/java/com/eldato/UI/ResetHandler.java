/*
 * Switches HeroMenu to mode 4. It first clears the three trainChecked flags, selects tab 0,
 * rebuilds the point panel and clears busy, then reports guide step 2/20.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.TeachGuide;

class ResetHandler implements ClickListener {
    final HeroMenu owner;

    ResetHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget w) {
        owner.trainChecked = new boolean[3];
        owner.tabIndex = 0;
        owner.checkTrainTab(owner.tabIndex);
        owner.createPointPanel();
        owner.busy = false;
        owner.mode = 4;
        TeachGuide.checkStep(2, 20);
        return true;
    }
}
