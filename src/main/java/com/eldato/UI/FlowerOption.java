package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * A fixed 195x25 row in the flower list, built from one conf: row of /data/friend.txt. Tapping it
 * makes it the screen's selectedFlowerOption, and that changes the background it draws with.
 */
class FlowerOption extends Widget {
	final SocialPhotoScreen screen;
	int costType;
	int flowerCount;
	int cost; 
	Texture2D labelTexture;
	int bunchType;
	int index;

	public FlowerOption(SocialPhotoScreen screen, Context context, int costType,
			int flowerCount, int cost, int bunchType, int index) {
		super(context);
		this.screen = screen;
		this.setSize(195, 25);
		this.costType = costType;
		this.flowerCount = flowerCount;
		this.cost = cost;
		this.bunchType = bunchType;
		this.index = index;
	}

	@Override
	public void recycle() {

	}

	@Override
	public void close() {

	}

	@Override
	public void draw(GL10 gl) {
		Texture2D bg;
		if (this.screen.selectedFlowerOption != this) {
			bg = this.screen.itemBg;
		} else {
			bg = this.screen.itemBgSelected;
		}
		int x = getX();
		int y = getY();
		bg.draw(gl, x, y, 20);
		Texture2D goldIcon;
		if (this.costType == 1) {
			goldIcon = this.screen.iconYl;
		} else {
			goldIcon = this.screen.iconYb;
		}
		int gx = x + 115;
		int gy = y + this.screen.itemBgSelected.getHeight() / 2;
		goldIcon.draw(gl, gx, gy, 6);
		int tx = getX();
		int ty = getY();
		// the label text is rendered into a bitmap once and cached as a texture
		if (this.labelTexture == null) {
			if (this.bunchType == 2) {
				this.screen.textPaint.setColor(0xFFB9882B);
			}
			Bitmap bm = Bitmap.createBitmap(195, 25, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(bm);

			// The baseline is half the selected background's height plus half the text height,
			// which roughly centres the text vertically in the row.
			int base = (this.screen.itemBgSelected.getHeight() / 2)
					+ (this.screen.fontHeight / 2);

			canvas.drawText(String.valueOf(this.flowerCount) + "\u6735\u9c9c\u82b1",
					40, base, this.screen.textPaint);

			// Canvas coordinates are relative to the row, so tx is subtracted. Since tx equals x,
			// this is 115 + icon width + 5; a 20 px icon puts the count at 140.
			int startPoint = x + 115 + goldIcon.getWidth() + 5 - tx;

			canvas.drawText(String.valueOf(this.cost), startPoint,
					base, this.screen.textPaint);

			// textPaint is shared through the screen, so the colour is set back to white for the
			// next row.
			this.screen.textPaint.setColor(0xFFFFFFFF);

			this.labelTexture = GlDrawer
					.newTexture(bm);
		}
		// The texture is built only once, so later changes to flowerCount or cost do not show
		// until labelTexture is cleared.
		this.labelTexture.draw(gl, tx, ty, 20);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
				(int) event.getX(), (int) event.getY(), 1, 1)) {
			this.screen.selectedFlowerOption = this;
			return true;
		} else {
			return false;
		}
	}

	public int getCost() {
		return this.cost;
	}

	/**
	 * Row of this option in the conf: table; the flower request (2206) sends it.
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * Reputation the sender earns: the configured gain per flower times this option's flowers.
	 */
	public int getReputation() {
		return SocialPhotoScreen.reputationGain * this.flowerCount;
	}
}
