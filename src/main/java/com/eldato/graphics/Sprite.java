package com.eldato.graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * Provides a unified sprite interface. 
 * 
 * This combines and hides the differences between {@link Texture2D} images and animated 
 * {@link SpriteAnimation} sprites. Use this to avoid having to write 2d sprite drawing
 * code that differs depending on whether it uses {@code Texture2D} images or {@code SpriteAnimation}
 * sprites.
 */
public final class Sprite
{
	public byte kind;

	private Texture2D shape;
	public SpriteAnimation actor;
	private short rects[];

	public short bounds[];

    /**
     * Create an Animated Sprite.
     * @param pact this is the instance of SpriteAnimation to use when drawing this Sprite.
     * @param rects rectangles drawn by {@link #drawRects(GL10, int, int)}.
     */
	public Sprite(SpriteAnimation pact, short[] rects)
	{
		kind = SPRITE_ASPRITE;
		actor = pact;
		// Bounds stay null when no actor is given or its data is not loaded.
		if(actor != null && actor.data != null) { bounds = actor.getBounds(); }
		this.rects = rects;
	}

    /**
     * Create a Static Sprite.
     * @param shape this is the input Texture2D.
     * @param rects rectangles drawn by {@link #drawRects(GL10, int, int)}.
     */
	public Sprite(Texture2D shape, short[] rects)
	{
		kind = SPRITE_STEXTURE;
		this.shape = shape;
		this.rects = rects;
		if(this.shape != null)
		{
			// Anchors the texture at its bottom centre, with bounds as x, y, width, height
			// relative to the draw point. A 64x32 texture gives {-32, -32, 64, 32}.
			bounds = new short[]
			{
				(short)(-this.shape.getWidth() / 2),
				(short)(-this.shape.getHeight()),
				(short)(this.shape.getWidth()), (short)(this.shape.getHeight())
			};
		}
	}

    /**
     * Draw this Sprite.
     * @param gl the GL canvas to draw on
     * @param x the X position to draw this Sprite at.
     * @param y the Y position to draw this Sprite at.
     */
	public void draw(GL10 gl, int x, int y) 
	{ 
		// kind is public, so any value other than the two constants draws nothing.
		switch(kind)
		{
		case SPRITE_STEXTURE:		
			if(shape != null) { shape.draw(gl, x, y, 33); }
			break;
		case SPRITE_ASPRITE:
			if(actor != null)
			{
			// The actor draws at its stored position, so it is set first. Coordinates outside the
			// short range wrap.
			actor.posX = (short) x;
			actor.posY = (short) y;
			actor.draw(gl);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the current bounds / rectangles of this shape. 
	 * @return the shapes bounds
	 */
	public short[] getBounds(){ return bounds; }
	
	/**
	 * Advances any animations.
	 */
	public void refresh()
	{
		if(kind == SPRITE_ASPRITE && actor != null)
		{
			actor.advance(true);
		}
	}
	
	/**
	 * Draw the rectangles defined for this shape.
	 * @param gl the GL canvas to draw on
	 * @param x the X position to draw this Sprite at
	 * @param y the Y position to draw this Sprite at
	 */
	public void drawRects(GL10 gl, int x, int y)
	{
		switch(kind)
		{
		case SPRITE_STEXTURE:
			// Rects are read in groups of four (x offset, y offset, width, height). A length not
			// divisible by four throws ArrayIndexOutOfBoundsException.
			for(int i = 0; rects != null && i < rects.length; i+=4)
			{
				GlDrawer.getInstance(gl).drawRect(gl, x+rects[i], y+rects[i+1], rects[i+2],
												rects[i+3], 0xFFFF0000, false);
			}
			break;
		case SPRITE_ASPRITE:
			// Given rects replace the actor's overlay, which is drawn only when rects is null.
			if(rects != null)
			{
	        for(int i = 0; rects != null && i < rects.length; i+=4)
	        {
	            GlDrawer.getInstance(gl).drawRect(gl, x+rects[i], y+rects[i+1], rects[i+2],
	                                            rects[i+3], 0xFFFF0000, false);
	        }
	        }
		    else if(actor != null)
		    {
		       // Set the position, then let the actor draw its overlay
		       actor.posX = (short) x;
		       actor.posY = (short) y;
		       actor.drawOverlay(gl);
		    }
			break;
		default:
			break;
		}
	}
    final public static byte SPRITE_STEXTURE = 0;
    final public static byte SPRITE_ASPRITE = 1;
}
