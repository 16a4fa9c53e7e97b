/*
 * A paged photo viewer widget drawn with OpenGL. It shows one PhotoItem page of an ItemList at a
 * time, with a row of page dots, a cached title texture and the current photo's description, and
 * mode picks the layout: 1 for flower photos, 2 for the user's own photos, 3 and 4 for another
 * player's album. A horizontal swipe inside the list's bounds sets scrolling and starts the list's
 * animated scrollTo. When the list calls onScroll back, pageIndex moves one step, the dots are
 * recoloured and the owning SocialPhotoScreen is asked to load the new page's thumbnail if that
 * item is still empty. The title texture is built once on first draw and lives until
 * releaseTexture or recycle frees it.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Registers itself as the ScrollListener passed to photoList.scrollTo, so the end of each page
 * animation comes back through onScroll.
 */
class PhotoAlbumView extends Widget implements ScrollListener{
	
	final SocialPhotoScreen owner;
	
	
	/**
	 * Codes stored in scrollDirection for turnPage to compare against; the initial value 0 matches
	 * neither, so turnPage then leaves pageIndex as it is.
	 */
	private byte directionNext=1;//下一页
	private byte directionPrev=2;//上一页	
	private byte scrollDirection;
	/**
	 * One entry per list child, each pointing at the owner's pointOn or pointOff texture;
	 * drawPageDots draws whichever one is stored.
	 */
	private Texture2D pageDots[] = null;//照片滑动的点
	/**
	 * Index of the visible child in photoList; turnPage moves it by one, refresh clamps it and
	 * recycle resets it to 0.
	 */
	int pageIndex;
	
	/**
	 * Set when a swipe starts scrollTo and cleared in onScroll; while it is true, handleSwipe
	 * drops every event, so one animation runs at a time.
	 */
	boolean scrolling;//是否正在滚动
	
	private int mode=-1;//显示模式
	int viewWidth;
    /**
     * Passed to owner.loadThumb on every page request, and returned by getPlayerId.
     */
    int startIndex;
    private String albumName;//在相册界面要显示的
    int albumCount;    
    private String[] names;//照片的名字
    private String[] infos;//照片的描述
	private String[] flowerLog;
	Texture2D titleTexture;
	
	ItemList photoList;//是要显示的List		
	private int touchDownX = -1;//手指按下时的X坐标，-1表示没有按下

	/**
	 * updatePageDots runs before this.photoList is assigned, so its resize check is skipped, the
	 * array sized here is kept and dot 0 starts lit.
	 */
	public PhotoAlbumView(SocialPhotoScreen owner,Context context,int startIndex,int viewWidth,ItemList photoList,
			int albumCount,String albumName,String[] names,int mode) {
		super(context);
		
		this.owner = owner;
		if(photoList!=null){//每个点一个
			this.pageDots = new Texture2D[photoList.getChildCount()];
			DebugLog.print(SocialPhotoScreen.logTag
					+ "从查看别人晒得照片gllistview_photo.getItemCount():"
					+ photoList.getChildCount());
			this.updatePageDots(0);
		}
		this.photoList = photoList;
		this.mode = mode;
		this.startIndex=startIndex;
		this.albumCount = albumCount;
		this.albumName = albumName;
		this.names = names;
		this.viewWidth = viewWidth;	
		
	}

	public PhotoAlbumView(SocialPhotoScreen owner,Context context,int startIndex,ItemList photoList,
			int albumCount,String albumName,String[] names,int mode) {
		super(context);
		
		this.owner = owner;
		if(photoList!=null){//每个点一个
			this.pageDots = new Texture2D[photoList.getChildCount()];
			this.updatePageDots(0);
		}
		this.photoList = photoList;
		this.mode = mode;
		this.startIndex=startIndex;
		this.albumCount = albumCount;
		this.albumName = albumName;
		this.names = names;
		
	}
	
