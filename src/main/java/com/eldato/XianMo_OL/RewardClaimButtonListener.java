package com.eldato.XianMo_OL;

import com.eldato.UI.ActionListener;
import com.eldato.UI.DialogUtil;
import com.eldato.UI.GLView;

/**
 * Button listener that claims the online reward, or shows the remaining time when it is not ready.
 */
class RewardClaimButtonListener implements ActionListener {
    final CityScene owner;

	RewardClaimButtonListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public boolean handle(GLView view) {
        // A reward is claimed only when ready. Otherwise the remaining time is shown and no
        // request is sent. The click is consumed in both cases.
        if (!GameData.getInstance().rewardReady) {
            String msg = "距下次领奖还有" + GameData.getInstance().rewardTimer.formatRemaining(1);
            DialogUtil.showAlert("提示", msg, null);
        } else {
            owner.sendGetOnLineAward();
        }
        return true;
    }
}
