/*
 * Plays a reveal animation at a newly unlocked city's map position, then shrinks it and hands the
 * city's button to the map; all state advances inside draw(), so it progresses only while the map
 * draws it.
 */
package com.eldato.XianMo_OL;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.graphics.SpriteAnimation;

class MapEffect {
	final WorldMap map;
	private float scale;
	private SpriteAnimation anim;
	private TextButton cityView;

	public MapEffect(WorldMap map, String path, int x, int y,
			TextButton cityView) {
		this.map = map;
		this.scale = 1.0F;
		this.anim = CommonUtils.loadAnimation((SpriteAnimation) null,
				"/bigmap/" + path, 15, false);
		this.anim.setPosition(x, y);
		this.cityView = cityView;
	}

	public void draw(GL10 gl) {
		this.anim.drawScaled(gl, this.scale, this.scale);
		// The first animation plays once to its last frame, then the second one starts the shrink.
		if (this.anim.getAnimIndex() == 0) {
			if (this.anim.getFrame() >= this.anim.getCurrentFrameCount() - 1) {
				this.anim.setAnim(1);
			}
		} else if (this.anim.getAnimIndex() == 1) {
			// shrink away, then hand the city button over to the map
			if (this.scale > 0.29999999999999999D) {
				this.scale = ((float) (this.scale - 0.10000000000000001D));
			} else {
				// Scale drops by 0.1 per draw from 1.0; leaving markers lets the map resume
				// updates and touches.
				this.map.cityLayer.addView(this.cityView);
				this.map.markers.remove(this);
			}
		}
		if (CityScene.frameCounter % 4 == 0) {
			this.anim.advance(true);
		}
	}
}
