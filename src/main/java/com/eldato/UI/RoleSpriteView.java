package com.eldato.UI;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/** Draws one slot background of the refine screen. */
class RoleSpriteView extends Widget {
	final SoulRefineScreen host;
	int index; // index into the host's slot backgrounds

	public RoleSpriteView(SoulRefineScreen screen, Context context, int slotIndex) {
		super(context);
		host = screen;
		index = slotIndex;
		// Every slot view uses the host's shared slot size. The index picks which of host.slotBgs
		// it draws.
		setSize(screen.slotWidth, screen.slotHeight);
	}

	@Override
	public void draw(GL10 gl) {
		int x = getX();
		int y = getY();
		host.slotBgs[index].draw(gl, x, y, 20);
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}
}
