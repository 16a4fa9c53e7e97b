/*
 * Countdown callback that the boss network listener creates on a join; when the countdown ends it
 * makes the page's skip button visible again, if there is one.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class BossRefreshCallback implements ResultCallback {
    final BossNetListener owner;

    BossRefreshCallback(BossNetListener bossNetListener) {
        owner = bossNetListener;
    }

    @Override
    public void onResult(int code, String data) {
        if (owner.owner.skipButton != null) {
            owner.owner.skipButton.setVisible(true);
        }
    }
}
