package com.eldato.UI;

class ClaimRewardHandler implements ClickListener{
	final GameContext owner;

	ClaimRewardHandler(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onAction(Widget view)
    {
        // A nonzero state is handled at once. Otherwise the panel is refreshed first, and the
        // state is handled only if that refresh set pendingReplay.
        if(owner.rewardStates != null && owner.rewardStates[owner.selectButtonIndex] != 0){
         	owner.handleRewardState(owner.rewardStates[owner.selectButtonIndex]);
        }else{
        	owner.refreshPanel();
			if(owner.pendingReplay){
				owner.handleRewardState(owner.rewardStates[owner.selectButtonIndex]);
				owner.pendingReplay=false;
			}
        }
        return true;
    }
  }
