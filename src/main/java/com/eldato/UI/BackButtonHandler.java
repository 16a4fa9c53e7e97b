/*
 * Handles HeroMenu's back button. Mode 1 closes the menu. Modes 2 to 5 return to mode 1, and mode
 * 2 also reports guide step 1/49.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.TeachGuide;

class BackButtonHandler implements ClickListener {
    final HeroMenu owner;

    BackButtonHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget w) {
        if (owner.mode == 1) {
            owner.close();
        } else {
            if (owner.mode == 2) {
                owner.mode = 1;
                TeachGuide.checkStep(1, 49);
            } else if (owner.mode == 4) {
                owner.mode = 1;
            } else if (owner.mode == 3) {
                owner.mode = 1;
            } else if (owner.mode == 5) {
                owner.mode = 1;
            }
            // Runs for every mode except 1, including unlisted ones, which keep their mode but
            // still get a refresh at selectedIndex.
            owner.refreshMode = 1;
            owner.refreshIndex = HeroMenu.selectedIndex;
        }
        return true;
    }
}
