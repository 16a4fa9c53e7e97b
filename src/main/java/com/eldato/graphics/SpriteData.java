/*
 * Holds one parsed animation descriptor and the textures it needs. loadFile reads the bytes, from
 * the pack or directly, resolves basePath and runs parse, which fills linked tables: parts (a
 * rectangle and flags on one image), part sets (lists of placed parts, one per frame key), rects
 * with a layer type per frame key, and animations as lists of frame keys. loadImages must follow
 * to create one texture per image name, optionally renamed or tinted. Drawing, bounds and rect
 * queries resolve an animation and frame through frameParts to a frame key, then walk that key's
 * part set or rect row.
 */
package com.eldato.graphics;

import android.graphics.Bitmap;

import com.eldato.util.AppConfig;
import com.eldato.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/** * 动画数据类。 * */public final class SpriteData
{
	/**
	 * Image file names from the descriptor; images is allocated parallel to it, and parts point
	 * into it through imageIndices.
	 */
	private String[]					partNames;

	private Texture2D[] images;
	/**
	 * Per-part values indexed by part number, as stored in partRefs; xs, ys, widths, heights and
	 * partFlags go to drawPart, and widths and heights also give the extents used for bounds.
	 */
	private short[] xs;
	private short[] ys;
	private short[] widths;
	private short[] heights;
	private byte[] partFlags;
	/**
	 * Indexed by frame key, then entry: entry j places part partRefs[k][j] at (partOffsetX[k][j],
	 * partOffsetY[k][j]) from the draw origin; keys with no entries keep null rows.
	 */
	private short[][] partOffsetX;
	private short[][] partOffsetY;
	private short[][] partRefs;
	/**
	 * Prefix put before every image name when textures are loaded.
	 */
	String                               basePath;
	
	/**
	 * Descriptor path set by loadFile; matches and SpriteAnimation.getName read it.
	 */
	public String    fileName;
	private String[] oldNames; // 需要被假名的文件名
	private String[] newNames; // 假名之后的文件名
	/**
	 * Stored by loadImages as given; filter receives the scene id.
	 */
	int[] offsetsX, offsetsY;
	int tint, filter;
	private boolean  flipX, flipY;
	/**
	 * Reset to 0 at the start of loadImages.
	 */
	byte state;

	// temporary value to make debugging output easier.
	String                                   lastPartName;

	// Version information.
	private byte            version     = 0x01;
	
	/*
	* 解析动画描述数据。
	*/
	private boolean parse( byte[] data)
	{
		int                                count;
		byte[] flags;
		boolean ok = false;

		ByteArrayInputStream inputStream = new ByteArrayInputStream( data );
		DataInputStream dataInput = new DataInputStream( inputStream );
		try {
			// The first two bytes are skipped; the third must equal version or parsing fails at
			// once.
			dataInput.read(new byte[2]);
			if ( dataInput.readByte() != version )
				return false;
			// Read the number of filenames.
			int nameCount =  dataInput.readShort();

			// Read each filename and store.
			if ( nameCount > 0)
			{
				// With no names partNames keeps its previous value, null on a new object, and
				// loadImages then loads nothing.
				partNames = new String[ nameCount ];
				for ( int i = 0; i < partNames.length; i++ )
					partNames[ i ] =  dataInput.readUTF(); //读取字符串
			}

			// Read the number of different pieces
			count =  dataInput.readShort();
			// Part section: four flag bytes choose two-byte fields (flag 1) or one-byte fields for
			// x, y, width and height; one-byte values are read unsigned, 0..255.
			if ( count > 0)
			{
				// Image indices take two bytes only with more than 255 names, since one unsigned
				// byte covers 0..255.
				imageIndices = new short[ count ];
				xs = new short[ count ];
				ys = new short[ count ];
				widths = new short[ count ];
				heights = new short[ count ];
				partFlags = new byte[ count ];

				// Load bitflags.
				flags = new byte[ 4 ];
				dataInput.read( flags);

				// Read image indexes
				for ( int i = 0; i < count; i++ )
				{
					// Image index
					if ( nameCount > 255)
						imageIndices[ i ] =  dataInput.readShort();
					else
						imageIndices[ i ] = (short)  ( dataInput.readByte() & 0xff);

					// X/Y offset
					if ( flags[ 0] == 1)
						xs[ i ] =  dataInput.readShort();
					else
						xs[ i ] = (short)  ( dataInput.readByte() & 0xff);
					if ( flags[ 1] == 1)
						ys[ i ] =  dataInput.readShort();
					else
						ys[ i ] = (short)  ( dataInput.readByte() & 0xff);

					// Width/height
					if ( flags[ 2] == 1)
						widths[ i ] =  dataInput.readShort();
					else
						widths[ i ] = (short)  ( dataInput.readByte() & 0xff);
					if ( flags[ 3] == 1)
						heights[ i ] =  dataInput.readShort();
					else
						heights[ i ] = (short)  ( dataInput.readByte() & 0xff);

					// Bitflags
					partFlags[ i ] =  dataInput.readByte();
				}
			}

			// Read in the number of different sets of sprites to key in on
			count =  dataInput.readShort();
			// Part-set section: three flag bytes set the width of the x offset, y offset and part
			// reference; one-byte offsets are read signed, -128..127, so parts can sit left of or
			// above the origin, while one-byte references are unsigned.
			if ( count > 0)
			{
				// The bitflags for 2-byte addressing
				flags = new byte[ 3 ];
				dataInput.read( flags);

				partOffsetX = new short[ count ][];
				partOffsetY = new short[ count ][];
				partRefs = new short[ count ][];

				// Get the sprite pieces.
				for ( int i = 0; i < count; i++ )
				{
					// Get the number of pieces to this set of keysprites
					int numParts =  dataInput.readShort();
					// A set with zero parts keeps null rows, which the drawing and bounds loops
					// test for.
					if ( numParts > 0)
					{
						// Create the arrays
						partOffsetX[ i ] = new short[ numParts ];
						partOffsetY[ i ] = new short[ numParts ];
						partRefs[ i ] = new short[ numParts ];

						// Read the pieces
						for ( int j = 0; j < numParts; j++ )
						{
							if ( flags[ 0] == 1)
								partOffsetX[ i ][ j ] =  dataInput.readShort();
							else
								partOffsetX[ i ][ j ] =  dataInput.readByte();
							if ( flags[ 1] == 1)
								partOffsetY[ i ][ j ] =  dataInput.readShort();
							else
								partOffsetY[ i ][ j ] =  dataInput.readByte();
							if ( flags[ 2] == 1)
								partRefs[ i ][ j ] =  dataInput.readShort();
							else
								partRefs[ i ][ j ] = (short)  ( dataInput.readByte()  & 0xff);
						}
					}
				}
			}
			// Read in the number of frames
			count =  dataInput.readShort();
			// Rect section, one row per frame key, with four flag bytes as for parts plus one
			// layer byte per rect, the value getQuads filters on.
			if ( count > 0)
			{
				srcX = new short[ count][];
				srcY = new short[ count][];
				width = new short[ count][];
				height = new short[ count][];
				layers = new byte[ count] [];

				// Load bitflags.
				flags = new byte[ 4 ];
				dataInput.read( flags);

				// For each frame, read in all of the pieces
				for ( int i = 0; i < srcX.length; i++ )
				{
					// Get the number of pieces to this frame
					count =  dataInput.readShort();
					// count is reused for each row's rect count, so the outer loop runs on
					// srcX.length.
					if ( count > 0)
					{
						// Create the arrays
						srcX[ i ] = new short[ count];
						srcY[ i ] = new short[ count];
						width[ i ] = new short[ count];
						height[ i ] = new short[ count];
						layers[ i ] = new byte[ count];

						// Read the pieces
						for ( int j = 0; j < count; j++ )
						{
							if ( flags[ 0] == 1)
								srcX[ i ][ j ] =  dataInput.readShort();
							else
								srcX[ i ][ j ] =  dataInput.readByte();
							if ( flags[ 1] == 1)
								srcY[ i ][ j ] =  dataInput.readShort();
							else
								srcY[ i ][ j ] =  dataInput.readByte();
							if ( flags[ 2] == 1)
								width[ i ][ j ] =  dataInput.readShort();
							else
								width[ i ][ j ] = (short)  ( dataInput.readByte()  & 0xff);
							if ( flags[ 3] == 1)
								height[ i ][ j ] =  dataInput.readShort();
							else
								height[ i ][ j ] = (short)  ( dataInput.readByte()  & 0xff);
							layers[ i ][ j ] =  dataInput.readByte();
						}
					}
				}
			}

			// Animation reference.
			count =  dataInput.readShort();
			// Animation section: a single flag byte covers all entries, and each animation is a
			// list of frame keys into the part-set and rect tables.
			if ( count > 0)
			{
				frameParts = new short[ count ][];

				// Load bitflags.
				byte FrameIsBytes =  dataInput.readByte();

				// Go through, add each one
				for ( int i = 0; i < count; i++ )
				{
					int numParts =  dataInput.readShort();
					if ( numParts > 0)
					{
						frameParts[ i ] = new short[ numParts ];

						// Read the pieces
						for ( int j = 0; j < numParts; j++ )
						{
							if ( FrameIsBytes == 1)
								frameParts[ i ][ j ] =  dataInput.readShort();
							else
								frameParts[ i ][ j ] = (short)  ( dataInput.readByte() & 0xff);
						}
					}
				}
			}
			// Reached only when every section was read; an IOException, such as from a stream that
			// ends early, keeps the tables filled so far and returns false.
			ok = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ok;
	}

	// Sets the basePath variable from the data path or the file name.
	private void resolvePath( String dataPath )
	{
		// Without a dataPath an existing basePath is kept; otherwise it becomes fileName up to and
		// including its last slash, so anim/hero.dat gives anim/. fileName must already be set.
		if ( dataPath == null )
		{
			if ( basePath == null )
			{
				int lastSlash = fileName.lastIndexOf( '/' );
				basePath = fileName.substring( 0, lastSlash + 1 );
			}
		}
		else
		{
			if ( dataPath.startsWith(""))
				basePath = dataPath;
			else
			{
				int lastSlash = fileName.lastIndexOf( '/' );
				basePath = fileName.substring( 0, lastSlash + 1 ) + dataPath;
			}
		}
		if ( !basePath.endsWith(""))
			basePath += "";
	}

	/**
	 * Returns number of frames in specified animation.
	 */
	public int getFrameCount( int animIndex )
	{
		// 0 when there are no animations, the index is past the end, or the animation has no
		// frames; animIndex must not be negative.
		return frameParts == null || animIndex >= frameParts.length || frameParts[ animIndex ] == null ? 0 : frameParts[ animIndex ].length;
	}

	/**
	 * Loads all image parts in the datafile, renaming parts by
	 * fromPart/toPart.
	 */
	public void loadParts( String dataPath, String[] fromPart, String[] toPart, int[] offsetsX, int[] offsetsY, int tint, boolean flipX, boolean flipY, int sceneId )
	{
		// Same as loadImages with ignoreNullParts false.
		loadImages( dataPath, fromPart, toPart, offsetsX, offsetsY, tint, flipX, flipY, false, sceneId );
	}
	
	/**
	 * 获取动画的图像资源。
	 */
	public void loadImages( String dataPath, String[] oldNames, String[] newNames, int[] offsetsX, int[] offsetsY, int tint, boolean flipX, boolean flipY, boolean ignoreNullParts, int animSceneId )
	{
		// Without part names nothing is loaded and images stays as before.
		state = 0;
		if( partNames != null )
		{
			resolvePath( dataPath );
			this.oldNames = oldNames;
			this.newNames = newNames;
			this.flipX = flipX;
			this.flipY = flipY;
			images = new Texture2D[partNames.length];
			this.offsetsX = offsetsX;
			this.offsetsY = offsetsY;
			this.tint = tint;
			this.filter = animSceneId;
			for( int i = 0; i < partNames.length; i++ )
			{
				/* find new name from old and rename */
				String mapName = partNames[ i ];
				// With oldNames, the first entry equal to the part name selects newNames at the
				// same index, so both arrays must line up; without oldNames, a non-null
				// newNames[i] replaces name i by position.
				if( oldNames != null )
				{
					for( int k = 0; oldNames != null && k < oldNames.length; k++ )
					{
						if( oldNames[ k ].equals( partNames[ i ] ) )
						{
							mapName = newNames[ k ];
							break;
						}
					}
				}
				else if( newNames != null && i < newNames.length && newNames[ i ] != null )
				{
					mapName = newNames[ i ];
				}
				Bitmap frame = null;
				
				// Tints 0..254 or ignoreNullParts load the bitmap directly, adjust it and bind a
				// new texture; any other tint, such as the -1 from the shorter overloads, goes
				// through ResourcePool.getTexture for the scene.
				boolean loadCustom = ( tint >= 0 && tint < 0xff  || ignoreNullParts );
				if( loadCustom )
				{	//tint with color
					frame = Tools.loadBitmap( basePath + mapName );
					frame = Tools.adjustBitmap( frame, tint, ignoreNullParts );
					Texture2D image = new Texture2D( frame );
					// Binding uses the GL object held by ResourcePool.
					image.bind( ResourcePool.getGl() );
					images[i] = image;
				}
				else
				{
					images[i] = ResourcePool.getTexture( basePath + mapName, animSceneId, false );
				}
				
				// A missing texture only prints its path; drawing then skips parts whose image is
				// null.
				if( images[i] == null )
					System.out.println( basePath + mapName );
			}
		}
	}
	
	public void loadImages( String dataPath, String[] oldNames, String[] newNames, int[] offsetsX, int[] offsetsY, boolean flipX, boolean ignoreNullParts, int animSceneId )
	{
		// Untinted and not flipped vertically.
		loadImages( dataPath, oldNames, newNames, offsetsX, offsetsY, -1, flipX, false, ignoreNullParts, animSceneId );
	}

	public void drawFrame( GL10 gl, int animationIndex, int frameIndex, int topLeftX, int topLeftY, boolean flipX )
	{
		// Fully opaque, unscaled, not flipped vertically.
		drawFrameParts( gl, animationIndex, frameIndex, topLeftX, topLeftY, flipX, false, 255, 1.f, 1.f );
	}
	
	public void drawFrameParts( GL10 gl, int animationIndex, int frameIndex, int x, int y, boolean flipx, boolean flipy, int alpha, double scaleX, double scaleY )
	{
		// Needs both the animation table and the part sets, or nothing is drawn.
		if( frameParts == null || partOffsetX == null )
			return;
		
		if( ( animationIndex < frameParts.length && frameParts[ animationIndex ] != null )
				 && frameIndex < frameParts[ animationIndex ].length )
		{
			// The indices must be non-negative; the check above bounds only the upper end.
			short index = frameParts[ animationIndex ][ frameIndex ];
			short part = 0;
			short i = 0;
			
			try
			{
				for( i = 0; partOffsetX[ index ] != null && i < partOffsetX[ index ].length; i++ )
				{
					short tempX, tempY;
					// Offsets are scaled and mirrored around the draw point: offset 10, scale 2
					// and x 100 give 120, or 80 with flipx; the result is cut to short.
					tempX = flipx ? (short) ( -partOffsetX[ index ][ i ] * scaleX + x ) : (short) ( partOffsetX[ index ][ i ] * scaleX + x );
					tempY = flipy ? (short) ( -partOffsetY[ index ][ i ] * scaleY + y ) : (short) ( partOffsetY[ index ][ i ] * scaleY + y );
					part = partRefs[ index ][ i ];
					// mirrorMask adds 2 for x and 1 for y and is XORed into the part's own flags;
					// m holds one choice per axis, 4 or 8 for x ORed with 16 or 32 for y, so x
					// flipped alone gives 24.
					int mirrorMask = 0, m;
					if( flipx )
					{
						mirrorMask = 2;
						m = 8;
					}
					else
					{
						m = 4;
					}
					
					if( flipy )
					{
						mirrorMask++;
						m |= 32;
					}
					else
					{
						m |= 16;
					}
			
					// Kept for the error output below; a part draws only when
					// AppConfig.smoothLevel is 0 and its texture exists.
					lastPartName = partNames[ imageIndices[ part ] ];
					if( AppConfig.smoothLevel == 0 && images != null && images[ imageIndices[ part ] ] != null )
						images[ imageIndices[ part ] ].drawPart( gl, xs[ part ], ys[ part ], widths[ part ], heights[ part ], partFlags[ part ]
								 ^ mirrorMask, tempX, tempY, m, alpha,  scaleX,  scaleY);
				}
			}
			catch( Exception ex )
			{
				// An exception prints diagnostics and ends drawing of this frame; the caller gets
				// no signal.
				ex.printStackTrace();
				ex.printStackTrace();
				System.out.println( "" + fileName + "" + frameIndex + "" );
				System.out.println( "" + fileName + "" + frameIndex + "" + lastPartName );
				System.out.println( "" + fileName + "" + frameIndex + "" + xs[part] + "" + ys[part] + ""
				+ widths[part] + "" + heights[part] );
			}
		}
		else if( frameParts != null )
		{
			// Out-of-range requests print diagnostics and draw nothing.
			if( animationIndex >= frameParts.length )
			{
				System.out.println( "" + animationIndex + "" + ( frameParts.length - 1 ) );
			}
			else if( frameParts[ animationIndex ] != null )
			{
				if( frameIndex >= frameParts[ animationIndex ].length )
				{
					System.out.println( "" + frameIndex + "" + ( frameParts[ animationIndex ].length - 1 ) );
				}
			}
			else
			{
				System.out.println( "" + animationIndex + "" );
			}
		}
		else
		{
			System.out.println( "" );
		}
	}
	
	public boolean allImagesLoaded()
	{
		boolean ready = false;
		// Returns false at the first null or released texture; with images null the loop does not
		// run and the result is true.
		for( int i = 0; images != null && i < images.length; i++ )
		{
			if( images == null || images[ i ] == null )
			{
				return ready;
			}
			else if( images[ i ].isReleased() )
			{
				return ready;
			}
		}
		ready = true;
		return ready;
	}
	
	/// 返回该动画数据是否有效
	public boolean loadFile( String fileName )
	{
		return loadFile( fileName, null );
	}
	
	/// <summary>
	/// 加载动画描述文件
	/// </summary>
	/// <param name="fileData">The file to load.</param>
	public boolean loadFile( String fileData, String dataPath )
	{
		boolean loaded = false;
		
		// Open the resource
		this.fileName = fileData;
		byte[] data;
		// With AppConfig.usePack the bytes come from ResourcePool, given AppConfig.retryCount;
		// otherwise from Tools.loadBytes.
		if( AppConfig.usePack )
		{
			data = ResourcePool.loadBytes( fileData, AppConfig.retryCount );
		}
		else
		{
			data = Tools.loadBytes( fileData );
		}
		// basePath is resolved even when no bytes were loaded.
		resolvePath( dataPath );
		if( data != null )
		{
			loaded = parse( data );                //动画描述文件解析
		}
		else
		{
			System.out.println( fileData + "" );
		}
		
		return loaded;
	}
	
	/**
	 * Determines whether this SpriteData contains matching
	 * filename and stuff.
	 */
	public boolean matches( String fileData, String[] oldNames, String[] newNames )
	{
		boolean match = false;
		boolean oldNamesEqual = false;
		boolean newNamesEqual = false;
		// Compares Tools.getFileName of both paths, then the old and new rename lists.
		if( Tools.getFileName( fileData ).equals( Tools.getFileName( this.fileName ) ) )
		{
			// Both null match; caller null against stored names does not; caller names against
			// stored null leave oldNamesEqual false, since the branch below needs stored names.
			if( ( oldNames == null && this.oldNames == null ) )
			{
				oldNamesEqual = true;
			}
			else if( oldNames == null && this.oldNames != null )
			{
				oldNamesEqual = false;
			}
			else
			{
				if( oldNames == null || this.oldNames != null )
				{
					final int length = oldNames == null ? 0 : oldNames.length;
					// Only the first oldNames.length entries are compared: caller {a} against
					// stored {a, b} matches, while a shorter stored array or a null entry in the
					// caller's array throws and the catch ends the loop with false.
					for( int i = 0;; i++ )
					{
						try
						{
							if( i >= length )
							{
								oldNamesEqual = true;
								break;
							}
							if( !oldNames[ i ].equals( this.oldNames[ i ] ) )
							{
								oldNamesEqual = false;
								break;
							}
						}
						catch( Exception ex )
						{
							break;
						}
					}
				}
			}
	
			if( oldNamesEqual )
			{
				// New names follow the same rules as old names.
				if( ( newNames == null && this.newNames == null ) )
				{
					newNamesEqual = true;
				}
				else
				{
					if( newNames == null && this.newNames != null )
					{
						newNamesEqual = false;
					}
					else if( newNames == null || this.newNames != null )
					{
						final int length = newNames == null ? 0 : newNames.length;
						for( int i = 0;; i++ )
						{
							try
							{
								if( i >= length )
								{
									newNamesEqual = true;
									break;
								}
								if( !newNames[ i ].equals( this.newNames[ i ] ) )
								{
									newNamesEqual = false;
									break;
								}
							}
							catch( Exception ex )
							{
								break;
							}
						}
					}
				}
			}
	
			if( oldNamesEqual && newNamesEqual )
				match = true;
		}
	
		return match;
	} 

	public short[] computeBounds( int animationIndex, int frameIndex )
	{
		short[] quads = null;
		
		// Returns null for out-of-range indices. x0 and x1 start at 0, so the box always holds the
		// origin: parts at offset 5 width 10 and offset -3 width 4 give x0 -3, x1 15, width 18.
		if( frameParts != null && animationIndex < frameParts.length && animationIndex >= 0
				 && frameParts[ animationIndex ] != null && frameIndex < frameParts[ animationIndex ].length
				 && frameIndex >= 0 )
		{
			short frameKey = frameParts[ animationIndex ][ frameIndex ];
			
			short x0 = 0;
			short x1 = 0;
			for( int i = 0; partOffsetX[ frameKey ] != null && i < partOffsetX[ frameKey ].length; i++ )
			{
				if( x0 > partOffsetX[ frameKey ][ i ] )
				{
					x0 = partOffsetX[ frameKey ][ i ];
				}
				
				if( x1 < partOffsetX[ frameKey ][ i ] + ( widths[partRefs[frameKey][i]] ) )
				{
					x1 = (short) ( partOffsetX[ frameKey ][ i ] + ( widths[partRefs[frameKey][i]] ) );
				}
			}
			// Same scan for y, using heights.
			short y0 = 0;
			short y1 = 0;
			for( int i = 0; partOffsetY[ frameKey ] != null && i < partOffsetY[ frameKey ].length; i++ )
			{
				if( y0 > partOffsetY[ frameKey ][ i ] )
				{
					y0 = partOffsetY[ frameKey ][ i ];
				}
				
				if( y1 < partOffsetY[ frameKey ][ i ] + heights[ partRefs[ frameKey ][ i ] ] )
				{
					y1 = (short) ( partOffsetY[ frameKey ][ i ] + heights[ partRefs[ frameKey ][i ]] );
				}
			}
			quads = new short[] { x0, y0, (short) ( x1 - x0 ), (short) ( y1 - y0 ) };
		}
		
		return quads;
	}

	/**
	 * Retrieves quads array and can filter by a given key.
	 */
	public short[] getQuads( int animIndex, int frameIndex, int x, int y, int filter, boolean flipX )
	{
		// Builds a flat x, y, width, height array that grows by four per matching rect; filter 0
		// takes every rect, any other value only rects of that layer. Returns null when the
		// indices are out of range or nothing matches.
		short[] quads = null;
		if( frameParts != null && animIndex < frameParts.length && animIndex >= 0 && frameParts[ animIndex ] != null
				 && frameIndex < frameParts[ animIndex ].length && frameIndex >= 0 )
		{
			short index1 = frameParts[ animIndex ][ frameIndex ];

			// The frame key from frameParts selects the rect row.
			if( srcX != null && index1 < srcX.length && srcX[ index1 ] != null )
			{
				for( int i = 0; i < srcX[ index1 ].length; i++ )
				{
					boolean addRect = ( filter == 0 ) ? true : filter == layers[ index1 ][ i ] ? true : false;
					if( addRect )
					{
						if( quads == null )
						{
							quads = new short[ 4 ];
						}
						else
						{
							short[] quadsDup = new short[ quads.length + 4 ];
							System.arraycopy( quads, 0, quadsDup, 0, quads.length );
							quads = quadsDup;
						}
						// Mirrored rects start at x - (srcX + width): x 100, srcX 10, width 20
						// give 70 instead of 110; y is never mirrored.
						if( flipX )
						{
							quads[ quads.length - 4 ] = (short) ( x + ( -( srcX[ index1 ][ i ] + ( width[ index1 ][ i ] ) ) ) );
						}
						else
						{
							quads[ quads.length - 4 ] = (short) ( x + ( srcX[ index1 ][ i ] ) );
						}
						quads[ quads.length - 3 ] = (short) ( y + ( srcY[ index1 ][ i ] ) );
						quads[ quads.length - 2 ] = ( width[ index1 ][ i ] );
						quads[ quads.length - 1 ] = ( height[ index1 ][ i ] );
					}
				}
			}
		}
		else
		{
			return quads;
		}
		return quads;
	}
	
	/**
	* Retrieves quads array and can filter by a given key.
	* 获取动画帧的矩形边界
	*/
	public short[] getQuads( int animIndex, int x, int y, int filter, boolean flipX )
	{
		short[] quads = null;

		// The first argument is used directly as a rect row (a frame key), without going through
		// frameParts; otherwise this works like the six-argument version.
		if( srcX != null && animIndex < srcX.length && srcX[ animIndex ] != null )
		{
			for( int i = 0; i < srcX[ animIndex ].length; i++ )
			{
				boolean addRect = ( filter == 0 ) ? true : filter == layers[ animIndex ][ i ] ? true : false;
				if( addRect )
				{
					if( quads == null )
					{
						quads = new short[ 4 ];
					}
					else
					{
						short[] quadsDup = new short[ quads.length + 4 ];
						System.arraycopy( quads, 0, quadsDup, 0, quads.length );
						quads = quadsDup;
					}
					if( flipX )
					{
						quads[ quads.length - 4 ] = (short) ( x + ( -( srcX[ animIndex ][ i ] + ( width[ animIndex ][ i ] ) ) ) );
					}
					else
					{
						quads[ quads.length - 4 ] = (short) ( x + ( srcX[ animIndex ][ i ] ) );
					}
					quads[ quads.length - 3 ] = (short) ( y + ( srcY[ animIndex ][ i ] ) );
					quads[ quads.length - 2 ] = ( width[ animIndex ][ i ] );
					quads[ quads.length - 1 ] = ( height[ animIndex ][ i ] );
				}
			}
		}
		else
		{
			return quads;
		}
		return quads;
	}

	public void reset( int animSceneId )
	{
		// Reloads all images unrenamed, untinted and unflipped for another scene; the null
		// dataPath keeps the current basePath.
		loadImages( null, null, null, null, null, -1, false, false, false, animSceneId );
	}
	
	public Texture2D[] getImages()
	{
		return this.images;
	}

	/**
	 * Returns number of frame definitions.
	 */
	public int getFrameCount()
	{
		// Counts animations, the rows of frameParts, not frames.
		return frameParts != null ? frameParts.length : 0;
	}

	public short[] getBounds()
	{
		// Computed once over every part set and cached; the local array shadows the field until
		// the assignment below. As in computeBounds, the box always holds the origin.
		if( bounds == null )
		{
			short[] bounds = new short[ 4 ];
			short minX = 0;
			short minY = 0;
			short maxX = 0;
			short maxY = 0;
			for( int i = 0; partOffsetX != null && i < partOffsetX.length; i++ )
			{
				for( int j = 0; partOffsetX[ i ] != null && j < partOffsetX[ i ].length; j++ )
				{
					minX = minX > partOffsetX[ i ][ j ] ? partOffsetX[ i ][ j ] : minX;
					maxX = maxX < partOffsetX[ i ][ j ] + ( widths[ partRefs[i ][j ] ] ) ? (short) ( partOffsetX[ i ][ j ] + ( widths[ partRefs[ i ][ j ] ] ) )
							: maxX;
				}
				
				for( int j = 0; partOffsetY[ i ] != null && j < partOffsetY[ i ].length; j++ )
				{
					minY = minY > partOffsetY[ i ][ j ] ? partOffsetY[ i ][ j ] : minY;
					maxY = maxY < partOffsetY[ i ][ j ] + ( heights[ partRefs[ i ][ j ] ] ) ? (short) ( partOffsetY[ i ][ j ] + ( heights[ partRefs[ i ][ j ] ] ) )
							: maxY;
				}
			}
			
			bounds[ 0 ] = minX;
			bounds[ 1 ] = minY;
			bounds[ 2 ] = (short) ( maxX - minX );
			bounds[ 3 ] = (short) ( maxY - minY );
			this.bounds = bounds;
		}
		
		return bounds;
	}

	/**
	 * Returns the names of all the image files.
	 */
	public String[] getPartNames()
	{
		return partNames;
	}
	
   /**
    * Per-part index into partNames and images.
    */
   private short[] imageIndices;

   /**
    * Indexed by animation, then frame; each value is a frame key into partOffsetX, partOffsetY,
    * partRefs and the rect tables.
    */
   private short[][] frameParts;  // 每个动画的帧列表
   // rects of each frame: x/y/width/height and rect type
   short[][] srcX;
   short[][] srcY;
   short[][] width;
   short[][] height;
   byte[][] layers;
   /**
    * getBounds cache, null until first computed.
    */
   private short[]  bounds;
}
