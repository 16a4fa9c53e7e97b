/*
 * Holds one scanned entry: its full path, the display name after the last slash, and a style that
 * scanItems sets to 1 for files and 2 for folders.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class FileItemInfo {
	String name;
	String path;
	int style;
	int kind;
	int variant;
	final FileBrowser owner;
	public FileItemInfo(FileBrowser fileBrowser, String str_path, int num_style) {
		this.owner = fileBrowser;
		kind = 1;
		variant = 2;
		if (str_path == null) {
			DebugLog
					.logVerbose(SocialPhotoScreen.logTag,
							" ItemInfor(String str_path, int num_style str_path==null");
		} else {
			path = str_path;
			style = num_style;
			parseName();
		}
	}

	private void parseName() {
		int usIndex = path.lastIndexOf("/");
		name = path.substring(usIndex + 1);
	}
	public String getPath() {
		return path;
	}
}
