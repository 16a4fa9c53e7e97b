/*
 * Touch handler for the count's minus button: it shows the button pressed while the finger is down
 * or moving, and on release lowers the number in the panel's count editor by one.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.util.Tools;

class DecreaseTouchListener implements TouchListener{
    	final WipeCopyPanel panel;
    	DecreaseTouchListener(WipeCopyPanel panel){
    		this.panel=panel;
    	}
    	@Override
    	public boolean onTouch(Widget sender, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				panel.decreaseButton.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				panel.decreaseButton.setPressed(false);
				if (null != panel.countEditor) {
					int floor = 1;
					int curCount = Tools.parseInt(panel.countEditor.getText());
					int decreasedCount = curCount - 1;
					// Clamps to a floor of 1: text "3" becomes 2, while "1" gives 0 and is raised
					// back to 1.
					if(decreasedCount<=1){
						decreasedCount = floor;
					}
					
					panel.countEditor.setText(decreasedCount+"");
				}
			}
			return true;
		}
    };
