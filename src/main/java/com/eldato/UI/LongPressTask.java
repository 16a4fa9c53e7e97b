/*
 * Timer task that, when it fires, passes its widget to that widget's long-press listener.
 */
package com.eldato.UI;

import java.util.TimerTask;

class LongPressTask extends TimerTask{
	final Widget view;
	
	LongPressTask(final Widget sourceobject){
		this.view=sourceobject;
	}

	@Override
	public void run() {
		view.longPressListener.handle(this.view);
	}	
}