	/**
	 * With a null list only owner is set, so mode stays -1 and draw has nothing to render.
	 */
	public PhotoAlbumView(SocialPhotoScreen owner,Context context,int startIndex,ItemList photoList,
			String[] flowerLog,int albumCount,String[] names,int mode) {
		super(context);	
		this.owner = owner;
		if(photoList==null){
			DebugLog.print(SocialPhotoScreen.logTag
					+ "gllistview_photo == null"
					+ "gllistview_photo == null"
					+ "gllistview_photo == null"
					+ "gllistview_photo == null"
					+ "gllistview_photo == null");
		}else{
			if(photoList!=null){//每个点一个
				this.pageDots = new Texture2D[photoList.getChildCount()];
				this.updatePageDots(0);
			}
			this.photoList = photoList;
			DebugLog.print(SocialPhotoScreen.logTag
					+" 从我的图片进来的"+photoList.getChildCount());
			this.flowerLog=flowerLog;
			this.mode = mode;
			this.startIndex=startIndex;
			this.albumCount = albumCount;
			this.names = names;
		}
	}
	/**
	 * Unlike the other constructors this one stores infos, and leaves albumCount and albumName at
	 * their defaults.
	 */
	public PhotoAlbumView(SocialPhotoScreen owner,Context context, int startIndex,ItemList photoList,
			 String[] names,String[] infos,int mode) {
		super(context);	
		this.owner = owner;
		if(photoList==null){
			DebugLog.print(SocialPhotoScreen.logTag
					+ "gllistview_photo == null"
					+ "gllistview_photo == null"
					+ "gllistview_photo == null"
					+ "gllistview_photo == null"
					+ "gllistview_photo == null");
		}else{			
			if(photoList!=null){//每个点一个
				this.pageDots = new Texture2D[photoList.getChildCount()];
				this.updatePageDots(0);
			}
			this.startIndex=startIndex;
			this.photoList = photoList;
			this.names = names;
			this.infos = infos;
			this.mode = mode;
		}	
	}
	
	/**
	 * Lights the dot at index and turns every other dot off, first reallocating the array if the
	 * child count has changed. pageDots must be non-null because the loop reads its length; an
	 * index outside the array, such as -1, leaves all dots off.
	 */
	void updatePageDots(int index) {
		if(this.pageDots != null&&this.photoList != null&&this.pageDots.length!=photoList.getChildCount()){
			this.pageDots = new Texture2D[photoList.getChildCount()];
		}
		for(int i=0; i<this.pageDots.length; i++) {
			if(index == i) {
				this.pageDots[i] = this.owner.pointOn;
			} else {
				this.pageDots[i] = this.owner.pointOff;
			}
		}
	}
	
	private void drawPageDots(GL10 gl,int height) {
		if(this.pageDots != null) {
			int pointNums = this.pageDots.length;	
			// Total row width is the dot widths plus 20px gaps, e.g. 5 dots 10px wide give 50 +
			// 4*20 = 130.
			int pointsWidth = owner.pointOff.getWidth()*pointNums + (pointNums-1)*20;
			for(int i=0; this.photoList!=null&&i<this.pageDots.length; i++) {
				// Centres the row under the list: with a 400px list the first dot sits at listX +
				// 135 and each next one 30px further right.
				int xx = this.photoList.getX() + (this.photoList.getWidth2()-pointsWidth)/2
                         + (owner.pointOff.getWidth()+20)*i;
				// The height argument is the gap between the list's bottom edge and the dots.
				int yy = this.photoList.getY() + height + this.photoList.getHeight2();
				if(this.pageDots[i] != null) {
					this.pageDots[i].draw(gl, xx, yy, 6);
				}
			}
		}
	}
	
