/*
 * Runs as a background loader for thumbnail rows. FolderItem and FileItem rows register through
 * addItem. Each loop pass first applies any action queued by setPendingAction by clearing the
 * matching list. It then walks the list chosen by the most recent addItem type, calling each
 * item's loader only while every earlier item reports ready. running is volatile, so another
 * thread can end the loop by clearing it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FolderLoopThread implements Runnable {
	final FolderBrowserView owner;
	List folderList;  //保存所有的FolderItem
	List fileList;
	volatile boolean running;
	/**
	 * -1 means no action. 1 clears folders, 2 clears files, and any other value clears both.
	 */
	int pendingAction;
	/**
	 * Set by the latest addItem, so registering a file row switches the loop from folders to
	 * files.
	 */
	int type;
	
	public FolderLoopThread(FolderBrowserView browser) {
		this.owner = browser;
		pendingAction = -1;
		folderList = Collections.synchronizedList(new ArrayList());
		fileList = Collections.synchronizedList(new ArrayList());
		running = true;
	}
	
	public synchronized void setPendingAction(int num) {
		pendingAction = num;
	}

	public void addItem(FolderItem item,FileItem item2,int type) {
		this.type = type;
		if(type==1){
			folderList.add(item);
		}else if(type==2){
			fileList.add(item2);
		}
	}
	
	public void clearLists(int type) {
		if (type == 1) {
			if(folderList!=null){
				folderList.removeAll(folderList);
				DebugLog.logVerbose( SocialPhotoScreen.logTag,
						"remove(int num_state) num_state:"
								+ type + "list_folder.size()"
								+ folderList.size());
			}
		} else if (type == 2) {
			if(fileList!=null){
				fileList.removeAll(fileList);
				DebugLog.logVerbose( SocialPhotoScreen.logTag,
						"remove(int num_state) num_state:"
								+ type + "list_file.size()"
								+ fileList.size());			
			}
		} else {
			if(fileList!=null){
				fileList.removeAll(fileList);
			}
			if(folderList!=null){
				folderList.removeAll(folderList);
			}
		}
	}
	
	// 前num个item都已加载完成时返回true
	public boolean isReady(int num) {
		boolean isRedy = false;
		if (num == 0) {
			return true;
		}
		if (type == 1) {
			isRedy = true;
			for (int index = 0; (folderList != null) && (index < folderList.size())
					&& (index < num); index++) {
				FolderItem item = (FolderItem) folderList.get(index);
				if (item != null && !item.checkBitmaps(true)) {
					isRedy = false;
					break;
				}
			}
		} else if (type == 2) {
			isRedy = true;
			for (int index = 0; (fileList != null) && (index < fileList.size())
					&& (index < num); index++) {
				FileItem item = (FileItem) fileList.get(index);
				if (item != null && !item.checkReady(true)) {
					isRedy = false;
					break;
				}
			}
		}
		return isRedy;
	}
	
	@Override
	public void run() {
		while (running) {
			int action;
			// The action is read and reset under the lock, so one request is applied exactly once,
			// at the start of the next pass.
			synchronized (this) {
				action = pendingAction;
				pendingAction = -1;
			}
			if (action != -1) {
				clearLists(action);
			}
			if (type == 1) {
				//尝试加载缩略图
				for (int i = 0; folderList != null && i < folderList.size(); i++) {
					FolderItem item = (FolderItem)folderList.get(i);
					// Loading stops at the first item whose predecessors aren't all ready, which
					// keeps covers loading in list order.
					if (item == null || !isReady(i))
						break;
					item.loadThumbnails(item.folders);
				}
			} else if (type == 2) {
				//尝试加载缩略图
				for (int i = 0; fileList != null && i < fileList.size(); i++) {
					FileItem item = (FileItem)fileList.get(i);
					if (item == null || !isReady(i))
						break;
					item.loadBitmaps(item.filePaths);
				}
			}
		}
	}

}
