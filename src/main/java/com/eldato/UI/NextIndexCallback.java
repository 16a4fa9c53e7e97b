/*
 * Skips the current resource: it zeroes the resource's columns 6 and 7, advances resourceIndex and
 * starts the next download.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class NextIndexCallback implements ResultCallback {
    final LoginScreen screen;

    NextIndexCallback(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public void onResult(int res, String msg) {
        this.screen.resourceList[this.screen.resourceIndex][6] = "0";
        this.screen.resourceList[this.screen.resourceIndex][7] = "0";
        LoginScreen loginScreen = this.screen;
        // The sum is cast back to byte, so the index reaches only 127 before wrapping to -128.
        loginScreen.resourceIndex = (byte) (loginScreen.resourceIndex + 1);
        this.screen.downloadNextResource();
    }
}
