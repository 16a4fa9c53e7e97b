/*
 * Touch handler for the start button: pressed while touched; on release it refuses once
 * gallantsTimes reaches dailyProtectLimit, else asks for confirmation and starts the escort
 * through StartEscortConfirmCallback.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;

class StartEscortTouchListener implements TouchListener {

	final GuardFlowerView owner;
	
	StartEscortTouchListener(GuardFlowerView v) {
		owner = v;
	}
	
	@Override
	public boolean onTouch(Widget sender, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE)
			owner.helpButton.setPressed(true);
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.helpButton.setPressed(false);
			if (GameData.getInstance().gallantsTimes >= owner.dailyProtectLimit) {
				DialogUtil.showMessage("提示", "今日护送次数已满！", null);
				return true;
			}
			// The red warning text is used when there is no bell owner and no friend helper with a
			// role name.
			DialogUtil
					.showConfirm("开始护送",
							GuardFlowerView.currentBellOwner == null
									&& (GameData.getInstance().friendHelp == null || GameData
											.getInstance().friendHelp.roleName == null) ? "<0xFFFF0000>您此次护花没有好友协助护送</>|是否确定？"
									: "立即开始护送|是否确定？",
							new StartEscortConfirmCallback(this), null);
		}

		return true;
	}

}
