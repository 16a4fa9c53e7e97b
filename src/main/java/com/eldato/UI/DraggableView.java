/*
 * A help button that dips pressOffset pixels below its anchored spot while pressed inside its
 * bounds and returns there on release or on a touch outside, then passes the event to the
 * superclass.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.util.Tools;

class DraggableView extends HelpButton {
	private int pressOffset;
	final SocialPhotoScreen owner;
	private int lastX;
	private int lastY;

	public DraggableView(SocialPhotoScreen host, Context context) {
		super(context);
		this.pressOffset = 4;
		this.owner = host;
	}

	// Only the first call fixes the resting position.
	final void anchorAt(int x, int y) {
		// lastX at or below zero counts as unanchored, so an anchor at x zero is replaced by the
		// next call.
		if (this.lastX <= 0) {
			this.setPosition(x, y);
			this.lastX = x;
			this.lastY = y;
		}

	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0,
				this.getX(), this.getY(), this.getWidth2(),
				this.getHeight2())) {
			if (event.getAction() == 0) {
				this.setPosition(this.lastX, this.lastY + this.pressOffset);
			} else if (event.getAction() == 1) {
				this.setPosition(this.lastX, this.lastY);
			}
		} else {
			this.setPosition(this.lastX, this.lastY);
		}

		return super.onTouchEvent2(event) ? true : false;
	}

	@Override
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
	}
}
