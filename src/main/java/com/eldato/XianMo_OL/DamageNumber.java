/*
 * Shows a signed number on screen for half a second. The constructor lays it out from a sprite
 * sheet and keeps it inside the view, tick() updates the age that isExpired() reads, and draw()
 * renders the sign glyph followed by the digits.
 */
package com.eldato.XianMo_OL;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

class DamageNumber {
	final BattleUnit scene;
	private int frameHeight;
	private int frameWidth;
	private int posY;
	private long startTime;
	private Texture2D numImage;
	private long elapsed;
	private int value;
	private int totalWidth;
	int posX;

	public DamageNumber(BattleUnit scene, int owner, int x, int y) {
		this.scene = scene;
		this.value = 0;
		this.numImage = CommonUtils.loadImage(this.numImage, "/battle/num.png",
				16, true);
		this.value = owner;
		// The sheet is cut into 12 equal frames, so a 240-pixel-wide image gives 20-pixel frames.
		this.frameWidth = (this.numImage.getWidth() / 12);
		this.frameHeight = this.numImage.getHeight();
		this.startTime = System.currentTimeMillis();

		// One extra frame leaves room for the sign glyph; a three-digit value with 20-pixel frames
		// is 80 pixels wide.
		this.totalWidth = ((Tools.countDigits(owner) + 1) * this.frameWidth);
		int[] pos = CommonUtils.alignRect(x, y, this.totalWidth, this.frameHeight,
				3);
		this.posX = pos[0];
		this.posY = pos[1];
		clampPosition();
	}

	/**
	 * Keeps a 2-pixel margin on both sides; in an 800-pixel view, a 60-pixel number at x 750 is
	 * pulled back to 738.
	 */
	private void clampPosition() {
		if (this.posX < 2)
			this.posX = 2;
		else if (this.posX + this.totalWidth > GlDrawer.getViewWidth() - 2)
			this.posX = (GlDrawer.getViewWidth() - 2 - this.totalWidth);
	}

	public void tick() {
		this.elapsed = (System.currentTimeMillis() - this.startTime);
	}

	public void move(int distance) {
		if (this.posX - distance >= 2)
			this.posX += distance / 2;
		else
			this.posX = (distance + 2);
		clampPosition();
	}

	public void draw(GL10 gl) {
		// sign glyph: frame 10 for plus, frame 11 for minus
		this.numImage.drawPart(gl, this.frameWidth * (this.value >= 0 ? 10 : 11),
				0, this.frameWidth, this.frameHeight, 0, this.posX,
				this.posY, 20, 255, 1.0D, 1.0D);

		GlDrawer.getInstance(gl).drawNumber(gl,
				Math.abs(this.value),
				this.posX + this.frameWidth, this.posY,
				this.numImage, this.frameWidth, this.frameHeight, 0,
				Tools.countDigits(Math.abs(this.value)),
				20);
	}

	/**
	 * elapsed changes only in tick(), so tick() must run before this check or the number never
	 * expires.
	 */
	public boolean isExpired() {
		return (this.elapsed >= 500L);
	}
}
