/*
 * Touch listener that RewardEntryRow installs on its primaryButton. It mirrors
 * PrimaryEntryTouchListener but presses primaryButton and opens the function tied to primaryId.
 * Down and move show the button pressed. Up releases it and, when it lands inside the panel's
 * rewardList while that list has fewer than 10 children, dispatches on the module value from
 * LiveAndChallengeData.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.util.Tools;

class SecondaryEntryTouchListener implements TouchListener {
	final RewardEntryRow owner;

	SecondaryEntryTouchListener(RewardEntryRow owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {
		if ((event.getAction() == 0)
				|| (event.getAction() == 2)) {
			this.owner.primaryButton.setPressed(true);
		} else if (event.getAction() == 1) {
			this.owner.primaryButton.setPressed(false);
			if ((this.owner.owner.rewardList.getChildCount() < 10)
					&& (Tools.rectIntersects((int) event.getX(),
							(int) event.getY(), 0, 0,
							this.owner.owner.rewardList.getX(),
							this.owner.owner.rewardList.getY(),
							this.owner.owner.rewardList.getWidth2(),
							this.owner.owner.rewardList.getHeight2()))
					&& (event.getAction() == 1)) {
				int i = this.owner.primaryId;
				// A module value of 0 or less has no target, so nothing more happens.
				if (LiveAndChallengeData
						.getLiveModuleValue(this.owner.primaryId) > 0) {
					int j = LiveAndChallengeData.getLiveModuleValue(i);
					int[][] arrayOfInt = FunctionMenu.getInstance()
							.getFunctionSubIds(j);
					// Null sub-ids mean the function can be opened directly. Otherwise only a
					// message is shown, and its text includes the second element of the first
					// entry when that entry starts with 1.
					if (arrayOfInt == null) {
						if (j == 18) {
							RewardPanel.instance.close();
							// The boss scene uses the current city id, but at least 3: city id 2
							// gives enterBossScene(3, 0).
							int k = 3;
							if (CityScene.getInstance().cityInfo
									.getId() >= 3)
								k = CityScene.getInstance().cityInfo
										.getId();
							CityScene.getInstance().enterBossScene(k, 0);
						} else if (j == 17) {
							RewardPanel.instance.close();
							CityScene.getInstance()
									.openGeneralCopyMap(
											CityScene.getInstance().cityInfo
													.getId(), 0);
						} else if (j == 26) {
							// Value 26 keeps the panel open and moves it to tab 1 by swapping the
							// tab button images.
							if (this.owner.owner.panelBackground != null)
								this.owner.owner.panelBackground = null;
							this.owner.owner.currentTab = 1;
							this.owner.owner.loginRewardButton
									.setImage(this.owner.owner.tabBg);
							this.owner.owner.activityRewardButton
									.setImage(this.owner.owner.listBackground);
							this.owner.owner.challengeRewardButton
									.setImage(this.owner.owner.listBackground);
						} else {
							RewardPanel.instance.close();
							// For function 46 the UI's last argument follows the module id: 5
							// gives 4, 6 gives 2, and other ids open nothing.
							if ((j == 3) || (j == 4))
								FunctionMenu.getInstance().openFunction(j,
										null);
							else if (j == 46) {
								if (i == 5)
									CityScene.getInstance().openUI(j, 0, 4);
								else if (i == 6)
									CityScene.getInstance().openUI(j, 0, 2);
							} else
								CityScene.getInstance().isAvailable(j, 0);
						}
					} else if ((arrayOfInt.length > 0)
							&& (arrayOfInt[0].length >= 2)
							&& (arrayOfInt[0][0] == 1))
						DialogUtil
								.showMessage(
										"提示",
										"\u8BE5\u529F\u80FD" + arrayOfInt[0][1] + "\u7EA7\u5F00\u542F",
										null);
					else
						DialogUtil.showMessage("提示", "该功能暂未开启", null);
				}
			}
		}
		// Every event, including a down that just pressed the button, reaches this check, so a
		// touch left of primaryButton's x always clears its pressed look; every event is reported
		// handled.
		if (event.getX() < this.owner.primaryButton.getX())
			this.owner.primaryButton.setPressed(false);
		return true;
	}
}
