/*
 * On click, claims the selected tier's award if its stake id is nonzero; otherwise it refreshes
 * race info and, when a replay is pending, claims the award and clears that flag.
 */
package com.eldato.UI;

class ClaimRewardHandler implements ClickListener{
	final GameContext owner;

	ClaimRewardHandler(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget view)
    {
        if(owner.stakeIds != null && owner.stakeIds[owner.selectedTier] != 0){
         	owner.sendAwardRequest(owner.stakeIds[owner.selectedTier]);
        }else{
        	owner.sendRaceInfoRequest();
			if(owner.pendingReplay){
				owner.sendAwardRequest(owner.stakeIds[owner.selectedTier]);
				owner.pendingReplay=false;
			}
        }
        return true;
    }
  }
