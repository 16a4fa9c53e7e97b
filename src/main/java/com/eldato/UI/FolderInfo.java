/*
 * Pairs a folder's last path segment with the image paths the scan found directly in it.
 */
package com.eldato.UI;

import java.util.List;

//用来放置单个文件夹信息里面的名字和文件集合信息
class FolderInfo {
	final FolderBrowserView owner;
	  String folderName;
	  List filePaths;
	  public FolderInfo(FolderBrowserView view,String Name,List filePaths){
		  owner = view;
		  this.folderName = Name;
		  this.filePaths = filePaths;
	  }
}
