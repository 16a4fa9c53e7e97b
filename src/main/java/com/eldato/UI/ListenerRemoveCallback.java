/*
 * Callback that undoes the escort countdown started on a successful 1711 reply. It clears
 * bellLoaded, cancels the bellOwner timer and nulls the reference.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ListenerRemoveCallback implements ResultCallback
{
    final FriendHttpListener parent;
    
    ListenerRemoveCallback(final FriendHttpListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onResult(final int id, final String s) {
        GuardFlowerView.bellLoaded = false;
        TimerManager.getInstance().cancelTimer(GuardFlowerView.bellOwner);
        GuardFlowerView.bellOwner = null;
    }
}
