/*
 * Result callback run when a battle choice resolves. Result 1 sets MapEvent's subState to 4 and
 * plays the win music, crediting live progress only while battleEnded is false. Result 2 sets
 * subState 5 with the lose music. Any result re-enables the owner's timer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.ResultCallback;

// Referenced classes of package com.eldato.UI:
//            MapEvent

class ChoiceCallback implements ResultCallback {
	final MapEvent owner;

	ChoiceCallback(MapEvent mapevent) {
		owner = mapevent;
	}

	@Override
	public void onResult(int result, String userdata) {
		if(result == 1) {
			if(!owner.battleEnded)
				LiveAndChallengeData.addLiveProgress(5, 1, 2, true);
			// Writes through the static MapEvent.instance rather than owner, so the two are
			// expected to be the same object.
			MapEvent.instance.subState = 4;
			App.getInstance().playMusic(GameData.winMusic, 100, false);
		} else if(result == 2) {
			MapEvent.instance.subState = 5;
			App.getInstance().playMusic(GameData.loseMusic, 100, false);
		}
		if(owner.timer != null)
			owner.timer.setEnabled(true);
	}
}
