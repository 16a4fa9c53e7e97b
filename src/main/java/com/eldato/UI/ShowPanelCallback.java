/*
 * On a result, gives the owning handler's owner a new TeamInvitePanel, sets its state to 3 and
 * drops its teamScene.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ShowPanelCallback implements ResultCallback{
	final TowerTeamHandler owner;
	ShowPanelCallback(TowerTeamHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResult(int index, String msg)
	{
	   	owner.owner.noTeamInfo = new TeamInvitePanel(owner.owner, owner.owner.getContext());
	    owner.owner.state = 3;
	    owner.owner.teamScene = null;
	}
  }
