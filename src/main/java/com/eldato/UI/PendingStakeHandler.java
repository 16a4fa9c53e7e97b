package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

/**
 * Only acts in the waiting state; in any other state the press is ignored.
 */
class PendingStakeHandler implements ClickListener{
	final GameContext owner;

	PendingStakeHandler(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onAction(Widget view)
	{
		if(owner.currentState == owner.stateWaiting)
        {
                owner.resultStates=false;
                //在waiting界面显示结果
                if(owner.rosters != null && owner.rosters[owner.selectButtonIndex] != null && owner.rosters[owner.selectButtonIndex].length > 1)
                {
                        owner.startRace(owner.rosters[owner.selectButtonIndex],owner.teamNumbers[owner.selectButtonIndex],owner.teamSlots[owner.selectButtonIndex],owner.teamLevels[owner.selectButtonIndex],owner.teamFlags[owner.selectButtonIndex],owner.playTimes[owner.selectButtonIndex]);
                }
                else
                {
                        // tempIds is the inverse of playerOrder: playerOrder[i] = k gives
                        // tempIds[k] = i. For example, playerOrder {2,0,1,...} gives tempIds[2] =
                        // 0. playerOrder needs six entries with values 0..5. If it is null,
                        // tempIds stays all zeros.
                        int[] tempIds = new int[6];
                        if(owner.playerOrder != null)
                        {
                                // 反向映射选手顺序
                                for(int i = 0; i < 6; i ++ )
                                {
                                        tempIds[owner.playerOrder[i]] = i;
                                }
                        }
                        if(owner.pickedIndices == null)
                        {
                                // After this, pickedIndices is never null, so arrs_arrangePlayerId
                                // is used only when this tier's entry is null.
                                owner.pickedIndices = new int[3][];
                        }
                        int[] arr_arrangeIds = owner.pickedIndices != null ?
                                        (owner.pickedIndices[owner.selectButtonIndex] != null ? owner.pickedIndices[owner.selectButtonIndex] : owner.arrs_arrangePlayerId[owner.selectButtonIndex])
                             : owner.arrs_arrangePlayerId[owner.selectButtonIndex];
                        // The race is timed to the end of this tier's window, timeWindows[..][1].
                        owner.startRace(owner.candidateIds[owner.selectButtonIndex],owner.teamIds[owner.selectButtonIndex],owner.playerOrder,tempIds,arr_arrangeIds,owner.timeWindows[owner.selectButtonIndex][1]);
                }
                owner.currentState = owner.stateResult;
                App.getInstance().playMusic(CityScene.getInstance().cityInfo.getMusicName(),100,true);
        }
		return true;
	}
  }
