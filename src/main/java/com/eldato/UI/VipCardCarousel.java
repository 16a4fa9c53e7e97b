/*
 * A paged horizontal carousel of child widgets with a row of page-indicator dots. A horizontal
 * drag past a threshold scrolls by one page width (bounds[2]) and moves currentIndex. canScroll
 * then stays false until the scroll callback onScroll fires, so a new page turn cannot start
 * mid-animation. onScroll also relabels the owner's confirm button from the VIP card now in view.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class VipCardCarousel extends ItemList implements ScrollListener {
	final VipPayView owner;

	/**
	 * True between a press inside the bounds and either its release or the first page turn it
	 * triggers.
	 */
	private boolean dragging2 = false;

	boolean canScroll = true;

	private int dragStartX;

	byte currentIndex = 0;

	/**
	 * Layout rectangle as x, y, width and height; the width is also the scroll distance of one
	 * page.
	 */
	int[] bounds;

	public VipCardCarousel(VipPayView owner, Context context, int[] paramArrayOfInt,
			Widget[] paramArrayOfWidget) {
		super(context);
		this.owner = owner;
		this.bounds = paramArrayOfInt;
		for (int i = 0; (paramArrayOfWidget != null) && (i < paramArrayOfWidget.length); i = (byte) (i + 1))
			addChild(paramArrayOfWidget[i]);
		setPosition(this.bounds[0], this.bounds[1]);
		setSize(this.bounds[2], this.bounds[3]);
		setOrientation(1);
		setScrollPolicy(0xFFFFFFFF);
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	@Override
	public void onScroll(ItemList paramItemList, int paramInt) {
		DebugLog.logDebugCall(VipPayView.TAG, "onScrollTo", "onScrollTo");
		this.canScroll = true;
		// The card is read from the owner's privilegeCardList at its current index, not from this
		// list's children.
		if ((getChild(0) instanceof VipCardItem)) {
			VipCardItem localVipCardItem = (VipCardItem) this.owner.privilegeCardList
					.getChild(this.owner.privilegeCardList.getCurrentIndex());
			if (localVipCardItem != null) {
				if (localVipCardItem.vipLevel != 0)
					this.owner.confirmButton.setText("马上购买!");
				else
					this.owner.confirmButton.setText("继续购买!");
			}
		}
	}

	@Override
	public void draw(GL10 paramGL10) {
		super.draw(paramGL10);
		int i = getX();
		int j = 2 + getY();
		int k = getWidth2();
		int m = getHeight2();
		int n = 10;
		// Dots start 10 px apart, and the total row width is the gaps plus the dots. With 5 dots
		// 20 px wide that is 4 * 10 + 100 = 140. If that exceeds the widget width, the gap shrinks
		// so the row fits.
		int i1 = n * (-1 + getChildCount()) + this.owner.pointOffSprite.getWidth()
				* getChildCount();
		if (i1 > k) {
			n = (k - this.owner.pointOffSprite.getWidth() * getChildCount())
					/ (-1 + getChildCount());
			i1 = n * (-1 + getChildCount()) + this.owner.pointOffSprite.getWidth()
					* getChildCount();
		}
		int i2 = i + (k - i1) / 2;
		int i3 = j + m + 10;
		// Lists of ServerButtonPanel children put the dots two item heights lower, below the panel
		// rows.
		if ((getChild(0) instanceof ServerButtonPanel))
			i3 = j + m + 2
					* (this.owner.vipItemBg.getHeight() + this.owner.itemSpacing) + 8;
		int i4 = 0;
		while (i4 < getChildCount()) {
			int i5 = i2 + (n + this.owner.pointOffSprite.getWidth()) * (byte) i4;
			if (i4 == this.currentIndex)
				this.owner.pointOnSprite.draw(paramGL10, i5, i3, 6);
			else
				this.owner.pointOffSprite.draw(paramGL10, i5, i3, 6);
			i4 = (byte) (i4 + 1);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent paramMotionEvent) {
		boolean bool = false;
		if (!isShown())
			return bool;
		int i = 0;
		while (i < getChildCount()) {
			// Children get the event first, so buttons inside a page win over the drag handling.
			if (getChild(i).onTouchEvent2(paramMotionEvent))
				return true;
			i++;
		}
		int j = (int) paramMotionEvent.getX();
		int k = (int) paramMotionEvent.getY();
		if (paramMotionEvent.getAction() == 0) {
			if ((this.bounds != null)
					&& (Tools.rectIntersects(this.bounds[0], this.bounds[1],
							this.bounds[2], this.bounds[3], j, k, 0, 0))) {
				this.dragStartX = j;
				this.dragging2 = true;
				return true;
			}
		} else if (paramMotionEvent.getAction() == 2) {
			if ((this.dragging2) && (this.canScroll)) {
				// A drag 60 px to the right goes back one page, and 35 px to the left goes
				// forward. At the first or last page the event is consumed without scrolling.
				if (paramMotionEvent.getX() - this.dragStartX >= 60.0F) {
					if (this.currentIndex > 0) {
						this.dragging2 = false;
						this.canScroll = false;
						scrollTo(getScrollOffset() - this.bounds[2], 20.0F, this);
						this.currentIndex = (byte) (-1 + this.currentIndex);
					}
					return true;
				}
				if (this.dragStartX - paramMotionEvent.getX() >= 35.0F) {
					if (this.currentIndex < -1 + getChildCount()) {
						this.dragging2 = false;
						this.canScroll = false;
						scrollTo(getScrollOffset() + this.bounds[2], 20.0F, this);
						this.currentIndex = (byte) (1 + this.currentIndex);
					}
					return true;
				}
			}
		} else if (paramMotionEvent.getAction() == 1)
			this.dragging2 = false;
		// While shown, the carousel consumes every event, including those outside its bounds.
		return true;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}
}
