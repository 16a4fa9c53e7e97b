/*
 * Handles the end of a battle for a GuardFlowerView. Status 1 plays the win music and sets
 * owner.state to 4. Any other status plays the lose music and sets owner.state to 5.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class BattleResultCallback2 implements ResultCallback{

	final GuardFlowerView owner;
	
	BattleResultCallback2( final GuardFlowerView owner){
		this.owner=owner;
	}
	
	@Override
	public void onResult(int nStatus, String result) {
		DebugLog.print("战斗结束，结果为" + (nStatus == 1 ? "胜利" : "失败")); 
		if(nStatus == 1) { 
			App.getInstance().playMusic(GameData.winMusic, 100, false);
			owner.state = 4;
		} else { 
			App.getInstance().playMusic(GameData.loseMusic, 100, false);
			owner.state = 5; 
		} 
	}

}
