/*
 * Handles the click that moves from the race stage to the award stage: it picks which result data
 * to pass to setResultData, switches the stage and restarts the city music. Data from an earlier
 * unclaimed stake is used first; otherwise the current race's arrangement is used together with an
 * inverted rank table. Nothing happens unless stage equals STAGE_RACE.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

class PendingStakeHandler implements ClickListener{
	final GameContext owner;

	PendingStakeHandler(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget view)
	{
		if(owner.stage == owner.STAGE_RACE)
        {
                owner.timeoutFlag=false;
                //在waiting界面显示结果
                if(owner.beforePlayNums != null && owner.beforePlayNums[owner.selectedTier] != null && owner.beforePlayNums[owner.selectedTier].length > 1)
                {
                        // A stored stake with more than one player number is shown exactly as it
                        // was saved for this tier.
                        owner.setResultData(owner.beforePlayNums[owner.selectedTier],owner.playerAnimsAlt[owner.selectedTier],owner.tempRankingNums[owner.selectedTier],owner.beforeRankingNum[owner.selectedTier],owner.beforeStakeNums[owner.selectedTier],owner.startTimes[owner.selectedTier]);
                }
                else
                {
                        int[] tempIds = new int[6];
                        if(owner.rankOrder != null)
                        {
                                // 反向映射选手顺序
                                for(int i = 0; i < 6; i ++ )
                                {
                                        // Inverts rankOrder: rankOrder maps position to slot, so
                                        // tempIds maps slot to position. If rankOrder starts
                                        // {2,0,...}, then tempIds[2]=0 and tempIds[0]=1. With no
                                        // rankOrder, tempIds stays all zeros.
                                        tempIds[owner.rankOrder[i]] = i;
                                }
                        }
                        if(owner.currentStakeCounts == null)
                        {
                                owner.currentStakeCounts = new int[3][];
                        }
                        // Uses this tier's current stake counts and falls back to stakeCounts when
                        // that row is null.
                        int[] arr_arrangeIds = owner.currentStakeCounts != null ?
                                        (owner.currentStakeCounts[owner.selectedTier] != null ? owner.currentStakeCounts[owner.selectedTier] : owner.stakeCounts[owner.selectedTier])
                             : owner.stakeCounts[owner.selectedTier];
                        // The tier's raceSchedule end entry [1] is passed as the result time.
                        owner.setResultData(owner.playerNumbers[owner.selectedTier],owner.playerAnims[owner.selectedTier],owner.rankOrder,tempIds,arr_arrangeIds,owner.raceSchedule[owner.selectedTier][1]);
                }
                owner.stage = owner.STAGE_AWARD;
                App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(),100,true);
        }
		return true;
	}
  }
