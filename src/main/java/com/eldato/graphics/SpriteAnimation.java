/*
 * Plays one animation from a SpriteData: it keeps the current animation and frame indices, flip
 * flags and alpha, and turns every draw call into SpriteData.drawFrameParts at either its own
 * position (posX, posY) or a given one. Data comes from the loadData overloads, mostly through
 * ResourcePool, or from setData. Without data, frame counts and rect queries give 0 or null and
 * drawing does nothing. advance moves frameIndex by one per call and raises finished once a
 * non-looping animation sits on its last frame.
 */
package com.eldato.graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * 动画对象。
 */
public class SpriteAnimation extends Sprite2
{
	/**
	 * Frame and image data; null until a load succeeds, which drawing and most queries check,
	 * though getBounds needs it set.
	 */
	public SpriteData		data;
	private short	animIndex;
	/**
	 * Set by advance when a non-looping animation is already on its last frame; cleared by
	 * setData, setAnim and setFrame.
	 */
	boolean	finished = false;
	private short	frameIndex;
	private boolean	flipX;
	private boolean	flipY;
	/**
	 * Opacity passed to every drawFrameParts call, starting fully opaque at 255.
	 */
	private int alpha = 255;
	
	public int getFrameCount( int animIndex )
	{
		if( this.animIndex < 0 || data == null )
		{
			return 0;
		}
		return data.getFrameCount( animIndex );
	}
	
	public void setData( SpriteData data )
	{
		finished = false;
		// animIndex and frameIndex are left as they were.
		this.data = data;
	}
	
	@Override
	public void draw( GL10 gl )
	{
		drawAtFlipped( gl, posX, posY, flipX, flipY, 1.f, 1.f );
	}
	
	public void drawScaled( GL10 gl, double xScale, double yScale )
	{
		drawAtFlipped( gl, posX, posY, flipX, flipY, xScale, yScale );
	}
	
	public void draw( GL10 gl, int x, int y )
	{
		drawAt( gl, x, y );
	}

	public void drawAt( GL10 gl, int x, int y )
	{
		drawAtFlipped( gl, x, y, flipX, flipY, 1.f, 1.f );
	}
	
	public void drawAtScaled( GL10 gl, int x, int y, double xScale, double yScale )
	{
		drawAtFlipped( gl, x, y, flipX, flipY, xScale, yScale );
	}
	
	public void drawRegion( GL10 gl, int x, int y, int anim, int frame )
	{
		drawFrame( gl, x, y, anim, frame, flipX, flipY, 1.f, 1.f );
	}
	
	/**
	 * Skips drawing when the sprite is hidden or no data is loaded.
	 */
	public void drawFrame( GL10 gl, int x, int y, int anim, int frame, boolean flipx, boolean flipy, double scaleX, double scaleY )
	{
		if( isVisible() && data != null )
			data.drawFrameParts( gl, anim, frame, x, y, flipx, flipy, alpha, scaleX, scaleY );
	}

	/**
	 * Every position-based draw overload ends here, drawing the current animIndex and frameIndex.
	 */
	public void drawAtFlipped( GL10 gl, int x, int y, boolean flipx, boolean flipy, double scaleX, double scaleY )
	{
		drawFrame( gl, x, y, animIndex, frameIndex, flipx, flipy, scaleX, scaleY );
	}

	/**
	 * Example: with 4 frames and frameIndex 2 the index becomes 3; the next call finds 3 equal to
	 * 4 - 1 and either wraps to 0 or, when not looped, sets finished and leaves the index at 3.
	 * With no data the count is 0, so the index never moves.
	 */
	public void advance( boolean isLooped )
	{
		if( frameIndex < getFrameCount( animIndex ) - 1 )
		{   // 当前动画还未播放完成，则增加帧
			frameIndex++;
		}
		else if( isLooped )
		{   // 当前动画播放完成，并且循环播放
			frameIndex = 0;
		}
		else
		{   // 当前动画播放完成，不循环播放，设置结束状态
			finished = true;
		}
	}
  
 	/**
 	 * 从动画描述文件名加载一个对象。
 	 */
	public boolean loadData( String fileName, int animSceneId )
	{
		// flipX is handed over at load time, so setFlipX must come first for it to affect the
		// loaded data.
		data = ResourcePool.getAnim( fileName, flipX, animSceneId );
	 	
		return data != null;
	}
	
	/**
	 * 加载动画。
	 */
	public boolean loadData( String directory, String fileName, int animSceneId )
	{
		data = ResourcePool.getAnim( directory, fileName, flipX, animSceneId );
		
		return data != null;
	}
	
	/**
	 * 加载动画。
	 */
	public boolean loadData( String directory, String fileName, int animSceneId, boolean asyn )
	{
		data = ResourcePool.getAnim( directory, fileName, animSceneId, asyn );
		
		return data != null;
	}
	
	/**
	 * 加载动画。
	 */
	public boolean loadData( String directory, String fileName, String[] oldNames, String[] newNames, int[] xChanged, int[] yChanged, int animSceneId )
	{
		return loadData( directory, fileName, oldNames, newNames, xChanged, yChanged, false, animSceneId );
	}
	
	/**
	 * 加载动画
	 */
	public boolean loadData( String directory, String fileName, String[] oldNames, String[] newNames, int[] xChanged, int[] yChanged, boolean ignoreNullParts, int animSceneId )
	{
		boolean loaded = false;
		
		// Offset arrays build a new SpriteData here instead of asking ResourcePool; directory goes
		// to loadFile as the descriptor path and fileName to loadImages as the image path. data
		// keeps the new object even when loadFile fails, while the result stays false.
		if( xChanged != null || yChanged != null )
		{
			data = new SpriteData();
			if( data.loadFile( directory ) )
			{
				data.loadImages( fileName, oldNames, newNames, xChanged, yChanged, flipX, ignoreNullParts, animSceneId );
				loaded = true;
			}
		}
		else
		{
			data = ResourcePool.getAnim( directory, fileName, oldNames, newNames, null, null, -1, false, false, ignoreNullParts, animSceneId );
			if (data != null)
				loaded = true;
		}
		
		return loaded;
	}	
	