	//当换页时进行请求图片
	private void requestPage(int startIndex2){
		DebugLog.print(SocialPhotoScreen.logTag+"滑动下载 滑动下载 滑动下载 滑动下载");
		 // Stops when there is no list or children, or when pageIndex is past the end, so the get
		 // below stays in range.
		 if(this.photoList==null||this.photoList.getChildren()==null||pageIndex>=this.photoList.getChildCount()){
			 return;
		 }
		PhotoItem photoItem= (PhotoItem) this.photoList.getChildren().get(pageIndex);
		// Only an empty item that is not marked as having no uploaded photo triggers a load; a
		// filled item or a known-absent photo is skipped.
		if(!photoItem.isEmpty||(photoItem.isEmpty&&photoItem.noPhotoUploaded)){
			 return;
		 }	
			
		for(int i=0;i<5;i++){
			DebugLog.print(SocialPhotoScreen.logTag
					+"sendGetPhoto(num_pageIndex, 1);"
					+"sendGetPhoto(num_pageIndex, 1);"
					+"sendGetPhoto(num_pageIndex, 1);"
					+"sendGetPhoto(num_pageIndex, 1);");
			
		}
			String thumbDir = "";
			PhotoAlbumView photolist_temp = null;
			// Mode picks the source list and thumbnail dir. Mode 2 uses the user's own photos.
			// Modes 3 and 4 use the other player's photos. Mode 1 uses the
			// flower list with the other player's thumb dir.
			if (this.mode == 2) {//我的照片
				photolist_temp = this.owner.myPhotoList;
				thumbDir = this.owner.thumbDir;
			} else if (this.mode == 3) {// 别人的照片
				photolist_temp = this.owner.otherPhotoList;
				thumbDir = this.owner.otherThumbDir;
			} else if (this.mode == 4) {//日志别人赠花的照片
				photolist_temp = this.owner.otherPhotoList;
				thumbDir = this.owner.otherThumbDir;
			} else if (mode == 1) {// 最近赠花照片
				photolist_temp = this.owner.flowerPhotoList;
				thumbDir = this.owner.otherThumbDir;
				DebugLog
						.print(
								SocialPhotoScreen.logTag
								+"photolist_temp = photoList_flowerPhoto;"
								+"photolist_temp = photoList_flowerPhoto;");
			}
			// The thumbnail for pageIndex is loaded into the list picked by mode; for a mode
			// outside 1 to 4 the initial values above are passed unchanged.
			this.owner.loadThumb(startIndex2, thumbDir,
					pageIndex, photolist_temp);	
	}
	
	/**
	 * Draws the flower-log title, rendering it into a 273x400 bitmap only when no texture is
	 * cached; later changes to flowerLog show only after releaseTexture. Rows sit at (20 +
	 * fontHeight) * i + 50, so with fontHeight 20 three lines fall at 50, 90 and 130 and the
	 * summary line at 170.
	 */
	void drawTitle(GL10 gl) {
		if(flowerLog != null) {
			//建立标题
			if(titleTexture==null){
				int width=273;
				int height=400;
				Bitmap desText = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
				Canvas canvas1 = new Canvas(desText);
				owner.textPaint.setColor(0xff1d1e10);
				for(int i=0;i<flowerLog.length;i++){
					int len =( 20 + owner.fontHeight ) * i + 50;	
					canvas1.drawText(flowerLog[i], 20, len,owner.textPaint);
				}
				owner.textPaint.setColor(0xffffffff);		
				int y =( 20 + owner.fontHeight ) * flowerLog.length + 50;
				owner.textPaint.setColor(0xffdc2817);
				canvas1.drawText("最近的"+flowerLog.length+"条送花日志", 20, y, owner.textPaint);
				
				owner.textPaint.setColor(0xffffffff);
				y = 40;
				// Centres the album count on x = 244 by subtracting half its measured width.
				int x = 122 * 2 - Tools.measureText(owner.textPaint, albumCount+"")/2;
				owner.textPaint.setColor(0xfff3e01a);
				canvas1.drawText(albumCount+"",x,y,owner.textPaint);
				owner.textPaint.setColor(0xffffffff);
				this.titleTexture  = GlDrawer.newTexture(desText);    //自己生成描述标题图片
			}
			this.titleTexture.draw(gl,0, 70, 20);
		}
	}
	
