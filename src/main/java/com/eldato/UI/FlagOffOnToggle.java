/*
 * Dialog callback that writes the static HeroMenu.askBeforeUse: result 1 turns it off, and any
 * other result turns it on.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class FlagOffOnToggle implements ResultCallback {
    final DanyaoPanel outer;

    FlagOffOnToggle(DanyaoPanel outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(int i, String text) {
        if (i == 1) {
            HeroMenu.askBeforeUse = false;
        } else {
            HeroMenu.askBeforeUse = true;
        }
    }
}
