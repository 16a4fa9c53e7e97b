package com.eldato.graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds a GL10 canvas and the GlDrawer used with it. 
 */
class GlPainter
{
	/**
	 * The GL10 canvas used for drawing
	 */
	GL10 gl;
	
	/**
	 * The GlDrawer used to help in the drawing process.
	 */
	GlDrawer renderer;
	
	/**
	 * Creates a new GlPainter instance.
	 * @param gl the GL10 to use when drawing.
	 * @param renderer the GlDrawer that will render.
	 */
	public GlPainter(GL10 gl, GlDrawer renderer)
	{
		// Both references are stored as given, and neither is checked for null.
		this.gl = gl;
		this.renderer = renderer;
	}
}
