/*
 * Confirm callback for the change-server dialog: it closes the feedback menu, then restarts at the
 * login screen. num and result are not read.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ChangeServerConfirmListener implements ResultCallback {
    final ChangeServerListener owner;

    ChangeServerConfirmListener(ChangeServerListener listener) {
        this.owner = listener;
    }

    @Override
    public void onResult(int num, String result) {
        owner.owner.close();
        LoginScreen.restartWithLogin(this.owner.owner.getContext());
    }
}
