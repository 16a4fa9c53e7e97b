/*
 * Result callback that keeps the net handler and, on any result, shows the host view's popup when
 * one exists.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ProtectAssistCallback
    implements ResultCallback
{

    ProtectAssistCallback(ProtectNetHandler protectnethandler)
    {
        outer = protectnethandler;
    }

    @Override
    public void onResult(int code, String message)
    {
        if(outer.host.popup != null)
            outer.host.popup.setVisible(true);
    }

    final ProtectNetHandler outer;
}
