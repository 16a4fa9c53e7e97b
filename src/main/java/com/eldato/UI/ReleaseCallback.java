/*
 * On any result, stops the panel's pending invite timer and drops the request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ReleaseCallback
  implements ResultCallback
{
  final TeamInvitePanel panel;

  ReleaseCallback(TeamInvitePanel panel)
  {
    this.panel = panel;
  }

  @Override
  public void onResult(int code, String message)
  {
    // The timer is cancelled first because this call needs the reference that the next line
    // clears.
    TimerManager.getInstance().cancelTimer(this.panel.inviteRequest);
    this.panel.inviteRequest = null;
  }
}
