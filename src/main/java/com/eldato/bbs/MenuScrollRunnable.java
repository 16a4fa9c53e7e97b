/*
 * Scrolls the sliding menu horizontally so that its x offset equals tabView's width.
 */
package com.eldato.bbs;

class MenuScrollRunnable implements Runnable {
	
	final SlidingMenuView view;
	
	MenuScrollRunnable(final SlidingMenuView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollTo(view.tabView.getWidth(), 0);
	}
}
