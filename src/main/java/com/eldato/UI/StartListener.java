/*
 * Click handler that starts a battle. It plays a random in-battle track once, moves subState to 2,
 * drops the old battle view, sets battleEnded and hides the replay button.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

// Referenced classes of package com.eldato.UI:
//            MapEvent

class StartListener implements ClickListener {
	final MapEvent owner;

	StartListener(MapEvent mapevent) {
		owner = mapevent;
	}

	@Override
	public boolean handle(Widget widget) {
		App.getInstance().playMusic(GameData.inBattleSounds[CommonUtils.randomInt(0, GameData.inBattleSounds.length - 1)], 100, false);
		owner.subState = 2;
		owner.battleView = null;
		// battleEnded stays true until ExitListener clears it, and while it is set ChoiceCallback
		// skips crediting live progress.
		owner.battleEnded = true;
		owner.repButton.setVisible(false);
		return true;
	}
}
