package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONObject;

/**
 * Replies of the tower screen (GameContext2): 2851 tower state, 2852 team and friend lists, 2853
 * and 2855 the team created or joined, 2854 invite sent, 2856 line-up saved, 2857 team action,
 * 2858 replay data. Result 0 is success; otherwise the text is the server's message.
 */
class TowerNetListener implements TextDataListener {
	final GameContext2 owner;
	/** The team action a 2857 request carried (0 cancel ready, 1 ready, 2 start, 3 leave). */
	int action = -1;

	TowerNetListener(GameContext2 owner) {
		this.owner = owner;
	}

	@Override
	public void onText(int act, int result, String strData) {
		DebugLog.logVerbose(GameContext2.TAG, "act=" + act + " result=" + result + " strData=" + strData);
		this.owner.inputLocked = false;
		try {
			if (result == 0) {
				if (act == 2851) {
					this.owner.applyTower(new JSONObject(strData));
				} else if (act == 2852) {
					this.owner.applyTeamList(new JSONObject(strData));
				} else if (act == 2853 || act == 2855) {
					this.owner.applyTeam(new JSONObject(strData));
					DialogUtil.showMessage("提示", act == 2853 ? "成功创建队伍！" : "成功加入队伍 ！", null);
				} else if (act == 2854) {
					if (this.owner.noTeamInfo != null) {
						this.owner.noTeamInfo.createInvite(GameContext2.inviteDuration);
					}
					DialogUtil.showMessage("提示", "邀请已发送，请等待！", null);
				} else if (act == 2856) {
					this.owner.applyLineUpSaved();
				} else if (act == 2857) {
					this.owner.applyTeamAction(this.action);
				} else if (act == 2858) {
					this.owner.showReplay(strData);
				}
			} else {
				if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
					return;
				}
				DialogUtil.showMessage("众生塔", strData, null);
				// Without the tower's state the screen has nothing to show.
				if (act == 2851) {
					this.owner.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
