/*
 * A world-map node that plays a looping animation at a fixed point and passes touches inside its
 * hit box to the node's touch listener. The hit box is computed once from the animation's bounds
 * centred on (x, y). Each touch test shifts it by the map's offset minus scroll, so it follows the
 * scrolled map.
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.graphics.SpriteAnimation;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class StageSprite extends MapNode {
	final com.eldato.XianMo_OL.WorldMap map;
	/**
	 * Each instance loads its own animation when it is created.
	 */
	private SpriteAnimation sprite = CommonUtils.loadAnimation((SpriteAnimation) null, "/bigmap/stage_tlp02.av", 15, false);
	private int[] bounds;

	public StageSprite(com.eldato.XianMo_OL.WorldMap owner, Context context, int x, int y) {
		super(owner, context);
		this.map = owner;

		sprite.setPosition(x, y);

		short width = sprite.getBounds()[2];
		short height = sprite.getBounds()[3];
		setPosition(x, y);
		this.cityId = 0;
		this.pixelX = x;
		this.pixelY = y;
		// The box is stored as {left, top, width, height}; for a 100x60 animation at (400,300) it
		// is {350, 270, 100, 60}.
		bounds = new int[] { x - width / 2, y - height / 2, width, height };
	}

	@Override
	public void draw(GL10 gl) {
		// The animation is drawn at 70% scale, while the hit box uses the unscaled size.
		sprite.drawScaled(gl, 0.7D, 0.7D);

		// A new frame is shown every fourth scene frame.
		if (CityScene.frameCounter % 4 == 0)
			sprite.advance(true);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		int[] rect = { bounds[0] + (map.offsetX - map.scrollX), bounds[1] + (map.offsetY - map.scrollY), bounds[2], bounds[3] };

		// The touch is tested as a 1x1 rectangle.
		int[] touch = { (int)event.getX(), (int)event.getY(), 1, 1 };

		boolean hit = Tools.rectIntersects(rect[0], rect[1], rect[2], rect[3], touch[0], touch[1], touch[2], touch[3]);

		if (hit) {
			getTouchListener().onTouch(this, event);
		}

		return hit;
	}
}
