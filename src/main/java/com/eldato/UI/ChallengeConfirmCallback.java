/*
 * Runs when the paid-challenge confirm dialog returns: with at least 5 gold it sends the same
 * ranking request as ChallengeClick for the stored index, otherwise it shows the not-enough-gold
 * message. It ignores code and message, so it acts the same on any result delivered to it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class ChallengeConfirmCallback implements ResultCallback
{
	final ChallengeClick owner;
	private final int challengeIndex;
	ChallengeConfirmCallback(ChallengeClick owner,int challengeIndex){this.owner=owner;this.challengeIndex=challengeIndex;}
	@Override
	public void onResult(int code, String message) {
		if(GameData.getInstance().getGoldHammer()>=5)
		{
			owner.owner.pageIndex = challengeIndex;
			if (!owner.owner.busy) {
				if(owner.owner.battleView!=null)
				 {
					 owner.owner.battleView=null;
				 }
				if (owner.owner.enemyBoxes != null) {
					owner.owner.enemyBoxes = null;
				}
				owner.owner.battleView = null;
				owner.owner.sendRankingRequest(
						owner.owner.topIds[challengeIndex],
						GameData.getInstance().roles[GameData.roleIndex].jjcRanking,
						owner.owner.topScores[challengeIndex]);
			}
		}
		else
		{
			DialogUtil.showMessage("竞技场", "金锭不足，无法再次挑战！", null);
		}
	}
}