	/**
	 * 处理滑动手势
	 * @param event
	 * @return 总是true
	 */
	private boolean handleSwipe(MotionEvent event){
		if (this.scrolling || this.photoList == null){
			return true;
		}
		
		// A touch that an item's menu consumes is not treated as a swipe.
		if(hitTestItems(event)){
			return true;
		}
		// Only X is read; paging is purely horizontal.
		short x = (short)(int)event.getX();
		if(event.getAction() == MotionEvent.ACTION_DOWN) { //如果按下 记录按下的坐标，给touchDownX赋值
			this.touchDownX = x;
		} else if(event.getAction() == MotionEvent.ACTION_MOVE && this.touchDownX >= 0 && !this.scrolling)  {
			// The page turns during the move as soon as the finger has travelled more than 10px,
			// not on release.
			if (Math.abs(this.touchDownX - x) > 10) {					
				if (x < this.touchDownX) {//往左滑动，下一页						
					// Forward paging stops at the last child and also at
					// SocialPhotoScreen.maxPhotoNum - 1, whichever comes first.
					if(this.photoList != null && this.pageIndex < this.photoList.getChildCount()-1&&pageIndex<SocialPhotoScreen.maxPhotoNum-1) {
						// Clearing the down position limits one gesture to one page; another turn
						// needs a fresh ACTION_DOWN.
						this.touchDownX = -1;//滑动事件处理完毕
						this.scrollDirection = this.directionNext;						
						this.scrolling = true;
						// The target offset is the page stride times the new index, e.g. width 400
						// plus spacing 20 at pageIndex 1 scrolls to 840.
						int increment = this.photoList.getWidth2() + this.photoList.getSpacing();
						this.photoList.scrollTo(increment*(pageIndex+1), 13f, this);
					}
				} else {//往右滑动，上一页
					if(this.pageIndex > 0) {
						this.touchDownX = -1;//滑动事件处理完毕
						this.scrollDirection = this.directionPrev;						
						this.scrolling = true;
						int increment = this.photoList.getWidth2() + this.photoList.getSpacing();
						this.photoList.scrollTo(increment*(pageIndex-1), 13f, this);
					}
				}
			} 
		}else if(event.getAction() == MotionEvent.ACTION_UP) {
			this.touchDownX = -1;//滑动事件处理完毕
		}
		return true;
	}
	
	/**
	 * 检查照片项的菜单是否处理了该事件
	 * @param event
	 * @return
	 */
	private boolean hitTestItems(MotionEvent event){
		boolean hit = false;		
		for(int i=0;this.photoList.getChildCount()>1&&i<this.photoList.getChildCount();i++){
			if (((PhotoItem)this.photoList.getChildren().get(i)).menu != null &&
					((PhotoItem)this.photoList.getChildren().get(i)).menu.onTouchEvent2(event)) {
				hit = true;				
			}
		}			
		return hit;
	}
	
