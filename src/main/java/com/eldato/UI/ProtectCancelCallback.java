/*
 * Result callback for the assist countdown: it clears the host's pendingTimer and may re-enable
 * the protect button.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ProtectCancelCallback
    implements ResultCallback
{

    ProtectCancelCallback(ProtectNetHandler protectnethandler)
    {
        outer = protectnethandler;
    }

    @Override
    public void onResult(int code, String message)
    {
        // The button is enabled only with no bell owner and no awarded own escort; the timer is
        // cancelled and dropped either way.
        if(GuardFlowerView.currentBellOwner == null && outer.host.protectButton != null && (GameData.getInstance().selfEscort == null || !GameData.getInstance().selfEscort.awarded))
            outer.host.protectButton.setEnabled(true);
        TimerManager.getInstance().cancelTimer(outer.host.pendingTimer);
        outer.host.pendingTimer = null;
    }

    final ProtectNetHandler outer;
}
