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
 * A fixed 195x25 row in the award list. Tapping it makes it the screen's awardItem, and that
 * changes the background it draws with.
 */
class FlowerOption extends Widget {
	final SocialPhotoScreen screen;
	int kind;
	int flowerCount;
	int count; 
	Texture2D labelTexture;
	private int typeId;
	int cost;

	public FlowerOption(SocialPhotoScreen screen, Context context, int kind,
			int flowerCount, int count, int typeId, int cost) {
		super(context);
		this.screen = screen;
		this.setSize(195, 25);
		this.kind = kind;
		this.flowerCount = flowerCount;
		this.count = count;
		this.typeId = typeId;
		this.cost = cost;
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
		if (this.screen.awardItem != this) {
			bg = this.screen.itemBg;
		} else {
			bg = this.screen.selectedItemBg;
		}
		int x = getX();
		int y = getY();
		bg.draw(gl, x, y, 20);
		Texture2D goldIcon;
		if (this.kind == 1) {
			goldIcon = this.screen.kindOneIcon;
		} else {
			goldIcon = this.screen.otherKindIcon;
		}
		int gx = x + 115;
		int gy = y + this.screen.selectedItemBg.getHeight() / 2;
		goldIcon.draw(gl, gx, gy, 6);
		int tx = getX();
		int ty = getY();
		// the label text is rendered into a bitmap once and cached as a texture
		if (this.labelTexture == null) {
			if (this.kind == 2) {
				this.screen.textPaint.setColor(0xFFB9882B);
			}
			Bitmap bm = Bitmap.createBitmap(195, 25, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(bm);

			// The baseline is half the selected background's height plus half the text height,
			// which roughly centres the text vertically in the row.
			int base = (this.screen.selectedItemBg.getHeight() / 2)
					+ (this.screen.textHeight / 2);

			canvas.drawText(String.valueOf(this.flowerCount) + "\u6735\u9c9c\u82b1",
					40, base, this.screen.textPaint);

			// Canvas coordinates are relative to the row, so tx is subtracted. Since tx equals x,
			// this is 115 + icon width + 5; a 20 px icon puts the count at 140.
			int startPoint = x + 115 + goldIcon.getWidth() + 5 - tx;

			canvas.drawText(String.valueOf(this.count), startPoint,
					base, this.screen.textPaint);

			// textPaint is shared through the screen, so the colour is set back to white for the
			// next row.
			this.screen.textPaint.setColor(0xFFFFFFFF);

			this.labelTexture = GlDrawer
					.newTexture(bm);
		}
		// The texture is built only once, so later changes to flowerCount or count do not show
		// until labelTexture is cleared.
		this.labelTexture.draw(gl, tx, ty, 20);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
				(int) event.getX(), (int) event.getY(), 1, 1)) {
			this.screen.awardItem = this;
			return true;
		} else {
			return false;
		}
	}

	public int getCost() {
		return this.cost;
	}

	public int getTypeId() {
		return this.typeId;
	}
}
