package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ReleaseCallback
  implements ResultCallback
{
  final TeamInvitePanel panel;

  ReleaseCallback(TeamInvitePanel paramTeamInvitePanel)
  {
    this.panel = paramTeamInvitePanel;
  }

  @Override
  public void onResult(int paramInt, String paramString)
  {
    TimerManager.getInstance().cancelTimer(this.panel.inviteRequest);
    this.panel.inviteRequest = null;
  }
}
