/*
 * Draws one row of photo thumbnails in the file grid and turns a tap on one of them into a placed
 * photo. The first draw queues the row on the browser's loader. loadBitmaps then scales the paths
 * in order into parallel bitmaps and textures, and draw shows each cell as its texture, a failure
 * box or a placeholder. A DOWN and then an UP on the same loaded cell decode that file again at
 * 700 and recycle the whole browser.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

//一行照片文件的条目
class FileItem extends Widget {
    /**
     * bitmaps and textures grow by one entry per loaded path, in path order. A null or empty path
     * adds a null entry, so later entries still match filePaths by index.
     */
    Bitmap[] bitmaps;
    /**
     * The row's paths, at most fileColumns of them as buildGrids cuts them; cell i sits in column
     * i % fileColumns.
     */
    String[] filePaths;
    Texture2D[] textures;
   
    /**
     * Cell pressed on ACTION_DOWN, or -1 for none.
     */
    int selectedIndex = -1;
    /**
     * Next path index to load. Each load appends exactly one entry to textures and bitmaps, so
     * from an empty start it equals their length.
     */
    int loadedIndex;
    /**
     * Set by the first requestLoad even when no loader exists, so the row is never queued twice.
     */
    boolean loaded;
    final FolderBrowserView owner;

	//这里的参数是获得从上一层里面的容器Grid传递的arr_file_path参数集合数组
	public FileItem(FolderBrowserView owner, Context context, String[] arr_file_path) {
		super(context);
		this.owner = owner;
		if (arr_file_path == null)
		{
			DebugLog.logVerbose(SocialPhotoScreen.logTag, "FileItem(Context context,String[] arr_file_path) arr_file_path==null");
		}
		this.filePaths = arr_file_path;
		initSize();
	}

	//由加载线程调用，逐个加载这一行的图片文件，压缩后生成纹理
	void loadBitmaps(String[] file_path){
		//还没有全部加载完的时候才继续加载
	   if ((this.textures == null) || 
	     (file_path == null) || 
	     (this.loadedIndex < file_path.length))
			      {
			        // Only the path at loadedIndex can load in a given iteration, so paths load
			        // strictly in order and a later call resumes where the last one stopped.
			        for (int i = 0; (file_path != null) && (i < file_path.length); i++)
			        {
			          // checkReady(false) is true only while bitmaps is null or holds no live
			          // (non-null, unrecycled) bitmap, so a new path loads only in that state.
			          if (checkReady(false) && (i == this.loadedIndex))
			          {
			            this.loadedIndex += 1;
			            String str_file_path = file_path[i];
			            if ((str_file_path == null) || (str_file_path.equals("")))
			            {
			             DebugLog.logVerbose(SocialPhotoScreen.logTag, 
			               "loadThings(String[] arr_file_path)中第i:" + i + "个str_file_path==null||str_file_path.equals()");
			             this.textures = com.eldato.XianMo_OL.CommonUtils.append3(this.textures, null);
			             this.bitmaps = com.eldato.XianMo_OL.CommonUtils.append9(this.bitmaps, null);
			            }
			            else
			            {
			              DebugLog.logVerbose(SocialPhotoScreen.logTag, 
			                "loadThings(String[] arr_file_path)中图片的路径str_path:" + str_file_path);
			              File file = new File(str_file_path);
			              DebugLog.logVerbose(SocialPhotoScreen.logTag, 
			                "loadThings(String[] arr_file_path)中图片压缩的值with_fle_pic_self:" + owner.fileIconWidth);
			              // Scaled to the icon width; a null result falls through to a null entry,
			              // which draw shows as a failure box.
			              Bitmap bmp = this.owner.host.scalePhoto(android.net.Uri.fromFile(file), owner.fileIconWidth);

			              Texture2D texture;
			              if (bmp != null)
			              {
			                DebugLog.logVerbose(SocialPhotoScreen.logTag, 
			                  "loadThings(String[] arr_file_path)中压缩后的值bmp.getWidth():" + bmp.getWidth() + "==bmp.getHeight():" + bmp.getHeight());
			                texture = new Texture2D(bmp);
			                DebugLog.logVerbose(SocialPhotoScreen.logTag, "纹理的大小" + texture.getByteSize());
			                
			                this.textures = com.eldato.XianMo_OL.CommonUtils.append3(this.textures, texture);
			                this.bitmaps = com.eldato.XianMo_OL.CommonUtils.append9(this.bitmaps, bmp);
			              }
			              else
			              {
			                this.textures = com.eldato.XianMo_OL.CommonUtils.append3(this.textures, null);
			                this.bitmaps = com.eldato.XianMo_OL.CommonUtils.append9(this.bitmaps, null);
			              }
			            }
			          }
			          // Stops once it is two paths past loadedIndex and not ready. For example,
			          // after index 0 loads, loadedIndex is 1, so i = 1 goes on but i = 2 returns
			          // if checkReady(false) is false.
			          if ((this.loadedIndex < i) && !checkReady(false)) {
			            return;
			          }
			        }
			      }
	}

	private void initSize() {
		setSize(owner.host.viewWidth - owner.host.innerPadding, owner.fileCellHeight);
	}

	//把这一行交给加载线程去加载图片，只提交一次
	private void requestLoad() {
		if (!loaded) {
			if ((owner.loaderThread != null) && (owner.loader != null))
			    {
			     owner.loader.addItem(null, this, 2);
			    }
			loaded = true;
		}
	}
    
    //绘制这一行的所有图片
	@Override
	public void draw(GL10 gl) {
		// Loading is requested from draw, not the constructor, so a row is queued only once it is
		// first drawn.
		requestLoad();


		// A fileColumns of 0 draws nothing and avoids the modulo by zero.
		for (int i=0; (filePaths != null) && (i<filePaths.length)&&(owner.fileColumns!=0); i++) 
		  {
		    int column_index = i % owner.fileColumns;
		    // Example: with fileColumns 4, cellPadding 10 and i = 5, the column is 1 and offsetX
		    // is 155, so the centre x is getX() + 155 + 72.
		    int offsetX = (owner.fileCellWidth + owner.host.cellPadding) *column_index;
		    int x =offsetX + getX()+owner.fileCellWidth / 2;
		    int y = getY()+getHeight2() / 2;
		    // An index past textures.length has not been reached by loadBitmaps yet and shows the
		    // placeholder below; a null entry means the path was empty or could not be scaled.
		    if ((textures != null) && (i < textures.length)) 
		    {
		      if (textures[i] == null)
		      {
		    	  // A box two pixels larger than the icon, then an icon-sized box over it, leaves
		    	  // a one-pixel frame around the failure text.
		    	  int rec_left = x-(owner.fileIconWidth+2) / 2;
		          int rec_top = y -(owner.fileIconHeight+2)/ 2;
		    	  GlDrawer.getInstance(gl).drawRect(gl, rec_left, rec_top, owner.fileIconWidth+2,owner.fileIconHeight+2,-1,true);
		          rec_left = x - owner.fileIconWidth/ 2;
		          rec_top = y -owner.fileIconHeight / 2;
		          GlDrawer.getInstance(gl).drawRect(gl,rec_left, rec_top, owner.fileIconWidth, owner.fileIconHeight,-16777216,true);
		          GlDrawer.getInstance(gl).drawText5(gl,"加载失败",x,y,3,owner.host.textPaint);
		      } else
		      {
		        int img_width = textures[i].getWidth();
		        int img_height = textures[i].getHeight();
		        int left = x - img_width / 2;
		        int top = y - img_height / 2;
		        
		        GlDrawer.getInstance(gl).drawNinePatch(gl, owner.host.shadow,left, top, img_width, img_height,5);
		        GlDrawer.getInstance(gl).drawRect(gl,left-1,top-1, img_width+2, img_height+2,-1,true);
		        if (selectedIndex == i)
		        {
		         GlDrawer.getInstance(gl).drawRect(gl,offsetX+getX(),getY(), owner.fileCellWidth, getHeight2(),-7895161,true);
		        }
		        textures[i].draw(gl, x, y, 3);
		      }
		    }
		    else {
		      int rec_left=offsetX+getX();
		      int rec_top= getY();
		      GlDrawer.getInstance(gl).drawRect(gl,rec_left, rec_top, owner.fileCellWidth, getHeight2(),-5920853,true);
		      if (owner.host.defaultPic != null)
		      {
		        owner.host.defaultPic.draw(gl, x, y, 3);
		      }
		    
		    }
		  }
	}
	//用来对各个条目进行点击判定
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// Points outside the row return false; any point inside returns true whether or not a cell
		// reacts.
		boolean isRelease = true;
		int x = (int)event.getX();
		int y = (int)event.getY();

		if (!com.eldato.util.Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), x, y, 1, 1)) {
			isRelease = false;
		} else if ((owner.fileGrid == null) || (owner.fileGrid.getPressDistance() <= 5)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Only cells with a loaded texture can be selected; the first cell whose rectangle
				// holds the point wins.
				for (int i = 0; (textures != null) && (i < textures.length); i++) {
					if ((textures[i] != null)&&(owner.fileColumns!=0)&&(com.eldato.util.Tools.rectIntersects(
							(i % owner.fileColumns) * (owner.fileCellWidth + owner.host.cellPadding) + getX(),
							getY(), owner.fileCellWidth, getHeight2(), x, y, 1, 1))) {
						this.selectedIndex = i;
						break;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				for (int i = 0; (textures != null) && (i < textures.length); i++) {
					if (textures[i] != null
							&& com.eldato.util.Tools.rectIntersects((i % owner.fileColumns)
										* (owner.fileCellWidth + owner.host.cellPadding)
										+ getX(),
									getY(), owner.fileCellWidth, getHeight2(),
									x, y, 1, 1)) {
						// The photo is placed only when UP lands on the same cell that DOWN
						// selected.
						if (selectedIndex == i) {
							File file = new File(filePaths[i]);
							
							// A fresh decode at size 700, separate from the thumbnail; a null
							// result stops without changing the screen.
							Bitmap bmp = SocialPhotoScreen.getInstance().scalePhoto(android.net.Uri.fromFile(file), 700);
							if (bmp == null) {
								break;
							}
							DebugLog.logDebugCall(SocialPhotoScreen.logTag,
				  						"onTouchEvent(MotionEvent event) 从手机选择的图片的信息",
				  						"照片的宽"+bmp.getWidth()+"照片的高:"+bmp.getHeight());
								SocialPhotoScreen.getInstance().placePhotoItem(bmp);
								owner.host.screenState=1;
							    owner.host.menuShown=false;	
								owner.browser.recycle();
						}
						break;
					}
				}
				// Cleared after every UP inside the row, so a selection never carries over to the
				// next gesture.
				selectedIndex = -1;
			}
		}
		return isRelease;
	}
	
	/**
	 * With true it uses action 2, which also needs every path to have a bitmap entry; with false
	 * it uses action -1, which only asks that no bitmap is live.
	 */
	public boolean checkReady(boolean isLoading) {
		boolean isReady = false;
		isReady = isLoading ? owner.browser.checkBitmaps(this.bitmaps, null, this.filePaths, 2) : owner.browser.checkBitmaps(bitmaps, null, null, -1);
		return isReady;
	}
	
	/**
	 * Frees each texture through the given GL10 and drops the array; bitmaps and loadedIndex keep
	 * their values.
	 */
	public void releaseTextures(GL10 gl) { 
		for (int i = 0; (textures != null) && (i < textures.length); i++) {	
			if (textures[i] != null) {
				textures[i].release(gl);
			}
			textures[i] = null;
		}
		textures = null;
	}
	
	@Override
	public void recycle() {
		// Passes every slot, null or not, to the game view's releaseTexture rather than freeing
		// through a GL10.
		for (int i = 0; (textures != null) && (i < textures.length); i++)
		  {
			com.eldato.XianMo_OL.App.getInstance().getGameView().releaseTexture(textures[i]);
		    textures[i] = null;
		  }
		  textures = null;
	}
	@Override
	public void close() {
		
	}

}
