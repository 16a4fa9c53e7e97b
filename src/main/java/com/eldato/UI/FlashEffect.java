/*
 * Animates a one-shot flash icon for the function menu, driven once per frame by draw while active
 * is true. Each run grows the icon, shrinks it back to full size, holds it for a second, then
 * floats it upward while fading it out. At the end of the run it clears active and resets its
 * counters, so setting active again starts a new run.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class FlashEffect {
	final FunctionMenu owner;
	private Texture2D image;
	public boolean active;
	private float scale;
	private float scaleStep;
	private float maxScale;
	private boolean fading;
	private int alpha;
	private int minAlpha;
	private int alphaStep;
	private boolean timerDone;
	private long startTime;
	private int offsetY;

	public FlashEffect(FunctionMenu owner) {
		this.owner = owner;
		this.scale = 0.5F;
		this.scaleStep = 0.1F;
		this.maxScale = 1.4F;
		this.fading = true;
		this.alpha = 255;
		this.minAlpha = 0;
		this.alphaStep = 15;
		this.image = ResourcePool.getTexture("/ui/menu_icon_tl02.png", FunctionMenu.getLayer2());
	}

	/**
	 * Each call draws one frame at (x, y minus the current rise) and then advances the animation
	 * state, so the animation speed follows the caller's frame rate.
	 */
	final void draw(GL10 gl, int x, int y) {
		if ((this.active) && (this.image != null)) {
			this.image.drawPart(gl, 0, 0, this.image.getWidth(), this.image.getHeight(), 0, x, y - this.offsetY, 3, this.alpha, this.scale, this.scale);
			// fading is true on the first run, so that run grows from 0.5 to 1.4. Later runs grow
			// from 1.0 to 1.4 in four steps and then shrink back.
			if (this.fading) {
				this.scale += this.scaleStep;
				if (this.scale >= this.maxScale) {
					this.fading = false;
				}
			} else {
				this.scale -= this.scaleStep;
				// The scale is clamped to exactly 1.0 because the float steps can land slightly
				// below it. The hold timer starts only once the icon is back at full size.
				if (this.scale <= 1.0D) {
					this.scale = 1.0F;
					// A startTime of 0 means the one-second hold has not started, so the first
					// frame at full size records the current time.
					if (this.startTime == 0L) {
						this.startTime = System.currentTimeMillis();
					}
					if (System.currentTimeMillis() - this.startTime >= 1000L) {
						this.timerDone = true;
					}
				}
			}
			if (this.timerDone) {
				if (CityScene.frameCounter % 1 == 0) {
					this.offsetY += 2;
				}
				// Alpha falls by 15 per frame and stops at 0, so from 255 it reaches 0 after 17
				// frames.
				this.alpha -= this.alphaStep;
				if (this.alpha <= this.minAlpha) {
					this.alpha = this.minAlpha;
				}
				// The rise grows 2 pixels per frame, so it passes 35 on the 18th frame (36). That
				// frame ends the run and restores the start values, except scale.
				if (this.offsetY > 35) {
					this.offsetY = 35;
					this.timerDone = false;
					this.active = false;
					this.fading = true;
					this.offsetY = 0;
					this.alpha = 255;
					this.startTime = 0L;
				}
			}
		}
	}
}
