/*
 * Shows one page of a horizontal pager inside the refine screen's item scroller. It draws the
 * animated sprite for its page index, clipped to the scroller, and turns a horizontal drag of at
 * least 5 pixels into a one-page scroll that changes the host's selected tab. When the scroll
 * ends, onScroll clears the host's drag flags and queues a PageLoadTask on the game view to load
 * the new page. The shared state lives on the host: selectedTab, dragging, dragLocked and
 * hoveredSprite.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

import javax.microedition.khronos.opengles.GL10;

/** Swipe view: pannable horizontal spirit page navigator. */
class PageSwipeView extends Widget implements ScrollListener {
	private int touchStartX;
	final SoulRefineScreen host;
	int index;

	public PageSwipeView(SoulRefineScreen screen, Context context, int pageIndex) {
		super(context);
		host = screen;
		index = pageIndex;
		setSize(screen.itemScroller.getWidth2(), screen.roleListHeight);
	}

	// called when scrolling finishes -- load the new page
	@Override
	public void onScroll(ItemList container, int value) {
		host.dragging = false;
		host.dragLocked = false;
		// Clearing dragLocked above lets swipes through again, since onTouchEvent2 ignores moves
		// while a scroll is in flight.
		App.getInstance().getGameView().queueRunnable(new PageLoadTask(this));
	}

	@Override
	public void draw(GL10 gl) {
		// draw animated spirit clipped to the scroller
		com.eldato.graphics.GlDrawer.getInstance(gl).restoreClip(gl);
		com.eldato.graphics.GlDrawer.getInstance(gl).setClip(gl,
				host.itemScroller.getX(), 0,
				host.itemScroller.getWidth2(),
				com.eldato.graphics.GlDrawer.getScreenHeight());
		int x = getX();
		int y = getY() + host.roleListHeight;
		int centerX = x + host.itemScroller.getWidth2() / 2;

		host.loadedSprites[index].setPosition(centerX, y - 10);
		host.loadedSprites[index].draw(gl);
		// Advances the animation only on every other frame, so it runs at half the frame rate.
		if (CityScene.frameCounter % 2 == 0) {
			host.loadedSprites[index].advance(true);
		}
		com.eldato.graphics.GlDrawer.getInstance(gl).restoreClip(gl);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// handle horizontal swipe navigation
		boolean handled = true;
		short touchX = (short) ((int) event.getX());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = touchX;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE && touchStartX > 0 && !host.dragLocked) {
			int distance = Math.abs(touchX - touchStartX);
			if (distance >= 5) {
				// determine swipe direction
				if (touchX - touchStartX > 0) {
					if (host.selectedTab > 0) {
						host.dragging = false;
						host.hoveredSprite = null;
						--host.selectedTab;
						host.dragLocked = true;
						touchStartX = -1;
						host.itemScroller.scrollTo(host.itemScroller.getScrollOffset() - host.itemScroller.getWidth2(), 10.0F, this);
					}
				}
				else if (host.selectedTab < host.partnerCount - 1) {
					host.dragging = false;
					host.hoveredSprite = null;
					++host.selectedTab;
					host.dragLocked = true;
					touchStartX = -1;
					host.itemScroller.scrollTo(host.itemScroller.getScrollOffset() + host.itemScroller.getWidth2(), 10.0F, this);
				}
			}
		}
		else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}
}
