/*
 * Maps a battle result code to music and subState: 1 plays the win music and sets subState 4, 2
 * plays the lose music and sets 5; other codes change nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class ChooseTabCallback implements ResultCallback{
	final MapEvent owner;
	ChooseTabCallback(MapEvent owner){this.owner=owner;}
	@Override
	public void onResult(int code, String message) {
		if (code == 1) {
			App.getInstance().playMusic(GameData.winMusic, 100, false);
			owner.subState = 4;//胜利

		} else if (code == 2) {
			App.getInstance().playMusic(GameData.loseMusic, 100, false);
			owner.subState = 5;//失败
		}
	}
}
