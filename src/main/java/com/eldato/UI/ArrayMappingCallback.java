package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ArrayMappingCallback implements ResultCallback{
	final GameContext owner;
	ArrayMappingCallback(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResult(int code, String msg)
	{
		// slot and value are both 1-based and stored 0-based. For example, slot 2 with value 5
		// sets playerOrder[1] = 4. Every slot must lie in 1..entries.length.
		owner.playerOrder = new int[owner.rankData.entries.length];
        for(int i = 0; i < owner.rankData.entries.length; i ++){
        	owner.playerOrder[owner.rankData.entries[i].slot - 1] = owner.rankData.entries[i].value - 1;
        }
        owner.mappingReady = true;
	}
  }
