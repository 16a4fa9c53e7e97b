/*
 * Starts an arena challenge against the opponent at challengeIndex when clicked. Outside the time
 * window it only shows a message; with free challenges left it sends the ranking request at once.
 * With none left it either asks for a paid confirm, answered by ChallengeConfirmCallback and
 * ChallengeWarningCallback, or, once MapEvent.dataLoaded is set, checks for 5 gold directly.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class ChallengeClick implements ClickListener
{
	final MapEvent owner;
	private final int challengeIndex;
	ChallengeClick(MapEvent owner,int challengeIndex){this.owner=owner;this.challengeIndex=challengeIndex;}
	@Override
	public boolean handle(Widget widget) {
		if (!owner.isOutOfTimeWindow(20, 15)) {
			DialogUtil.showMessage("", "奖励统计中，20:15开放挑战", null);
		} else if (GameData.getInstance().freeChallengeCount > 0) {
			owner.pageIndex = challengeIndex;
			// busy blocks a second request while one is in flight; pageIndex is updated even when
			// busy.
			if (!owner.busy) {
				if(owner.battleView!=null)
				 {
					 owner.battleView=null;
				 }
				if (owner.enemyBoxes != null) {
					owner.enemyBoxes = null;
				}
				if (owner.skipButton != null) {
					owner.skipButton.setVisible(false);
				}
				owner.battleView = null;
				// The request carries the opponent id and score from the parallel topIds and
				// topScores arrays plus the player's own ranking.
				owner.sendRankingRequest(
						owner.topIds[challengeIndex],
						GameData.getInstance().roles[GameData.roleIndex].jjcRanking,
						owner.topScores[challengeIndex]);
			}
		}
		else if(!MapEvent.dataLoaded)
		{
			// no free challenges left: ask whether to pay for this one
			DialogUtil.showConfirm("竞技场挑战", "今日挑战次数已用完|进行此次挑战需要花费5金锭|是否确定？", "不再提示",
		            new ChallengeConfirmCallback(this,challengeIndex),
		            null, 
		            new ChallengeWarningCallback(this), owner.getViewId(), 0);
		}
		else 
		{
			// This path skips the confirm dialog; the gold is deducted only when the server
			// answers act 903 in JjcResponseHandler.
			if(GameData.getInstance().getGoldHammer()>=5)
			{
				owner.pageIndex = challengeIndex;
				if (!owner.busy) {
					if(owner.battleView!=null)
					 {
						 owner.battleView=null;
					 }
					if (owner.enemyBoxes != null) {
						owner.enemyBoxes = null;
					}
					owner.battleView = null;
					owner.sendRankingRequest(
							owner.topIds[challengeIndex],
							GameData.getInstance().roles[GameData.roleIndex].jjcRanking,
							owner.topScores[challengeIndex]);
				}
			}
			else
			{
				DialogUtil.showMessage("竞技场", "金锭不足，无法再次挑战！", null);
			}
		}
		return true;
	}
}
