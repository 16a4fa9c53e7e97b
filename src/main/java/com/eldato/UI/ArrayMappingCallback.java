/*
 * On a race result, fills rankOrder so index finishRank-1 holds that lane's slotNumber-1 (a lane
 * in slot 3 that finished first puts 2 at index 0), then flags the race as over.
 */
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
		owner.rankOrder = new int[owner.raceView.lanes.length];
        for(int i = 0; i < owner.raceView.lanes.length; i ++){
        	owner.rankOrder[owner.raceView.lanes[i].finishRank - 1] = owner.raceView.lanes[i].slotNumber - 1;
        }
        owner.raceOver = true;
	}
  }
