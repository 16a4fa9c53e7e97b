/*
 * Loads a binary tile map, either from a packed archive or as a plain file, and parses it into a
 * tile table, per-layer cell lists and object rectangles. After parsing, layers whose tiles all
 * match the map tile size are turned into dense matrices, and their cell lists are dropped. A
 * second step, loadTiles, fetches the textures, resolving image names against a base path that is
 * derived from the map path. Drawing works in two passes. drawBack draws the layers below
 * frontLayerIndex and drawFront draws the rest, each using the matrix form when it exists and the
 * cell lists otherwise. Only cells inside the viewport set by setViewport are drawn.
 */
package com.eldato.graphics;

import com.eldato.util.AppConfig;
import com.eldato.util.PackedAssets;
import com.eldato.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public final class TileMap{
	//参数
	private short viewX,viewY,viewWidth,viewHeight;//地图窗口
	private short pixelWidth,pixelHeight;//地图宽高，以像素为单位
	private byte tileWidth,tileHeight;//图块宽高
	private String[] imageNames;//图块图片文件列表
	private Texture2D[] tileImages;//地图图片
	private byte[] tileImageIndex;//图块所属图片，针对tileImages列表
	private short[] tileSrcX,tileSrcY,tileWidths,tileHeights;//图块的偏移、宽高，以像素为单位
	private byte[] tileFlags;//图块变换
	private byte[][] cellX,cellY;//每层图块的位置，取值为0~255，乘以tileWidth或tileHeight即为绘图坐标
	private short[][] cellTileRef;//每层图块的编号，针对图块列表
	private short[] spriteX,spriteY,spriteWidths,spriteHeights;//物体区域，以像素为单位
	private String basePath;//文件基路径，由地图文件路径确定
	private byte[] objectTypes;
	/**
	 * Layers 0 to frontLayerIndex-1 are back layers and the remaining ones are front layers. A
	 * negative value makes every layer a back layer.
	 */
	private byte frontLayerIndex;
	/**
	 * Each matrix is indexed [layer][row][column] and holds the tile index plus one, so 0 marks an
	 * empty cell.
	 */
	private short[][][] backLayers,frontLayers;
	public  String path;
	private boolean visible = true;
	private boolean debugLog = true;//为真时把图层转换为矩阵以加速绘制
	private int flagBits;//地图标志位
	byte[] layerKinds;//每层数据格式，0：单元列表，1：逐格矩阵，2：单一图块平铺
	private byte formatVersion;

	/**
	 * Draws the back layers inside the given x, y, width and height window. It uses the matrices
	 * when they were built, and otherwise draws the matching cell lists through drawCells.
	 */
	private void drawBackLayers(GL10 g,int offX,int offY,short[] bounds){
		if(!visible) return;
		if(backLayers!=null){
			short vpLeft=bounds[0],vpRight=(short)(vpLeft+bounds[2]);
			short vpTop=bounds[1],vpBottom=(short)(vpTop+bounds[3]);
			short beginX=(short)(vpLeft/tileWidth);
			// Rounds up to cover a partly visible column: with vpRight 100 and tileWidth 16,
			// 100/16 is 6 and the remainder is 4, so stopX is 7.
			short stopX=(short)(vpRight/tileWidth+(vpRight%tileWidth!=0?1:0));
			short beginY=(short)(vpTop/tileHeight);
			short stopY=(short)(vpBottom/tileHeight+(vpBottom%tileHeight!=0?1:0));
			if(beginX<0){beginX=0;}if(beginY<0){beginY=0;}
			// Shifts GL so that map pixel (vpLeft, vpTop) lands at screen (offX, offY). The
			// matching translate at the end restores the shared matrix.
			g.glTranslatef(offX-vpLeft,offY-vpTop,0);
			short mapX=(short)(tileWidth*beginX);
			short mapY=(short)(tileHeight*beginY);
			short dx,dy;int n=0;
			for(int k=0;k<backLayers.length;k++){
				dy=mapY;
				for (int i=beginY;i<stopY&&i<backLayers[k].length;dy+=tileHeight,i++){
					dx=mapX;
					for (int j=beginX;j<stopX&&j<backLayers[k][i].length;dx+=tileWidth,j++){
						short index=(short)(backLayers[k][i][j]-1);//不能乱用编号，它已经加1
						// Empty matrix cells hold 0, which becomes -1 here and is skipped.
						if(index<0) continue;
						if(tileImages!=null&&tileImages[tileImageIndex[index]]!=null){
							tileImages[tileImageIndex[index]].drawPart(g,tileSrcX[index],tileSrcY[index],tileWidths[index],tileHeights[index],
									tileFlags[index],dx,dy,20,255,1,1);
						}
						n++;//本层绘图计数
					}
				}
			}
			g.glTranslatef(-offX+vpLeft,-offY+vpTop,0);
		}else if(frontLayerIndex>0){
			// With no back matrices, the cell lists 0 to frontLayerIndex-1 are drawn. When
			// frontLayerIndex is zero, neither branch runs, because every layer is then a front
			// layer.
			short[] layers=new short[frontLayerIndex];
			for(int i=0;i<frontLayerIndex;i++) layers[i]=(short)i;
			drawCells(g,layers,offX,offY,bounds);
		}else if(frontLayerIndex<0){//负值表示全部层
			short[] layers=new short[cellX.length];
			for(int i=0;i<cellX.length;i++) layers[i]=(short)i;
			drawCells(g,layers,offX,offY,bounds);
		}
	}
	
	/**
	 * Reads the whole map from memory in a fixed order: header, image names, tile table, layers
	 * (by format version), front index and objects. It then optionally builds the matrices.
	 * Returns false for null input or a read error.
	 */
	private boolean parseMap(byte[] array){//解析地图
		if(array==null) return false;
		ByteArrayInputStream bs=new ByteArrayInputStream(array);
		DataInputStream ds=new DataInputStream(bs);
		try{
			// Skips the 3-byte header, which is not checked.
			ds.read(new byte[3]);
			formatVersion=ds.readByte();
			pixelWidth=ds.readShort();
			pixelHeight=ds.readShort();
			this.tileWidth=ds.readByte();
			this.tileHeight=ds.readByte();
			// Masked to 0 to 255, so at most 255 image names can be stored.
			short size=(short)(ds.readByte()&0xff);
			if(size>0){
				imageNames=new String[size];
				for(int i=0;i<size;i++) imageNames[i]=ds.readUTF();
			}
			size=ds.readShort();
			if(size>0){
				tileImageIndex=new byte[size];
				tileSrcX=new short[size];
				tileSrcY=new short[size];
				tileWidths=new short[size];
				tileHeights=new short[size];
				tileFlags=new byte[size];
				// For each of srcX, srcY, width and height, a flag of 1 means the field is a
				// short, and anything else means an unsigned byte.
				byte[] infoLen=new byte[4];
				ds.read(infoLen);
				for(int i=0;i<size;i++){
					tileImageIndex[i]=ds.readByte();
					if(infoLen[0]==1)tileSrcX[i]=ds.readShort();
					else tileSrcX[i]=(short)(ds.readByte()&0xff);
					if(infoLen[1]==1)tileSrcY[i]=ds.readShort();
					else tileSrcY[i]=(short)(ds.readByte()&0xff);
					if(infoLen[2]==1)tileWidths[i]=ds.readShort();
					else tileWidths[i]=(short)(ds.readByte()&0xff);
					if(infoLen[3]==1)tileHeights[i]=ds.readShort();
					else tileHeights[i]=(short)(ds.readByte()&0xff);
					tileFlags[i]=ds.readByte();
				}
				// Layers are read only for versions 1 and 2. For any other version the stream goes
				// straight on to the front index.
				if(formatVersion==1){
					byte layers=ds.readByte();//层次
					if(layers>0){
						cellX=new byte[layers][];
						cellY=new byte[layers][];
						cellTileRef=new short[layers][];
						for (int k=0;k<layers;k++){
							short count=ds.readShort();
							if(count>0){
								cellX[k]=new byte[count];
								cellY[k]=new byte[count];
								cellTileRef[k]=new short[count];
								for (int n=0;n<count;n++){
									cellX[k][n]=ds.readByte();
									cellY[k][n]=ds.readByte();
									// Tile references are shorts when there are more than 255
									// tiles, and unsigned bytes otherwise.
									if(size>255) cellTileRef[k][n]=ds.readShort();
									else cellTileRef[k][n]=(short)(ds.readByte()&0xff);
								}
							}
						}
					}
				}else if(formatVersion==2){
					byte layers=ds.readByte();//层次
					if(layers>0){
						cellX=new byte[layers][];
						cellY=new byte[layers][];
						cellTileRef=new short[layers][];
						layerKinds=new byte[layers];
						for (int k=0;k<layers;k++){
							byte kind=ds.readByte();
							layerKinds[k]=kind;
							if(kind==0){//不规则地图
								short count=ds.readShort();
								if(count>0){
									cellX[k]=new byte[count];
									cellY[k]=new byte[count];
									cellTileRef[k]=new short[count];
									for (int n=0;n<count;n++){
										cellX[k][n]=ds.readByte();
										cellY[k][n]=ds.readByte();
										if(size>255) cellTileRef[k][n]=ds.readShort();
										else cellTileRef[k][n]=(short)(ds.readByte()&0xff);
									}
								}
							}else if(kind==1){//常规一格地图
								// The grid size is rounded up. For example, a map 170 pixels wide
								// with 16-pixel tiles gives 10 and remainder 10, so 11 columns.
								int mapWidth=pixelWidth/tileWidth+(pixelWidth%tileWidth!=0?1:0);
								int mapHeight=pixelHeight/tileHeight+(pixelHeight%tileHeight!=0?1:0);
								int map=0;
								if(tileImageIndex.length>255)
									for (int y=0;y<mapHeight;y++)
										for (int x=0;x<mapWidth;x++){
											map=ds.readShort();
											if(map>0){
												cellX[k]=Tools.appendByte(cellX[k],x);
												cellY[k]=Tools.appendByte(cellY[k],y);
												// The stored value is reduced by one because 0 marks
												// an empty cell in this format.
												cellTileRef[k]=Tools.appendShort(cellTileRef[k],map-1);
											}
										}
								else
									for (int y=0;y<mapHeight;y++)
										for (int x=0;x<mapWidth;x++){
											map=ds.readByte()&0xff;
											if(map>0){
												cellX[k]=Tools.appendByte(cellX[k],x);
												cellY[k]=Tools.appendByte(cellY[k],y);
												cellTileRef[k]=Tools.appendShort(cellTileRef[k],map-1);
											}
										}
							}else if(kind==2){//常规多格地图
								int mapWidth=pixelWidth/tileWidth+(pixelWidth%tileWidth!=0?1:0);
								int mapHeight=pixelHeight/tileHeight+(pixelHeight%tileHeight!=0?1:0);
								short map=(tileImageIndex.length>255?ds.readShort():(short)(ds.readByte()&0xff));
								// The single tile is repeated in steps of its own size in cells. A
								// 32x32 tile on a 16x16 grid steps two cells in each direction.
								// The index read is stored as is.
								int w=tileWidths[map]/tileWidth;
								int h=tileHeights[map]/tileHeight;
								for(int y=0;y<mapHeight;y+=h){
									for(int x=0;x<mapWidth;x+=w){
										cellX[k]=Tools.appendByte(cellX[k],x);
										cellY[k]=Tools.appendByte(cellY[k],y);
										cellTileRef[k]=Tools.appendShort(cellTileRef[k],map);
									}
								}
							}
						}
					}
					// The flag word is present only in version 2 data.
					flagBits=ds.readInt();
				}
				// The front index and the objects are read whatever the version, but only when the
				// tile table is not empty.
				frontLayerIndex=ds.readByte();
				short count=ds.readShort();
				if(count>0){
					byte[] objectLen=new byte[4];//0：x,1:y,2,width,3:height
					ds.read(objectLen);
					spriteX=new short[count];
					spriteY=new short[count];
					spriteWidths=new short[count];
					spriteHeights=new short[count];
					objectTypes=new byte[count];
					for (int i=0;i<count;i++){
						// In byte mode, x and y are read as signed bytes while width and height
						// are read as unsigned.
						if(objectLen[0]==1) spriteX[i]=ds.readShort();
						else spriteX[i]=ds.readByte();
						if(objectLen[1]==1) spriteY[i]=ds.readShort();
						else spriteY[i]=ds.readByte();
						if(objectLen[2]==1) spriteWidths[i]=ds.readShort();
						else spriteWidths[i]=(short)(ds.readByte()&0xff);
						if(objectLen[3]==1) spriteHeights[i]=ds.readShort();
						else spriteHeights[i]=(short)(ds.readByte()&0xff);
						objectTypes[i]=ds.readByte();
					}
				}
				// A layer qualifies for a matrix only if it has a non-null cell list and every
				// tile in it has exactly the map tile size. A single failing back layer disables
				// the back matrices, and likewise for the front.
				if(debugLog){
					if(cellX!=null){
						boolean legal=true,frontLegal;
						System.out.println("frontLayerIndex="+frontLayerIndex);
						if(frontLayerIndex>0){
							for(int k=0;k<frontLayerIndex;k++){
								if(!layerMatchesTileSize(k)){
									legal=false;
									System.out.println("地图"+k+"层图块不合标准，背景不能使用矩阵加速");
									break;
								}
							}
							frontLegal=true;
							for(int k=frontLayerIndex;k<cellX.length;k++){
								if(!layerMatchesTileSize(k)){
									frontLegal=false;
									break;
								}
							}
						}else if(frontLayerIndex<0){
							for(int k=0;k<cellX.length;k++)
								if(!layerMatchesTileSize(k)){
									legal=false;
									break;
								}
							frontLegal=false;
						}else{
							frontLegal=true;
							for(int k=0;k<cellX.length;k++)
								if(!layerMatchesTileSize(k)){
									frontLegal=false;
									break;
								}
						}
						// When frontLayerIndex is zero, all layers go to frontLayers. When it is
						// negative, all layers go to backLayers, and frontLegal stays false.
						if(frontLayerIndex>0){
							if(legal) backLayers=new short[frontLayerIndex][][];
							if(frontLegal) frontLayers=new short[cellX.length-frontLayerIndex][][];
						}else if(frontLayerIndex==0){
							if(frontLegal) frontLayers=new short[cellX.length-frontLayerIndex][][];
						}else{
							if(legal) backLayers=new short[cellX.length][][];
						}
						for(int k=0;backLayers!=null&&k<backLayers.length;k++){
							backLayers[k]=new short[pixelHeight/tileHeight+(pixelHeight%tileHeight!=0?1:0)][pixelWidth/tileWidth+(pixelWidth%tileWidth!=0?1:0)];
							for(int i=0;cellX[k]!=null&&i<cellX[k].length;i++){
								int x=cellX[k][i],y=cellY[k][i];
								// Cell coordinates are stored as signed bytes. Adding 256 recovers
								// the range 0 to 255, so byte -3 becomes column 253.
								if(x<0) x+=256;if(y<0) y+=256;
								backLayers[k][y][x]=(short)(cellTileRef[k][i]+1);
							}
							// The cell lists are released once copied, and drawCells skips null
							// lists.
							cellX[k]=null;cellY[k]=null;cellTileRef[k]=null;
						}
						for(int k=0;frontLayers!=null&&k<frontLayers.length;k++){
							frontLayers[k]=new short[pixelHeight/tileHeight+(pixelHeight%tileHeight!=0?1:0)][pixelWidth/tileWidth+(pixelWidth%tileWidth!=0?1:0)];
							// Front matrix k comes from map layer frontLayerIndex+k.
							for(int i=0;cellX[frontLayerIndex+k]!=null&&i<cellX[frontLayerIndex+k].length;i++){
								int x=cellX[frontLayerIndex+k][i],y=cellY[frontLayerIndex+k][i];
								if(x<0) x+=256;if(y<0) y+=256;
								frontLayers[k][y][x]=(short)(cellTileRef[frontLayerIndex+k][i]+1);
							}
							cellX[frontLayerIndex+k]=null;cellY[frontLayerIndex+k]=null;cellTileRef[frontLayerIndex+k]=null;
						}
					}
				}
			}
			// Returns true even when the tile table was empty and nothing after it was read.
			return true;
		}catch (IOException e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A null argument derives the base directory from path, but only the first time. An argument
	 * starting with "/" replaces it, and any other argument is appended to the map's directory.
	 * For example, path "maps/a.map" with "img" gives "maps/img/". The result always ends in "/".
	 */
	private void resolveBasePath(String newBasePath){
		if(newBasePath==null){
			if(basePath==null){//仅当第一次设置时计算
				int pos=path.lastIndexOf('/');
				basePath=path.substring(0,pos+1);
			}
		}else if (newBasePath.startsWith("/")){
			basePath=newBasePath;
		}else{
			int pos=path.lastIndexOf('/');
			basePath=path.substring(0,pos+1)+newBasePath;
		}
		if(!basePath.endsWith("/")) basePath+="/";
	}
	
	/**
	 * Returns false for a layer whose cell list is null, including a layer that had zero cells, so
	 * such a layer blocks matrix conversion.
	 */
	private boolean layerMatchesTileSize(int layer){//检测图层编号所对应的全部图块是否与地图图块大小相同
		boolean legal=false;
		if(cellTileRef!=null&&cellTileRef[layer]!=null){
			legal=true;
			for(int i=0;cellTileRef!=null&&cellTileRef[layer]!=null&&i<cellTileRef[layer].length;i++){
				if(tileWidths[cellTileRef[layer][i]]!=tileWidth||tileHeights[cellTileRef[layer][i]]!=tileHeight){
					legal=false;
					break;
				}
			}
		}
		return legal;
	}
	
	public short getHeight(){
		return pixelHeight;
	}
	
	/**
	 * Clamps so the window stays inside the map. With pixelWidth 300, width 240 and x 100, x
	 * becomes 60. If the map is narrower than the window, x ends at 0.
	 */
	public void setViewport(int x,int y,int width,int height){//设置地图窗口，并限制在地图范围内
		viewX=(short)x;
		viewY=(short)y;
		viewWidth=(short)width;
		viewHeight=(short)height;
		if(viewX>pixelWidth-width) viewX=(short)(pixelWidth-width);
		if(viewX<0) viewX=0;
		if(viewY>pixelHeight-height) viewY=(short)(pixelHeight-height);
		if(viewY<0) viewY=0;
	}
	
	public void loadTiles(String newBasePath,int textureFlags){
		loadTiles(newBasePath,null,null,null,null,-1,textureFlags);
	}
	
	/**
	 * Must run after load, because it needs imageNames and path. When both oldNames and newNames
	 * are given, images are swapped by matching name. When only newNames is given, they are
	 * swapped by position, with a null entry keeping the original name.
	 */
	public void loadTiles(String newBasePath,String[] oldNames,String[] newNames,int[] imageParams,int[] imageFlags,int imageMode,int textureFlags){
		if(imageNames!=null){
			tileImages=new Texture2D[imageNames.length];
			resolveBasePath(newBasePath);
			for(int i=0;i<imageNames.length;i++){
				String name=imageNames[i];
				if(oldNames!=null&&newNames!=null){//按名称替换图片
					for(int j=0;oldNames!=null&&j<oldNames.length;j++){
						if(oldNames[j].equals(imageNames[i])){
							name=newNames[j];
							break;
						}
					}
				}else if(newNames!=null&&i<newNames.length&&newNames[i]!=null){//按序号替换图片
					name=newNames[i];
				}
				// Textures come from ResourcePool; a null result is tolerated by the drawing code,
				// which skips such tiles.
				tileImages[i]=ResourcePool.getTexture(basePath+name,textureFlags);
			}
		}
	}
	
	/**
	 * Object type 1 is drawn in red, type 2 in blue, and any other type in magenta, all offset by
	 * the viewport and then translated back.
	 */
	public void drawObjects(GL10 g){//按物体类型以不同颜色绘制物体区域
		g.glTranslatef(-viewX,-viewY,0);
		for(int i=0;spriteX!=null&&i<spriteX.length;i++){
			if(objectTypes[i]==1){
				GlDrawer.getInstance(g).drawRect(g,spriteX[i],spriteY[i],spriteWidths[i],spriteHeights[i],0xffff0000,false);
			}else if(objectTypes[i]==2){
				GlDrawer.getInstance(g).drawRect(g,spriteX[i],spriteY[i],spriteWidths[i],spriteHeights[i],0xff0000ff,false);
			}else{
				GlDrawer.getInstance(g).drawRect(g,spriteX[i],spriteY[i],spriteWidths[i],spriteHeights[i],0xffff00ff,false);
			}
		}
		g.glTranslatef(viewX,viewY,0);
	}
	
	public void draw(GL10 g,int offX,int offY){
		if(visible){
			drawBack(g,offX,offY);
			drawFront(g,offX,offY);
		}
	}
	
	/**
	 * Draws each cell of the listed layers. Tiles no larger than the grid are culled by cell
	 * range, and larger tiles are culled by pixel rectangle intersection with the window.
	 */
	public void drawCells(GL10 g,short[] layers,int offX,int offY,short[] bounds){//逐个单元绘制指定图层
		if(!visible||layers==null) return;
		short vpLeft=bounds[0];int vpRight=vpLeft+bounds[2];
		short vpTop=bounds[1];int vpBottom=vpTop+bounds[3];
		g.glTranslatef(offX-bounds[0],offY-bounds[1],0);
		short beginX=(short)(vpLeft/tileWidth);
		short beginY=(short)(vpTop/tileHeight);
		short stopX=(short)(vpRight/tileWidth+(vpRight%tileWidth!=0?1:0));
		short stopY=(short)(vpBottom/tileHeight+(vpBottom%tileHeight!=0?1:0));
		if(beginX<0) beginX=0;
		if(beginY<0) beginY=0;
		int n=0;
		for(int k=0;k<layers.length;k++){
			short layer=layers[k];
			for(int i=0;cellX[layer]!=null&&i<cellX[layer].length;i++){
				int x=cellX[layer][i],y=cellY[layer][i];
				if(x<0) x+=256;
				if(y<0) y+=256;
				int px=x*tileWidth,py=y*tileHeight;
				short index=cellTileRef[layer][i];
				// Oversized tiles may extend into view from cells outside the range, so they are
				// tested by their actual pixel size.
				if(tileWidths[index]<=tileWidth&&tileHeights[index]<=tileHeight){
					// The range check includes stopX and stopY, so one extra column and row past
					// the rounded-up edge can be drawn.
					if(x>=beginX&&x<=stopX&&y>=beginY&&y<=stopY){
						if(tileImages!=null&&tileImages[tileImageIndex[index]]!=null){
							tileImages[tileImageIndex[index]].drawPart(g,tileSrcX[index],tileSrcY[index],tileWidths[index],tileHeights[index],
									tileFlags[index],px,py,20,100,1,1);
						}
						n++;
					}
				}else if(Tools.rectIntersects(bounds[0],bounds[1],bounds[2],bounds[3],px,py,tileWidths[index],tileHeights[index])
						&&tileImages!=null&&tileImages[tileImageIndex[index]]!=null){//大图块按区域相交判断
					tileImages[tileImageIndex[index]].drawPart(g,tileSrcX[index],tileSrcY[index],tileWidths[index],tileHeights[index],
							tileFlags[index],px,py,20,255,1,1);
					n++;
				}
			}
		}
		g.glTranslatef(-(offX-bounds[0]),-(offY-bounds[1]),0);
	}
	
	/**
	 * Stores the path and resolves the default base path before parsing, so loadTiles can use it
	 * later. Returns false if the data cannot be read or parsed.
	 */
	public boolean load(String path){
		this.path=path;
		byte[] data;
		if(AppConfig.usePack){
			data=PackedAssets.readEntry(path);
		}else{
			data=Tools.loadBytes(path);
		}
		resolveBasePath(null);
		boolean ok;
		if(data!=null){
			ok=parseMap(data);
		}else{
			System.out.println(path+"文件找不到");
			ok=false;
		}
		return ok;
	}
	
	/**
	 * Returns null when no object matches. Two matches give an array of length 8, holding x, y,
	 * width and height for each.
	 */
	public short[] getInformation(int type){//返回指定类型物体的区域，每4个值为x、y、宽、高；type<=0时返回全部
		short[] rects=null;
		for(int i=0;spriteX!=null&&i<spriteX.length;i++){
			if(type<=0||type==objectTypes[i]){
				if(rects==null){
					rects=new short[4];
				}else{
					// The array grows by exactly one rectangle per match, copying the earlier
					// entries.
					short[] grown=new short[rects.length+4];
					System.arraycopy(rects,0,grown,0,rects.length);
					rects=grown;
				}
				rects[rects.length-4]=spriteX[i];
				rects[rects.length-3]=spriteY[i];
				rects[rects.length-2]=spriteWidths[i];
				rects[rects.length-1]=spriteHeights[i];
			}
		}
		return rects;
	}
	
	public short getWidth(){
		return pixelWidth;
	}
	
	/**
	 * Uses the window set by setViewport.
	 */
	public void drawBack(GL10 g,int offX,int offY){
		if(visible){
			drawBackLayers(g,offX,offY,new short[]{viewX,viewY,viewWidth,viewHeight});
		}
	}
	
	/**
	 * Draws the front layers. In the matrix form the column and row ranges are inclusive, and they
	 * are clamped to the last valid index.
	 */
	public void drawFront(GL10 g,int offX,int offY){
		if(!visible) return;
		if(frontLayers!=null){
			short left=viewX,right=(short)(viewWidth+left);
			short top=viewY,bottom=(short)(viewHeight+top);
			short beginX=(short)(left/tileWidth);
			short stopX=(short)(right/tileWidth);
			short beginY=(short)(top/tileHeight);
			short stopY=(short)(bottom/tileHeight);
			if(beginX<0) beginX=0;
			if(beginY<0) beginY=0;
			// The last column index is the column count minus one. Width 160 with tile 16 allows
			// at most 9, and width 170 allows 10, out of 11 columns.
			if(stopX>pixelWidth/tileWidth-(pixelWidth%tileWidth!=0?0:1)) stopX=(short)(pixelWidth/tileWidth-(pixelWidth%tileWidth!=0?0:1));
			if(stopY>pixelHeight/tileHeight-(pixelHeight%tileHeight!=0?0:1)) stopY=(short)(pixelHeight/tileHeight-(pixelHeight%tileHeight!=0?0:1));
			g.glTranslatef(offX-left,offY-top,0);
			short mapX=(short)(tileWidth*beginX);
			short mapY=(short)(tileHeight*beginY);
			short dx,dy;int n=0;
			for(int k=0;k<frontLayers.length;k++){
				dy=mapY;
				for(int i=beginY;i<=stopY;dy+=tileHeight,i++){
					dx=mapX;
					for(int j=beginX;j<=stopX;dx+=tileWidth,j++){
						short index=(short)(frontLayers[k][i][j]-1);//编号已经加1
						if(index<0) continue;
						if(tileImages!=null&&tileImages[tileImageIndex[index]]!=null){
							tileImages[tileImageIndex[index]].drawPart(g,tileSrcX[index],tileSrcY[index],tileWidths[index],tileHeights[index],
									tileFlags[index],dx,dy,20,255,1,1);
						}
						n++;
					}
				}
			}
			g.glTranslatef(-offX+left,-offY+top,0);
		}else if(cellX!=null&&frontLayerIndex>=0){
			// Falls back to cell lists for layers frontLayerIndex and upward. A negative index
			// draws nothing here, since every layer is then a back layer.
			short[] layers=new short[cellX.length-frontLayerIndex];
			for(int i=0;i<layers.length;i++) layers[i]=(short)(frontLayerIndex+i);
			drawCells(g,layers,offX,offY,new short[]{viewX,viewY,viewWidth,viewHeight});
		}
	}

}
