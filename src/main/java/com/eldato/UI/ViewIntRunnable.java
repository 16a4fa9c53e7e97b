/*
 * Runnable that clears the ResourcePool texture group whose id is fixed at construction.
 */
package com.eldato.UI;

import com.eldato.graphics.ResourcePool;

class ViewIntRunnable implements Runnable {
	private final int value;
	final GLGameView view;
	
	ViewIntRunnable(GLGameView gameview, int i) {
		view = gameview;
		value = i;
	}

	@Override
	public void run() {
		ResourcePool.clearTextureGroup(value);
	}
}
