/*
 * Turns network replies for the SuperBattle screen into changes on its owner and on shared game
 * state. Successful replies are dispatched by act: 2002 marks the player signed up and clears
 * cached rankings and reports, 2001 builds a BattleScreen2 from the reply text, and 2004 rebuilds
 * the ranking. A failed or throwing 2001 reply puts the owner back in phase 2 with the city music.
 * Every path ends with the owner's requesting flag cleared.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONArray;

class BattleNetListener implements TextDataListener
{
	/**
	 * Mode handed to each BattleScreen2 this listener creates; that screen's skip button treats 1
	 * as a win and 2 as a loss.
	 */
	private int type;
	final SuperBattle owner;

	BattleNetListener(SuperBattle owner)
	{
		this.owner = owner;
        type = 0;
    }

    public void setType(int type)
    {
        this.type = type;
	}

	@Override
	public void onText(int act, int result, String strData)
	{
		try
		{
			DebugLog.logVerbose("联网", (new StringBuilder(String.valueOf(SuperBattle.logTag))).append("联网监听act=").append((String)NetManager.cmdNames.get(Integer.valueOf(act))).append(",result=").append(result).append(",strData=").append(strData).toString());
			if(result == 0) {
				if(act == 2002)
				{
					GameData.getInstance().signedUp = true;
					GameData.getInstance().signUpRank = 0;
					GameData.getInstance().signUpTimes = 0;
					GameData.getInstance().signUpSeq = 0;
					GameData.getInstance().signUpState = 0;
					SuperBattle.rankEntries = null;
					SuperBattle.battleReports = null;
					// Each record item is recycled before the list reference is dropped; the loop
					// stops at once if the list or its children are null.
					for(int i = 0; owner.logList != null && owner.logList.getChildren() != null && i < owner.logList.getChildCount(); i++)
					{
						BattleRecordItem brItem = (BattleRecordItem)owner.logList.getChildren().get(i);
						if(brItem != null)
							brItem.recycle();
					}
					owner.logList = null;
					DialogUtil.showMessage("提示", "恭喜您已参加！", null);
					FunctionMenu.getInstance().setFunctionNew(57, false);
				} else
				if(act == 2001) {
					owner.loadingView = new BattleScreen2(owner, owner.getContext(), strData, type);
					SuperBattle.saveBattleLog("spb", (new StringBuilder("战报的id")).append(owner.battleLogId).append("========").append(strData).toString());
				} else
				if(act == 2004) {
					JSONArray jdata = new JSONArray(strData);
					// The refresh holds the lock on the shared SuperBattle instance, so it cannot
					// interleave with other code locking that object.
					synchronized(SuperBattle.instance) {
						owner.refreshNrtRanking(jdata);
					}
					owner.phase = 4;
				}
			} else {
				if(act == 2001) {
					owner.phase = 2;
					owner.loadingView = null;
					App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
				}
				DialogUtil.showMessage("提示", (new StringBuilder("回调结果失败！")).append(strData).toString(), null);
			}
		}
		catch(Exception exception)
		{
			owner.requesting = false;
			if(act == 2001) {
				owner.phase = 2;
				owner.loadingView = null;
				App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
				DialogUtil.showMessage("提示", (new StringBuilder("获得战斗数据的失败，返回！")).append(strData).toString(), null);
			}
			exception.printStackTrace();
		}
		owner.requesting = false;
	}
}
