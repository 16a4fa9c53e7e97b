/*
 * Runnable that releases the GlDrawer group whose id is fixed at construction.
 */
package com.eldato.UI;

import com.eldato.graphics.GlDrawer;

class ViewIntCallRunnable implements Runnable {
	private final int value;
	final GLGameView view;
	
	ViewIntCallRunnable(GLGameView gameview, int i) {
		view = gameview;
		value = i;
	}

	@Override
	public void run() {
		GlDrawer.releaseGroup(value);
	}
}
