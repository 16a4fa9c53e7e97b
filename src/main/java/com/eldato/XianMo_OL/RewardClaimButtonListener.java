package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.DialogUtil;
import com.eldato.UI.Widget;

/**
 * Button listener that claims the online reward, or shows the remaining time when it is not ready.
 */
class RewardClaimButtonListener implements ClickListener {
    final CityScene owner;

	RewardClaimButtonListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public boolean handle(Widget view) {
        // A reward is claimed only when ready. Otherwise the remaining time is shown and no
        // request is sent. The click is consumed in both cases.
        if (!GameData.getInstance().rewardReady) {
            String msg = "距下次领奖还有" + GameData.getInstance().onlineTimer.getTimeText(1);
            DialogUtil.showMessage("提示", msg, null);
        } else {
            owner.sendGetOnLineAward();
        }
        return true;
    }
}
