/*
 * Receives pushed arena events and updates shared arena state: id 202 increments maxCount, id 201
 * with data stores the JSON array as pendingArray, and id 203 sets the current role's jjcRanking
 * from the text. Any parse error is printed and that event is dropped.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.PulseListener;

import org.json.JSONArray;

class BattleLogPushHandler implements PulseListener
{
	final MapEvent owner;
	BattleLogPushHandler(MapEvent owner){this.owner=owner;}
	@Override
	public void onEvent(int id, String jsonData, boolean hasData,long timestamp) {
		DebugLog.logVerbose("推送战斗日志", "推送:"+jsonData);
		try { 
			if(id==202)
			{
				MapEvent.getActiveInstance().maxCount++;
			}
			if (id == 201&&hasData) {
				MapEvent.getActiveInstance().pendingArray = new JSONArray(jsonData);
				// pendingArrayFlag is raised only while the city scene is in state 19.
				if(CityScene.getInstance().state == 19)
				{
					MapEvent.getActiveInstance().pendingArrayFlag=true;
				}
				// Element 7 equal to 1 resets winStreak and marks function 19 as selected; e.g.
				// element 3 = 12 and element 4 = 8 stores 12 as jjcRanking and posts a notice,
				// while equal values do neither.
				if(MapEvent.getActiveInstance().pendingArray!=null && MapEvent.getActiveInstance().pendingArray.optInt(7)==1){
					MapEvent.getActiveInstance().winStreak = 0;
					// only a lost rank is announced
					if(owner.pendingArray.optInt(3)>owner.pendingArray.optInt(4)){
						GameData.getInstance().roles[
								GameData.roleIndex].jjcRanking=owner.pendingArray.optInt(3);
						NoticeCenter.getInstance().addNotice("竞技场", 
								"<0xff9afc00>你</>被<0xff9afc00>"+owner.pendingArray.optString(2)+"</>打败了，" +
							"排名下降到第<0xff9afc00>"+owner.pendingArray.optInt(3)+"</>名", 
							19, timestamp);
					}
					FunctionMenu.getInstance().setFunctionSelected(19, true);
				}
			}
			if (id == 203) {
				// Integer.parseInt throws on non-numeric text, and the catch below only prints it.
				GameData.getInstance().roles[
						GameData.roleIndex].jjcRanking=Integer.parseInt(jsonData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
