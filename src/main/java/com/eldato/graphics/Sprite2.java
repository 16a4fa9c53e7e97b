/*
 * Abstract base for sprites that subclasses draw through OpenGL ES, with shared position, size,
 * layer and visibility state, plus a base position that the position setter keeps in step with the
 * current one.
 */
package com.eldato.graphics;

import javax.microedition.khronos.opengles.GL10;

abstract	 public class Sprite2{

	public short posX,posY,sizeW,sizeH;
	public byte layer;
	public int serial;
	public String label;
	public byte flags;
	public short baseX,baseY;
	public byte state;
	/** 1 marks a PathMover (set by its constructor), so only kind-1 sprites are cast to it. */
	public byte kind;
	public SpriteAnimation owner;
	public short zOrder;
	private boolean visible = true;
	public boolean enabled = true;

	public boolean isVisible(){
		return visible;
	}

	public abstract void draw(GL10 g);
	public abstract void drawOverlay(GL10 g);

	public abstract short[] getRect(int mode);

	/**
	 * Both values are cast to short, so coordinates outside the short range wrap around.
	 */
	public void setPosition(int offx,int offy){//同时记录初始位置
		posX=(short)offx;
		posY=(short)offy;
		baseX=(short)offx;
		baseY=(short)offy;
	}

	public abstract short[] getBounds();

	public void setVisible(boolean visible){
		this.visible=visible;
	}
	
}