	/**
	 * Applies the direction handleSwipe recorded and recolours the dots; when pageDots is null,
	 * pageIndex stays unchanged as well.
	 */
	private void turnPage() {		
		if(pageDots != null){
		 if(scrollDirection == this.directionNext) {
			 ++pageIndex ;
			 DebugLog.print(SocialPhotoScreen.logTag+"num_pageIndex++;num_pageIndex++;num_pageIndex++;num_pageIndex++;num_pageIndex++;num_pageIndex++;"+pageIndex);
		 } else if(scrollDirection == this.directionPrev) {
			 --pageIndex;
			 DebugLog.print(SocialPhotoScreen.logTag+"num_pageIndex--num_pageIndex--num_pageIndex--num_pageIndex--num_pageIndex--num_pageIndex--"+pageIndex);
		 }
		 
		 for(int i=0; i<this.pageDots.length; i++) {//翻页产生效果
			if(pageIndex == i) {
				this.pageDots[i] = this.owner.pointOn;
			} else {
				this.pageDots[i] = this.owner.pointOff;
			}
		 }
		}
	}
	
	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		if(this.photoList != null) {	
			if(mode == 2) {
				// Dots are drawn before the list, and the title and description after it.
				this.drawPageDots(gl,21);//图片的点的显示
				if(this.photoList != null) {
					this.photoList.draw(gl);
				}
				
				if (flowerLog != null) {					
				 		if(titleTexture==null){//建立标题
					    	int width=273;
					 		int height=400;
					 		Bitmap desText = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
					 		Canvas canvas1 = new Canvas(desText);			 		 
					 		owner.textPaint.setColor(0xff1d1e10);
					 		for(int i=0;i<flowerLog.length;i++){
					 			// This inline title uses tighter rows than drawTitle, (10 +
					 			// fontHeight) * i + 55, and skips null log entries.
					 			int len = ( 10 + owner.fontHeight ) * i + 55;
					 		 	if (flowerLog[i] != null) {
					 	             canvas1.drawText(flowerLog[i], 20, len,owner.textPaint);					 		
					 	        }
					 		}
					 			owner.textPaint.setColor(0xffffffff);		
					 		int y =( 10 + owner.fontHeight ) * flowerLog.length + 55;
							owner.textPaint.setColor(0xffdc2817);
							canvas1.drawText("最近的"+flowerLog.length+"条送花日志", 20, y, owner.textPaint);
				 		    owner.textPaint.setColor(0xffffffff);
							y = 40;
				 		// Centres the album count on x = 245.
				 		int x = 245 - Tools.measureText(owner.textPaint, albumCount+"")/2;
				 		owner.textPaint.setColor(0xfff3e01a);			
				        canvas1.drawText(albumCount+"",x,y,owner.textPaint);
				        owner.textPaint.setColor(0xffffffff);
					    titleTexture  = GlDrawer.newTexture(desText);    //自己生成描述标题图片				
			     	}
					titleTexture.draw(gl, 0, 70, 20);
				}
				
				
				 ////////////////////////照片描述////////////////////////////////////////////////        
				if(this.photoList != null  && this.photoList.getChildren() != null && pageIndex < this.photoList.getChildCount()) {   
									 
			        String photoDescription=((PhotoItem)this.photoList.getChildren().get(pageIndex)).getPhotoInfo();
			        int color = 0xfff0ff00;
			        // A missing or empty description is replaced by a prompt, drawn in white
			        // instead of yellow.
			        if(photoDescription == null || photoDescription.equals("")){
			        	photoDescription = "您的靓照还没添加描述，进入修改页面，添加！";
			        	color = 0xFFFFFFFF;
			        }
			        CommonUtils.drawGlTextLines(gl, photoDescription, 595, 105, null, 10, 140, color, owner.textPaint);
			        
			    	///////////照片描述绘制完毕///////////////////////////////////////////////////////////////////////                              			
				}   
			}else if( mode == 3 ||  mode == 4){
				if(this.photoList != null ) {		
					this.drawPageDots(gl,10);//图片的点的显示
					
					int x = 0;
					int y = 0;
					// Centres the background frame on screen; without a frame every position below
					// is measured from 0,0.
					if(this.owner.bgFrame != null) { 
						x = (GlDrawer.getViewWidth() - this.owner.bgFrame.getWidth()) / 2;
						y = (GlDrawer.getViewHeight() - this.owner.bgFrame.getHeight()) / 2;
					}
					int xx=x;
					x+=23;//覆盖背景位置调整
					// The list is repositioned on every frame, 40px right and 100px down from the
					// frame's corner.
					photoList.setPosition(xx+40,y+100);				
					this.photoList.draw(gl);		
					
	 		    	//建立标题
			    	if(titleTexture==null){
			    		Bitmap desText = Bitmap.createBitmap(640, 370, Bitmap.Config.ARGB_4444);
			    		Canvas canvas1 = new Canvas(desText);			 		 
			    		int x2 = 0;
			    		int y2 = 0;	    		
			    		String namestring = albumName+"的相册";		    			
			    		// Centres the album name across the frame width, and at 0 when there is no
			    		// frame.
			    		x2 = (this.owner.bgFrame != null)?(this.owner.bgFrame.getWidth()-Tools.measureText(this.owner.textPaint, namestring))/2:0;
			    		y2 = (30-(30-owner.fontHeight)/2);//相册的名字
			    		owner.textPaint.setColor(0xffe2c432);
			    		canvas1.drawText(namestring, x2, y2, owner.textPaint);
			    		owner.textPaint.setColor(0xffffffff);
			    		x2=25-Tools.measureText(owner.textPaint, albumCount+"")/2;
			    		y2= owner.fontHeight/2+78;
			    		owner.textPaint.setColor(0xfff3e01a);
			    		canvas1.drawText(albumCount+"", x2, y2, owner.textPaint);
			    		owner.textPaint.setColor(0xffffffff);
		
				    	titleTexture  = GlDrawer.newTexture(desText);    //自己生成描述标题图片			
			    	}		    	
			    	titleTexture.draw(gl, x, y, 20);	    	
			    	
			    	  ////////////////////////照片描述////////////////////////////////////////////////
			       String photoDescription ="";
				   if(photoList!=null&&pageIndex<this.photoList.getChildCount()){
					   photoDescription =((PhotoItem)this.photoList.getChildren().get(pageIndex)).getPhotoInfo();	    	   
				   }
	     
				   if(photoDescription == null){
					   photoDescription ="好懒啊~没有评论哦！";
				   }else if(photoDescription != null && photoDescription.equals("")){
					   photoDescription ="好懒啊~没有评论哦！";	
				   }
				   
				   // The description is drawn 95px below the frame top, 390px right of its left
				   // edge.
				   y += 95;
				   CommonUtils.drawGlTextLines(gl, photoDescription,xx+390, y, null, 10, 250, 0xff000000, this.owner.textPaint);
		    	  
		    	   ///////////照片描述绘制完毕///////////////////////////////////////////////////////////////////////                              			
			     }
			  }else if(mode == 1){//画赠花照片
				  if( this.photoList != null && this.photoList.getChildren()!=null&&(this.photoList.getChildCount() >= 1)){ 
					this.drawPageDots(gl,21);
					// Drawing under owner.friendLock excludes any other code that holds the same
					// lock while this list is drawn.
					synchronized (owner.friendLock) {
						this.photoList.draw(gl);
					}
				  }else {
					  // An empty flower list shows placeholder text instead of dots and pages.
					  GlDrawer.getInstance(gl).drawText5(gl, "没有靓照哦~", 615, 275 , 3, this.owner.textPaint);
				  }
			  }
		}
	}
	
    /**
     * Rebuilds the dots for the current child count. When isLoad is set, pageIndex past the end is
     * clamped to the last page, e.g. 3 children and pageIndex 5 give 2, or 0 for an empty list.
     * Without isLoad it is left as is, and then no dot is lit. The current page's thumbnail is
     * then requested.
     */
    public void refresh(boolean isLoad) {
    	if(this.photoList != null) {
    		DebugLog.print(SocialPhotoScreen.logTag+"刷新页数刷新页数刷新页数刷新页数刷新页数刷新页数刷新页数刷新页数");
            this.pageDots = new Texture2D[this.photoList.getChildCount()];
            if(isLoad&&pageIndex>=this.photoList.getChildCount()){
            	pageIndex=Math.max(0, this.photoList.getChildCount()-1);
            }
            this.updatePageDots(pageIndex);
            requestPage(startIndex);
    	}	
    }

	@Override
	public void onScroll(ItemList itemList, int pos) {
		this.turnPage();
		this.requestPage(startIndex);
		this.scrolling = false;		
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean result = false;
		
	    if(this.photoList != null && Tools.rectIntersects(this.photoList.getX(), this.photoList.getY(), this.photoList.getWidth2(),
	                               this.photoList.getHeight2(), (int)event.getX(), (int)event.getY(), 1, 1)) {
			 this.photoList.onTouchEvent2(event);
			 this.photoList.setEnableDrag(false);
			 if(handleSwipe(event)){
			 }
			 result = true;
		}
		return result;
	}

	public void setInfos(String[] infos) {
		this.infos = infos;
	}

	@Override
	public void recycle() {
		this.pageIndex = 0;
		if(this.titleTexture != null) {
			App.getInstance().getGameView().releaseTexture(this.titleTexture);
			this.titleTexture = null;
		}
		this.photoList.clearChildren();
	}

	public void setFlowerLog(String[] flowerLog) {
		this.flowerLog = flowerLog;
	}
	
	public String[] getNames(){
		return names;
	}
	/**
	 * Returns the infos array, despite the name.
	 */
	public String[] getThumbNames(){
		return infos;
	}
	/**
	 * Returns startIndex, the value this view passes to loadThumb.
	 */
	public int getPlayerId() {
		return this.startIndex;
	}

	public String[] getFlowerLog() {
		return this.flowerLog;
	}	
	//释放title 纹理 
	public void releaseTexture(){
		if(this.titleTexture != null) {
			App.getInstance().getGameView().releaseTexture(this.titleTexture);
			this.titleTexture = null;
		}
	}
	
	/**
	 * Clears each item first, then recycles; with photoList null afterwards, draw and
	 * onTouchEvent2 do nothing.
	 */
	public void destroy() {
		for(int i=0; this.photoList != null && i<this.photoList.getChildCount(); i++) {
			PhotoItem item = (PhotoItem)this.photoList.getChildren().get(i);
			item.clearAll();
		}
		this.recycle();//回收
		this.photoList.clearChildren();
		this.photoList = null;
	}
}