	/**
	 * 获取帧参数。
	 */
	public short[] getQuads( int quadsKey, int quadsValue )
	{
		// quadsKey is used directly as a row of the rect tables, positioned at posX, posY and
		// mirrored by flipX.
		if( data != null )
			return data.getQuads( quadsKey, posX, posY, quadsValue, flipX );
		
		return null;
	}
	
	/**
	 * 获取动画参数。
	 */
	public short[] getQuadsAt( int anim, int frameIndex, int quadsValue )
	{
		if( data != null )
			return data.getQuads( anim, frameIndex, posX, posY, quadsValue, flipX );
		
		return null;		
	}
	
	/**
	 * 获取帧的边界参数。
	 */
	public short[] getQuadsOffset( int quadsKey, int quadsValue, int x, int y )
	{
		if( data != null )
			return data.getQuads( quadsKey, x, y, quadsValue, flipX );
		
		return null;		
	}
	
	public short[] getQuadsFiltered( int animIndex, int frameIndex, int quadsValue, int x, int y )
	{
		if( data != null )
			return data.getQuads( animIndex, frameIndex, x, y, quadsValue, flipX );
		
		return null;		
	}
	
	/**
	 * 在动画数据中设定一个位置。
	 */
	public void setAnim( int index )
	{
		finished = false;
		// getFrameCount() counts animations, so a larger index leaves animIndex unchanged.
		// frameIndex is then clamped: 7 with a 5-frame animation becomes 4; an animation with no
		// frames leaves it alone.
		if( index >= 0 )
		{
			if( index <= getFrameCount() - 1 )
				animIndex = (short)index;
			if( frameIndex > getFrameCount( animIndex ) - 1 && getFrameCount( animIndex ) - 1 >= 0 )
				frameIndex = (short) ( getFrameCount( animIndex ) - 1 );
		}
	}

	@Override
	public void drawOverlay( GL10 gl )
	{
		// Draws the current frame's rects of layer types 1, 2 and 3, each type in its own colour
		// constant; a type with no rects gives null and its loop does not run.
		short[] quads;
		quads = getQuadsAt( getAnimIndex(), getFrame(), 1 );
      for( int i = 0; quads != null && i < quads.length; i += 4 )
      {
			GlDrawer.getInstance( gl ).drawRect( gl, quads[ i ] , quads[ i + 1 ], quads[ i + 2 ], quads[ i + 3 ], 0x7fff0000,false);
      }
      
		quads = getQuadsAt( getAnimIndex(), getFrame(), 2 );
      
      for( int i = 0; quads != null && i < quads.length; i += 4 )
      {
			GlDrawer.getInstance( gl ).drawRect( gl, quads[ i ] , quads[ i + 1 ], quads[ i + 2 ], quads[ i + 3 ], 0x7f0000ff ,false);
      }
      
		quads = getQuadsAt( getAnimIndex(), getFrame(), 3 );
      
      for( int i = 0; quads != null && i < quads.length; i += 4 )
      {
			GlDrawer.getInstance( gl ).drawRect( gl, quads[ i ] , quads[ i + 1 ], quads[ i + 2 ], quads[ i + 3 ], 0x7fff00ff,false );
      }		
	}

	public void setFlipX( boolean flipX )
	{
		this.flipX = flipX;
	}
   /**
    * 获取动画的帧的矩形边界。
    */
	public short[] getFrameQuads( int animIndex, int frameIndex )
	{
		if( data != null )
			return data.computeBounds( animIndex, frameIndex );
		
		return null;	
	}
	
	public int getAnimIndex()
	{
		return animIndex;
	}

	public void setAlpha( int alpha )
	{
		this.alpha = alpha;
	}

	public int getFrameCount()
	{
		if( data != null )
		{
			return data.getFrameCount();
		}
		return 0;
	}

	public void setFrame( int index )
	{
		finished = false;
		// Out-of-range indices are ignored, though finished is still cleared.
		if( index >= 0 && index <= getFrameCount( animIndex ) - 1 )
		{
			frameIndex = (short)index;
		}
	}

	public short[] getCurrentQuads()
	{
		// Bounds relative to the frame origin, not moved by posX, posY.
		if( data != null )
			return data.computeBounds( animIndex, frameIndex );
		
		return null;
	}
	
	/**
	 * Returns the rects of the given type for the current frame at the current position.
	 */
	@Override
	public short[] getRect( int rectType )
	{
		return getQuadsFiltered( animIndex, frameIndex, rectType, posX, posY );
	}

	public String getName()
	{
		return data != null ? data.fileName : null;
	}
	
	/**
	 * Returns index of current frame in current animation.
	 */
	public int getFrame()
	{
		return frameIndex;
	}
	
	public int getCurrentFrameCount()
	{
		if( animIndex < 0 || data == null )
			return 0;

		return data.getFrameCount( animIndex ); 
	}
	
	@Override
	public short[] getBounds()
	{
		// Flipped, x becomes -(x + width), mirroring the box about x = 0: {-10, -20, 30, 40} gives
		// x -20, spanning -20..10 instead of -10..20.
		if( flipX == false )
			return data.getBounds();
		
		short[] flippedBounds = data.getBounds();
		return new short[] { (short) -( flippedBounds[ 0 ] + flippedBounds[ 2 ] ), flippedBounds[ 1 ], flippedBounds[ 2 ], flippedBounds[ 3 ] }; 
	}
}
