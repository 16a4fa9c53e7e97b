/*
 * Routes each arena server reply by act code into shared MapEvent state and game data. A ret of 0
 * is handled per act; any other ret shows the server text for selected acts, may close the view,
 * and then lets CityScene try to handle the error text. Completed paths clear busy at the end so a
 * new request can be sent; an exception reaching the outer catch leaves busy as it was.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

class JjcResponseHandler implements TextDataListener
{
	final MapEvent owner;
	JjcResponseHandler(MapEvent owner){this.owner=owner;}
	@Override
	public void onText(int act, int ret, String strData) {
		DebugLog.logVerbose("获取竞技场信息", "act = "+act+" | result = "+ret+" |strData = "+strData);
		try {
			if (ret == 0) {
				 // Act 2202 adds the returned partner and switches the add-friend button to its
				 // alternate backgrounds; a parse failure is reported here and does not reach the
				 // outer catch.
				 if (act == 2202) {
					 App.getInstance().getLoadView().hide();
					 try {
						 JSONArray jcarr=new JSONArray(strData);
						 Partner partner=new Partner(jcarr);
						 Partner.addPartner(partner);
						if(owner.addFriendButton!=null){
							owner.addFriendButton.setFocusBackground(owner.btnPressedAlt);// 按下时的背景
							owner.addFriendButton.setNormalBackground(owner.btnNormalAlt);
						}
						DialogUtil.showMessage("提示", "添加好友成功", null);
						 }catch(Exception err){
							 DialogUtil.showMessage("提示", "添加好友失败："+err.getMessage(), null);
							  err.printStackTrace();
						 }
				 }
				else if (act == 901) {
					// If loadState is still loadIdle the data is marked loadDone; otherwise it is
					// kept in pendingObj and pendingLoad is raised.
					owner.arenaData = new JSONObject(strData);
					if (MapEvent.loadIdle == MapEvent.loadState) {
						MapEvent.loadState = MapEvent.loadDone;
					} else {
						owner.pendingObj = owner.arenaData;
						owner.busy = true;
						owner.pendingLoad = true;
					}

				} else if (act == 902) {
					// Act 902 only stores the text and raises needLoadLog.
					owner.pendingData = strData;
					owner.needLoadLog = true;
				} else if (act == 903) {
					// Act 903 starts the battle: it records live progress, charges the challenge,
					// stores the battle data and switches to stateResult with subState 1.
					LiveAndChallengeData.addLiveProgress(5, 1, 1, true);
					owner.battleEnded = false;
					// free challenges first, then pay 5
					if(GameData.getInstance().freeChallengeCount<=0)
					{
						// E.g. freeChallengeCount 0 costs 5 gold ingots, while a count of 2 drops
						// to 1 and costs nothing.
						GameData.getInstance().addGoldIngot(903, 1, -5);
					}
					else
					{
						GameData.getInstance().freeChallengeCount--;
					}
					MapEvent.getActiveInstance().pendingBattleData=strData;
					owner.uiState = -1;
					owner.subState = 1;
					owner.state = MapEvent.stateResult;
				} else if (act == 904) {
					JSONArray array = new JSONArray(strData);
					owner.parseRankList(array);
				} else if (act == 905) {
					if(owner.battleImage!=null)
					{
						owner.battleImage=null;
					}
					// The text holds two comma-separated numbers: element 1 is added as reputation
					// and element 0 as money when positive, e.g. "300,20" gives 20 reputation and
					// 300 money; fewer than two numbers throws and skips the rest.
					int[] intArray = Tools.splitToInts(strData, ",");
					GameData.getInstance().addReputation(905, 1, intArray[1]);
					owner.rewardFirst = intArray[1];
					owner.rewardSecond = intArray[0];
					if (intArray[0] > 0) {
						GameData.getInstance().addMoney(905, 1, intArray[0]);
					}
					// Clearing jjcAwardHave makes JjcRewardClick show the countdown instead of
					// sending another request.
					GameData.getInstance().jjcAwardHave = false;
					MapEvent.instance.claimButton.setNormalBackground(
							MapEvent.instance.btnNormalAlt);
					MapEvent.instance.claimButton.setFocusBackground(
							MapEvent.instance.btnPressedAlt);
					App.getInstance().playSound(GameData.rewardSound,100,1);
					FunctionMenu.getInstance().setFunctionLocked(19, false);
					owner.uiState = 12;
				} else if (act == 906) {
					owner.player.jjcRanking=Integer.parseInt(strData);
				}else if (act == 908) {// 获取日志
					// A new battle report clears selectedIndex; uiState returns to 10 unless state
					// is 4.
					owner.selectedIndex = -1;
					owner.battleReportJson = new JSONObject(strData);
					if(owner.state != 4){
						owner.uiState = 10;
					}	
				}
			} else {
				if (act == 905) {
					DialogUtil.showMessage("竞技场",
							strData, null);
				} else if (act == 903) {
					DialogUtil.showMessage("竞技场", strData, null);
					// A failed 903 reloads the battle list and returns to the main view.
					owner.sendBattleListRequest();
					owner.state = MapEvent.stateMain;
					owner.uiState = 10;
					owner.subState = -1;
				}
				// Without act 901 data the view cannot be filled, so it closes.
				if (act == 901) {
					DialogUtil.showMessage("竞技场", "未获取到竞技场数据，请重新进入", null);
					owner.close();
				}
				if (act == 908) {
					// Only this exact text closes the view; other 908 errors fall through to the
					// CityScene check.
					if(strData.equals("日志未找到")){
						DialogUtil.showMessage("竞技场","无法找到该场次战斗录像", null);
						owner.close();
					}
				}else if (act == 2202) {
					if(strData==null||strData.equals(""))
					{
						DialogUtil.showMessage("竞技场", "添加好友失败！", null);
					}
					else
					{
						DialogUtil.showMessage("竞技场", ""+strData, null);
					}
					
				}
				// When CityScene consumes the error text, busy is cleared before returning.
				if (CityScene.getInstance() != null
						&& CityScene.getInstance().handleNetworkError(strData)) {
					owner.busy = false;
					return;
				}
			}

			owner.busy = false;
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
