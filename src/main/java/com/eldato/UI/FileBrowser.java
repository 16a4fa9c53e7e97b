/*
 * Shows one external-storage folder as rows of thumbnail slots drawn with OpenGL, plus a back
 * toolbar and the current path. initRoot builds the first view from the canonical storage path.
 * Navigation goes through setPath, which only records a pending path; the next draw calls refresh,
 * which deletes the old slots' textures with the GL handle and rebuilds the view through
 * buildFolder. buildFolder lists entries with scanItems and splits them into ImageSlot rows of
 * perRow items. A LoadQueue runnable gets its own thread at construction, and stopLoader ends it
 * on recycle or close.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.graphics.GlDrawer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class FileBrowser extends Widget {
	final SocialPhotoScreen owner;
	String currentPath;
	int perRow = 0;//一行的缩略图的数量
	int margin = 5;
	String rootPath;
	ItemList rootView;
	FileBrowser selfRef = this;
	private Button2 toolbar;
	int thumbWidth = 100;//缩略图宽
	int thumbHeight = 100;//缩略图高
	/**
	 * 100 + 5 * 2 = 110 pixels per cell, used by buildFolder to work out perRow.
	 */
	int cellSize = thumbWidth + margin * 2;//一个缩略图加两侧边距的宽度
	/**
	 * Written by setPath and read by refresh during draw, so the rebuild happens while a GL handle
	 * is available to free textures.
	 */
	String pendingPath;
	boolean pendingRefresh;
	LoadQueue loader;
	Thread loaderThread;
	
	public FileBrowser(SocialPhotoScreen socialPhotoScreen, Context context){
		super(context);
		this.owner = socialPhotoScreen;
		initRoot();
		// The initial view is built by initRoot before the loader thread exists.
		loader = new LoadQueue(this);
		loaderThread = new Thread(loader);
		loaderThread.start();
	}
	
	/**
	 * When bool_checkIsImage is set and f is an image file, only its path is kept and null is
	 * returned, so draw shows the empty icon. Hidden paths (containing "/.") and non-directories
	 * also give null. Otherwise the folder's entries are packed into rows, and null comes back
	 * when no row was made.
	 */
	private ItemList buildFolder(File f,String[] arr_fileSuffix,boolean bool_checkIsImage)
	{
		//目录中含有图片文件时只记录路径
		if(bool_checkIsImage && owner.hasExtension(f, owner.imageExts))
		{
			  currentPath = f.getPath();
			  return null;
		}else if(f.isDirectory()&&f.getPath().indexOf("/.")==-1){//跳过隐藏目录
			DebugLog.logVerbose( SocialPhotoScreen.logTag,
					" 满足条件f.isDirectory()的"
							+ f.isDirectory());
			currentPath = f.getPath();
			int spacing = owner.photoSpacing;
			// This local margin is owner.cellPadding and hides the 5-pixel field of the same name
			// within this method.
			int margin = owner.cellPadding;
			int margin_left = owner.cellPadding;
			int margin_right = owner.cellPadding;
			int margin_bottom = owner.photoSpacing;
			
			
			ItemList mainView = new ItemList(
					getContext());
				mainView.setPosition(0, margin);
			mainView.setSpacing(spacing);
				mainView.setMarginLeft(margin_left);
				mainView.setMarginRight(margin_right);
				mainView.setMarginBottom(margin_bottom);
				mainView.setSize(owner.viewWidth - owner.cellPadding, owner.viewHeight - margin * 2);
				mainView.setOrientation(0);
			
			 DebugLog.logVerbose( SocialPhotoScreen.logTag,
					"满足条件的文件夹名字:"+f.getPath());
			FileItemInfo[] arr_itemInforLevelTwo = scanItems(f, arr_fileSuffix);
			if (arr_itemInforLevelTwo != null && arr_itemInforLevelTwo.length >= 1){
				// Example: viewWidth 800, cellPadding 10 gives (800 - 10 - 10) / (110 + 10) = 780
				// / 120 = 6 thumbnails per row. A very narrow view yields 0, and then no rows are
				// added.
				perRow = (owner.viewWidth - margin - owner.cellPadding) / (cellSize + margin); 
				 DebugLog.logVerbose( SocialPhotoScreen.logTag,
						"init()  中一行又num_max:"
								+ perRow + "个");
				if (perRow > 0) {
					// This is ceiling division. With 14 entries and 6 per row: 14 / 6 = 2,
					// remainder 2, so 3 rows.
					int itemNum = arr_itemInforLevelTwo.length / perRow;
					int itemMod = arr_itemInforLevelTwo.length % perRow;
					if (itemMod > 0) {
						itemNum += 1;
					}
					 DebugLog.logVerbose( SocialPhotoScreen.logTag,
							"init()  中分数num_temp:"
									+ itemNum + "余数num:" + itemMod
									+ "==arr_itemInfor.length:"
									+ arr_itemInforLevelTwo.length);
					for (int i = 0; i < itemNum; i++) {
						int num_start = perRow * i;
						DebugLog.logVerbose(
								SocialPhotoScreen.logTag,
								"==init()  中i:" + i
										+ "==num_start:" + num_start);
						// The last row takes whatever is left. In the 14-entry example, rows 0 and
						// 1 hold 6 each and row 2 holds 14 - 12 = 2. When the count divides
						// evenly, the last row is full.
						if (i == itemNum - 1) {// 当到最后一次时
							int itemLengthLast = arr_itemInforLevelTwo.length;
							FileItemInfo[] arr_itemInforLast = new FileItemInfo[itemLengthLast - num_start];
							DebugLog.logVerbose( SocialPhotoScreen.logTag,
									"==init()  中num_end:"
											+ itemLengthLast);
							System.arraycopy(arr_itemInforLevelTwo, num_start,
									arr_itemInforLast, 0, itemLengthLast
											- num_start);
							ImageSlot slotLast = new ImageSlot(this,
									getContext(), arr_itemInforLast);
							mainView.addChild(slotLast);
						} else {
							FileItemInfo[] arr_itemInforPer = new FileItemInfo[perRow];
							System.arraycopy(arr_itemInforLevelTwo, num_start,
									arr_itemInforPer, 0, perRow);
							ImageSlot slotTemp = new ImageSlot(this,
									getContext(), arr_itemInforPer);
							mainView.addChild(slotTemp);
						}
					}
				}
			}
			// An empty folder, or a width that fits no thumbnail, returns null so draw shows the
			// "没有图片" placeholder.
			if ((mainView != null) && (mainView.getChildCount() < 1)) {
				return null;
			}
			return mainView;
		}
		 DebugLog.logVerbose( SocialPhotoScreen.logTag,
				" 不满足条件f.isDirectory()的"
						+ f.isDirectory());
		return null;
	}
	
	/**
	 * Nothing is rebuilt here. refresh picks the path up at the end of the next draw, and only
	 * when setFlag is true.
	 */
	void setPath(boolean setFlag, String path) {
		pendingRefresh = setFlag;
		pendingPath = path;
	}
	
	/**
	 * Runs inside draw because deleting slot textures needs the GL handle. Passing true to
	 * buildFolder means a path that names an image file becomes currentPath and yields an empty
	 * view.
	 */
	private void refresh(boolean flag, GL10 gl) {
		if (!flag || pendingPath == null) 
			return;
		if (rootView != null) {
			ArrayList scrollArr = rootView.getChildren();
			for (int i = 0; scrollArr != null && i < scrollArr.size(); i++) {
				ImageSlot slot = (ImageSlot)scrollArr.get(i);
				if (slot != null) {
					slot.deleteTextures(gl);
				}
			}
		}
		DebugLog
		.logVerbose( SocialPhotoScreen.logTag,
				"路径str_path:"
						+ pendingPath);
		rootView = null;
		rootView = buildFolder(new File(pendingPath),
				owner.imageExts,true);
		pendingRefresh = false;
		DebugLog
		.logVerbose( SocialPhotoScreen.logTag,
				"myRelease(boolean boolean_release, GL10 gl) 结束");
	}

	//初始化下一级目录的子文件名字
	private FileItemInfo[] scanItems(File file,
			String[] arr_suffixNone) {
		FileItemInfo[] arr_itemInforFile = null;
		FileItemInfo[] arr_itemInforFolder = null;
		File[] fileSub = file.listFiles();
		if (fileSub == null) {
			return null;
		}
		FileItemInfo[] tempFile = null;
		for (int i = 0; i < fileSub.length; i++) {
			File fileTemp = fileSub[i];
			if (fileTemp.isFile()) {
				 DebugLog.logVerbose(  SocialPhotoScreen.logTag,
							"f.getPath()" + file.getPath());
				for(int j = 0; (arr_suffixNone != null) && (j < arr_suffixNone.length); j += 1 )
				{
				    String pathEnd = arr_suffixNone[ j ];
				    if(!fileTemp.getPath().endsWith(pathEnd)){
				        continue;
				    }
				    tempFile = appendItem(tempFile, new FileItemInfo(this, fileTemp.getPath(), 1));
				    break;
				}
			} else if (fileTemp.isDirectory()&&fileTemp.getPath().indexOf("/.")==-1) {
		    	arr_itemInforFolder = appendItem(arr_itemInforFolder, 
		    			new FileItemInfo(this, fileTemp
								.getPath(), 2));
		   }
		}
		if (arr_itemInforFolder != null) {
			arr_itemInforFile = new FileItemInfo[arr_itemInforFolder.length];
			System.arraycopy(arr_itemInforFolder, 0, arr_itemInforFile, 0,
					arr_itemInforFolder.length);
		}
		if (tempFile != null) {
			if (arr_itemInforFile != null) {
				FileItemInfo[] tempData = new FileItemInfo[arr_itemInforFile.length
						+ tempFile.length];
				System.arraycopy(arr_itemInforFile, 0, tempData, 0,
						arr_itemInforFile.length);
				System.arraycopy(tempFile, 0, tempData,
						arr_itemInforFile.length, tempFile.length);
				return tempData;
			} else {
				FileItemInfo[] data = new FileItemInfo[tempFile.length];
				System.arraycopy(tempFile, 0, data, 0, tempFile.length);
				return data;
			}
		} else {
			return arr_itemInforFile;
		}
	}
	
	/**
	 * Returns a new array one longer with item last. A null array gives a one-element array.
	 */
	private FileItemInfo[] appendItem(FileItemInfo[] array, FileItemInfo item) {
		FileItemInfo[] arrItemTemp = null;
		if (array == null) {
			arrItemTemp = new FileItemInfo[1];
			arrItemTemp[0] = item;
		} else {
			arrItemTemp = new FileItemInfo[array.length + 1];
			System.arraycopy(array, 0, arrItemTemp, 0, array.length);
			arrItemTemp[arrItemTemp.length - 1] = item;
		}
		return arrItemTemp;
	}
	
	/**
	 * Runs on every draw. createToolbar's null check keeps the toolbar from being rebuilt.
	 */
	private void initialize() {
		prepare();
		createToolbar();
	}
	
	private void prepare() {
	}
	
	private void createToolbar() {
		if (toolbar == null) {
			toolbar = new Button2(getContext());
			toolbar.setNormalBackground(owner.btnNormal);
			toolbar.setFocusBackground(owner.btnPressed);
			toolbar.setClickListener(new BackClickListener2(this));
		}
	}
	
	/**
	 * Clearing tasks and setting running to false lets the LoadQueue loop finish. Both references
	 * are dropped so they are not reused.
	 */
	private void stopLoader() {
		if (loaderThread != null && loader != null) {
			loader.clearTasks();
			loader.running = false;
			loader = null;
			loaderThread = null;
		}
	}
	
	/**
	 * Draw order: list or empty placeholder, toolbar, path text, then refresh. A setPath made
	 * during input therefore shows from the following frame. The shared paint's text size is
	 * raised to 20 for the placeholder and set back to 15.
	 */
	@Override
	public void draw(GL10 gl) {
		initialize();
		if (rootView != null) {
			//打开二级目录
			rootView.draw(gl);
			App.getInstance().getLoadView().hide();
		} else {
			//空图标
			owner.emptyFolderIcon.draw(gl, owner.viewWidth / 2, owner.viewHeight / 2, 3);
			int usX = owner.viewWidth / 2;
			int usY = owner.viewHeight / 2 + owner.emptyFolderIcon.getHeight()/2 + 50;
			owner.textPaint.setTextSize(20);
			GlDrawer.getInstance(gl).drawText4(gl, "没有图片", usX, usY, owner.thumbSize, owner.fontHeight, 1,
					17, owner.textPaint);
			owner.textPaint.setTextSize(15);
		}
		if (toolbar != null) {
			// Places the toolbar at the top right, inset by half the cell padding.
			int usX = owner.viewWidth - toolbar.getWidth2() / 2
					- owner.cellPadding/2;
			int usY = owner.cellPadding / 2;
			toolbar.setPosition(usX, usY);
			toolbar.draw(gl);
		}
		if ((currentPath != null) && (!currentPath.equals(""))) {
			GlDrawer.getInstance(gl).drawText4(gl, "路径:" + currentPath, 0, owner.cellPadding / 2, owner.thumbSize, owner.fontHeight, 1,
					6, owner.textPaint);
		}
		refresh(pendingRefresh, gl);
	}

	/**
	 * The toolbar gets the event first; the list sees it only if the toolbar doesn't consume it.
	 * On an ACTION_UP the list handled, every slot's selection is reset to -1. The method returns
	 * true in every case.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (((toolbar == null) || (!toolbar.onTouchEvent2(event)))
				&& (this.rootView != null) && (this.rootView.onTouchEvent2(event))
				&& (event.getAction() == MotionEvent.ACTION_UP)) {
			if (rootView != null) {
				ArrayList scrollArr = rootView.getChildren();
				for (int i = 0; scrollArr != null && i < scrollArr.size(); i++) {
					ImageSlot slot = (ImageSlot)scrollArr.get(i);
					if (slot != null) {
						slot.selected = -1;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns true for state -1 with a null array. Otherwise the array must be non-null, with
	 * state other than 1 or no more items than bitmaps. Then the result is true only when every
	 * bitmap is null or recycled. Example: state 1, 3 items, 2 bitmaps gives false.
	 */
	public boolean checkBitmaps(Bitmap[] arr_bitmaps,
			FileItemInfo[] arr_filetemstemp, int num_state) {
		boolean isReady = false;
		if ((num_state == -1) && (arr_bitmaps == null)) {
			DebugLog.logVerbose( SocialPhotoScreen.logTag,
					"checkBitmap(Bitmap[] arr_bitmap) arr_bitmap == null");
			isReady = true;
		} else if ((arr_bitmaps != null) && (num_state != 1 || arr_filetemstemp != null
				&& arr_filetemstemp.length <= arr_bitmaps.length)) {
			int index = 0;
			// 查找第一个未回收的位图，找不到时isReady为true
			for (index = 0; index < arr_bitmaps.length; index++) {
				if (arr_bitmaps[index] != null && !arr_bitmaps[index].isRecycled()) {
					break;
				}
			}
			if (index == arr_bitmaps.length) {
				isReady = true;
			}
		}
		return isReady;
	}
	
	/**
	 * rootPath is the canonical storage path, and buildFolder sets currentPath from that same
	 * File, so the back button's equality test matches at the root. Passing false treats the root
	 * as a directory in every case. On IOException, rootPath and rootView stay unset.
	 */
	public void initRoot()
	{
	    File f = android.os.Environment.getExternalStorageDirectory();//外存存放目录
		String  str_abHolePath = f.getAbsolutePath();
		String  str_caHolePath;
		try
		{
			str_caHolePath = f.getCanonicalPath();
			DebugLog.logVerbose(getClass().getName(),"Environment.getDataDirectory()=" + Environment.getDataDirectory());
			DebugLog.logVerbose(getClass().getName(),"Environment.getDownloadCacheDirectory()=" + Environment.getDownloadCacheDirectory());
			DebugLog.logVerbose(getClass().getName(),"Environment.getExternalStorageDirectory()=" + Environment.getExternalStorageDirectory());
			DebugLog.logVerbose(getClass().getName(),"Environment.getRootDirectory()=" + Environment.getRootDirectory());
			DebugLog.logVerbose(getClass().getName(),"Environment.getExternalStorageState()=" + Environment.getExternalStorageState());
			DebugLog.logVerbose( SocialPhotoScreen.logTag,
					"总的文件夹的绝对路径str_abHolePath："
							+ str_abHolePath + "总的文件夹的canonicalPath str_caHolePath:"
							+ str_caHolePath);
			File root = new File(str_caHolePath);
			rootPath = str_caHolePath;
			rootView = buildFolder(root,owner.imageExts,false);
		}
		catch (IOException e)
		{
			 DebugLog.logVerbose(  SocialPhotoScreen.logTag,
					" init() e.printStackTrace();");
			e.printStackTrace();
		}
	}

	/**
	 * The loader is stopped before the slots are recycled, and then the view is dropped.
	 */
	@Override
	public void recycle() {
		stopLoader();
		if (rootView != null) {
			ArrayList scrollArr = rootView.getChildren();
			for (int i = 0; scrollArr != null && i < scrollArr.size(); i++) {
				ImageSlot slot = (ImageSlot)scrollArr.get(i);
				if (slot != null) {
					slot.recycle();
				}
			}
		}
		rootView = null;
	}

	/**
	 * Sets the owner's screen state to 1, hides its menu and frees this browser's loader and
	 * slots.
	 */
	@Override
	public void close() {
		owner.screenState = 1;
		owner.menuShown = false;
		recycle();
	}
}
