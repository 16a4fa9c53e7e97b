/*
 * Shows one row of folder cells in the folder browser. Each cell holds the first image of a folder
 * and a "name(count)" label. The first draw builds the labels and registers the row with the
 * owner's loader, whose thread then calls loadThumbnails to decode covers one folder at a time in
 * order. draw paints a placeholder, a failure box or the thumbnail for each label. onTouchEvent2
 * remembers the cell pressed on ACTION_DOWN and opens that folder when ACTION_UP lands on the same
 * cell. The constructor also switches the owner's folderState to its folder state.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

class FolderItem extends Widget {
	final FolderBrowserView owner;
	FolderInfo[] folders;
	String[] labels;
	/**
	 * This is the index of the next folder to process and the count processed so far. thumbnails
	 * and bitmaps grow by one for each processed folder that has file paths.
	 */
	int loadedCount;
	Texture2D[] thumbnails;
	Bitmap[] bitmaps;
	boolean notified;
	int itemWidth;// 一行的item的宽
	int itemHeight;// 一行的item的高
	/**
	 * -1 means no cell is pressed. It is set on ACTION_DOWN and cleared after every ACTION_UP.
	 */
	int selectedIndex = -1;

	public FolderItem(FolderBrowserView folderBrowser,
			Context context, FolderInfo[] arr_folderInfor) {
		super(context);
		this.owner = folderBrowser;
		if (arr_folderInfor == null) {
			DebugLog.logVerbose( SocialPhotoScreen.logTag,
					"FolderItem(Context context,FolderInfor[] arr_folderInfor) arr_folderInfor==null");
			return;
		} else {
			folderBrowser.folderState = folderBrowser.stateFolder;
			DebugLog.logVerbose( SocialPhotoScreen.logTag,
					"FolderItem(Context context, FolderInfor[] arr_folderInfor) state_folderItem = STATE_FOLDER");
			this.folders = arr_folderInfor;
		}
		itemWidth = folderBrowser.host.viewWidth
				- folderBrowser.host.cellPadding;
		// Row height is the cell image height, plus spacing, plus one text line for the label.
		itemHeight = folderBrowser.folderCellHeight
				+ folderBrowser.host.photoSpacing
				+ folderBrowser.host.fontHeight;
		setSize(itemWidth, itemHeight);
	}
	
	/**
	 * A folder is processed only when i equals loadedCount and checkBitmaps(false) allows it. Once
	 * the gate refuses, the next iteration sees loadedCount below i and returns if the gate still
	 * refuses. The rest waits for a later pass of the loop thread.
	 */
	void loadThumbnails(FolderInfo[] arr_folderInfor){
		if(thumbnails == null||arr_folderInfor == null||(loadedCount < arr_folderInfor.length)){
			for (int i = 0; arr_folderInfor != null && i < arr_folderInfor.length; i++) {
				if (checkBitmaps(false) && loadedCount == i) {
					loadedCount += 1;
					FolderInfo folderInfor = arr_folderInfor[i];
					if (folderInfor.filePaths == null) {
						 DebugLog.logVerbose(
								 SocialPhotoScreen.logTag,
								 "init(FolderInfor[] arr_hashMap) 中folderInfor.arr_filePath==null");
						continue;
					}
					// The folder's first listed path is used as its cover, scaled to
					// folderIconWidth.
					String str_path = (String) folderInfor.filePaths.get(0);
					 DebugLog.logVerbose(
							  SocialPhotoScreen.logTag,
							 "init(HashMap<String, String>[] arr_hashMap) 中第一张图片的路径str_path:"
									+ str_path);
					File file = new File(str_path);
					 DebugLog.logVerbose(
							 SocialPhotoScreen.logTag,
							 "init(HashMap<String, String>[] arr_hashMap) 中第一张图片压缩的值with_folder_self:"
									+ owner.folderIconWidth);
					Bitmap bmp = owner.host.scalePhoto(Uri
							.fromFile(file), owner.folderIconWidth);
					if (bmp != null) {
						Texture2D texture = new Texture2D(bmp);
						thumbnails = CommonUtils
								.append3(thumbnails, texture);
						bitmaps = CommonUtils.append9(bitmaps, bmp);
						DebugLog.logVerbose(SocialPhotoScreen.logTag,
								"init(HashMap<String, String>[] arr_hashMap) 中第一张图片压缩后的值bmp.getWidth():"
										+ bmp.getWidth() + "==bmp.getHeight():"
										+ bmp.getHeight());
					} else {
						// A failed decode still appends null entries, so draw shows the "加载失败" box
						// for that cell instead of the loading placeholder.
						thumbnails = CommonUtils
								.append3(thumbnails, null);
						bitmaps = CommonUtils.append9(bitmaps, null);
						DebugLog.logVerbose(SocialPhotoScreen.logTag,
								"init(HashMap<String, String>[] arr_hashMap) 中第一张图片bmp==null");
					}
				}
				if (loadedCount < i && !checkBitmaps(false)) {
					return;
				}
			}
		}
	}

	/**
	 * The labels are built once, since a non-null labels array returns early. Each label reads
	 * like "DCIM(12)", the folder name followed by its file count. Folders without file paths get
	 * no label.
	 */
	private void loadLabels(FolderInfo[] arr_folderInfor) {
		if (labels != null && arr_folderInfor != null) {
			return;
		} else {
			for (int i = 0; arr_folderInfor != null && i < arr_folderInfor.length; i++) {
				FolderInfo folderInfor = arr_folderInfor[i];
				if (folderInfor.filePaths == null) {
					 DebugLog.logVerbose(
						 SocialPhotoScreen.logTag,
						 "init(FolderInfor[] arr_hashMap) 中folderInfor.arr_filePath==null");
					continue;
				}
				 DebugLog.logVerbose(
						  SocialPhotoScreen.logTag,
						 "init(FolderInfor[] arr_hashMap) 中文件夹名字"
								 + folderInfor.folderName + "("
								 + folderInfor.filePaths.size() + ")"
								 + "对应文件夹中的数量:"
								 + folderInfor.filePaths.size() 
								 + "第i:" + i);
					labels = CommonUtils.appendString(labels,
						folderInfor.folderName + "("
								+ folderInfor.filePaths.size() + ")");
			}
			return;
		}
	}

	/**
	 * Registers this row with type 1 so the loop thread starts loading covers. notified is set
	 * whether or not a loader existed, so only the first draw tries.
	 */
	private void notifyListener() {
		if (notified)
			return;
		if (owner.loader != null && owner.loaderThread != null) {
			owner.loader.addItem(this, null, 1);
		}
		notified = true;
	}

	@Override
	public void draw(GL10 gl) {
		loadLabels(folders);
		notifyListener();
		
		// 绘缩略图和文字
		for (int i = 0; labels != null && i < labels.length; i++) {
			// Cell centre x is (folderCellWidth + cellPadding) * column + row x + half a cell.
			// Example: width 150, padding 10, column 2 gives 320 + x + 75.
			int num_col = i % owner.folderColumns;
			int usX = (owner.folderCellWidth + owner.host.cellPadding)
					* num_col + getX() + owner.folderCellWidth / 2;
			int usY = getY() + owner.folderCellHeight / 2;
			// The cover hasn't been loaded yet, so a grey cell and the default picture are shown.
			if (thumbnails == null || i >= thumbnails.length) {
				int usXR = (owner.folderCellWidth + owner.host.cellPadding)
						* num_col + getX();
				int usYR = getY();
				GlDrawer.getInstance(gl).drawRect(gl, usXR,
						usYR, owner.folderCellWidth,
						owner.folderCellHeight, 0xFFA5A7AB, true);
				if (owner.host.defaultPic != null) {
					// 画text的加载图标
					owner.host.defaultPic.draw(gl,
							usX, usY, 3);
				}
			} else {
				// 每张图片中间内容
				if (thumbnails[i] == null) {
					// 画图片的加载失败图标
					int usX6 = usX
							- (owner.folderIconWidth + 2) / 2;
					int usY6 = usY
							- (owner.folderIconHeight + 2) / 2;
					GlDrawer.getInstance(gl).drawRect(gl, usX6,
							usY6, owner.folderIconWidth + 2,
							owner.folderIconHeight + 2, 0xFFFFFFFF, true);
					usX6 = usX - owner.folderIconWidth / 2;
					usY6 = usY - owner.folderIconHeight / 2;
					GlDrawer.getInstance(gl).drawRect(gl, usX6,
							usY6, owner.folderIconWidth, owner.folderIconHeight, 0xFF000000, true);
					GlDrawer.getInstance(gl).drawText5(gl, "加载失败", usX, usY, 3, owner.host.textPaint);
					continue;
				}
				thumbnails[i].drawRotated(gl,
						usX, usY, 3, 10);
				// 绘制灰色区域
				int usWidth = thumbnails[i].getWidth();
				int usHeight = thumbnails[i].getHeight();
				int usX2 = usX - usWidth / 2;
				int usY2 = usY - usHeight / 2;
				GlDrawer.getInstance(gl).drawNinePatch(gl, owner.host.shadow, usX2, usY2, usWidth, usHeight, 5);
				// 绘制边框
				GlDrawer.getInstance(gl).drawRect(gl, usX2 - 1, usY2 - 1, usWidth + 2, usHeight + 2, 0xffffffff, true);

				// The press highlight is painted before the final thumbnail draw, so the picture
				// stays on top of the grey cell.
				if (selectedIndex == i) {
					GlDrawer.getInstance(gl).drawRect(gl, (owner.folderCellWidth + owner.host.cellPadding)
							 * num_col + getX(), getY(), owner.folderCellWidth, getHeight2(), 0xFF878787, true);
				}

				thumbnails[i].draw(gl,
						usX, usY, 3);
			}
			int usXFolder = (owner.folderCellWidth + owner.host.cellPadding)
					* num_col + getX() + owner.folderCellWidth / 2;
			if (labels[i] != null) {
				// The label sits below the cell, one photoSpacing under its bottom edge.
				int usYFolderText = getY() + owner.folderCellHeight
						+ owner.host.photoSpacing;
				GlDrawer.getInstance(gl).drawText4(gl, labels[i], usXFolder,
						usYFolderText, owner.host.thumbSize,
						owner.host.fontHeight, 1,
						17, owner.host.textPaint);
			}
		}
	}

	/**
	 * Returns false only when the touch falls outside the row. A grid press distance over 5 is
	 * treated as a drag and ignored. Only cells whose thumbnail loaded can be pressed or opened.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean isOpen = true;
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (!Tools.rectIntersects(getX(), getY(),
				getWidth2(), getHeight2(), x, y, 1, 1)) {
			isOpen = false;
		} else if (owner.folderGrid != null
				&& owner.folderGrid.getPressDistance() > 5) {
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; (thumbnails != null) && (i < thumbnails.length); i++) {
				if (thumbnails[i] != null
						&& Tools.rectIntersects(
								i % owner.folderColumns
										* (owner.folderCellWidth + owner.host.cellPadding)
										+ getX(), getY(),
								owner.folderCellWidth,
								getHeight2(), (int) event
										.getX(), (int) event
										.getY(), 1, 1)) {
					selectedIndex = i;
					break;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int index = 0; (thumbnails != null)
					&& (index < thumbnails.length); index++) {
				if (thumbnails[index] != null
						&& Tools.rectIntersects(
								index
										% owner.folderColumns
										* (owner.folderCellWidth + owner.host.cellPadding)
										+ getX(), getY(),
								owner.folderCellWidth,
								getHeight2(), x, y, 1, 1)) {
					// 点击进入屏幕事件
					if (selectedIndex == index) {
						DebugLog
								.logVerbose(
										 SocialPhotoScreen.logTag,
										"folder ontouch state_folderItem = STATE_FILE 开始"
												+ owner.folderState);
						// Switches the owner to its file state and passes the chosen folder on.
						owner.folderState = owner.stateFile;
						owner.setFolderInfo(folders[index]);
						App.getInstance().getLoadView().showLoadCircle("加载中");
						DebugLog.logVerbose( SocialPhotoScreen.logTag,
								"folder ontouch state_folderItem = STATE_FILE 结束"
										+ owner.folderState);
					}
					break;
				}
			}
			selectedIndex = -1;
		}
		return isOpen;
	}

	@Override
	public void close() {
	}

	/**
	 * true asks with state 1 and this row's folders; false asks with state -1 and no folders.
	 */
	public boolean checkBitmaps(boolean flag) {
		if (flag) {
			return owner.browser.checkBitmaps(bitmaps, folders, null,
					1);
		} else {
			return owner.browser.checkBitmaps(bitmaps, null, null,
					-1);
		}
	}

	/**
	 * Each texture is handed to the game view for release before the array is dropped.
	 */
	@Override
	public void recycle() {
		for (int i = 0; (thumbnails != null) && (i < thumbnails.length); i++) {
			App.getInstance().getGameView().releaseTexture(thumbnails[i]);
			thumbnails[i] = null;
		}
		thumbnails = null;
	}
}
