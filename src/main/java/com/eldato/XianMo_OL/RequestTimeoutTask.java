/*
 * Timer task that switches the loading view to connecting when a spinner request's reply is late.
 */
package com.eldato.XianMo_OL;

import java.util.TimerTask;

class RequestTimeoutTask extends TimerTask {
    final NetManager netManager;

    RequestTimeoutTask(NetManager netManager) {
        this.netManager = netManager;
    }

    @Override
    public void run() {
        App.getInstance().getLoadView().showConnecting();
    }
}
