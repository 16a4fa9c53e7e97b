/*
 * A minimal mount sub-panel that draws the owner mount panel's background and a close button. The
 * button is created lazily on the first draw and kept at the top-right corner.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;

import javax.microedition.khronos.opengles.GL10;

final class MountPanel2 extends Widget {
	MountPanel owner;
	private Button2 closeButton;
	private int stage;

	protected MountPanel2() {
		super(null);
	}

	@Override
	public void draw(GL10 gl) {
		// Stage 0 only creates the button, then moves to stage 1, so drawing starts in the same
		// call.
		if (this.stage == 0) {
			if (this.closeButton == null) {
				this.closeButton = CommonUtils.createLabelAt(this.owner.context2, this.closeButton, "", this.owner.closeImage, this.owner.closePressImage);
				this.closeButton.setClickListener(new MountPanelCloseListener(this));
			}
			this.stage = 1;
		}
		if (stage == 1) {
			if (this.owner.background != null) {
				this.owner.background.draw(gl, getX(), getY(), 20);
			}
			if (this.closeButton != null) {
				this.closeButton.setPosition(getX() + getWidth2() - this.owner.closeImage.getWidth(), getY());
				this.closeButton.draw(gl);
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent e) {
		if (!isShown()) {
			return false;
		}
		if ((this.closeButton != null) && (this.closeButton.onTouchEvent2(e))) {
			return true;
		}
		// Returns true whether or not the button used the event, so a shown panel absorbs every
		// touch.
		return true;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
		setVisible(false);
		// Hiding this panel switches the owner mount panel to mode 1.
		this.owner.mode = 1;
	}
}
