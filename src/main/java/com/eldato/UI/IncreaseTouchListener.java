/*
 * Touch handler for the count's plus button: it shows the button pressed while the finger is down
 * or moving, and on release raises the count editor by one unless that passes the allowed limit.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.XianMo_OL.GameData;

class IncreaseTouchListener implements TouchListener{
    	final WipeCopyPanel panel;
    	IncreaseTouchListener(WipeCopyPanel panel){
    		this.panel=panel;
    	}
    	@Override
    	public boolean onTouch(Widget sender, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				panel.increaseButton.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				panel.increaseButton.setPressed(false);
				if (null != panel.countEditor) {
					String msg = "";
					int curCount = Tools.parseInt(panel.countEditor.getText());
					int inCreasedCount = curCount + 1;
					// The limit is the number of sweeps current energy pays for, capped at
					// maxScanCount: energy 25 at 5 per sweep allows 5, so a count of 5 shows the
					// dialog instead of becoming 6.
					int enerCount = GameData.getInstance().getEnergy()
							/ GameData.staminaPerWipe;
					if (enerCount >= panel.maxScanCount) {
						enerCount = panel.maxScanCount;
						msg = "填写的次数不能超过最大次数"
								+ panel.maxScanCount;
					} else {
						msg = "或当前体力的最大扫荡次数!";
					}
					if (inCreasedCount > enerCount) {
						DialogUtil.showSized(
								"提示",msg, null,10);
					} else {
						panel.countEditor.setText(inCreasedCount+"");
					}
				}
			}
			return true;
		}
    };
