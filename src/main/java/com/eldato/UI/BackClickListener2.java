/*
 * Handles the back button of the file browser. At the root path it closes the browser; otherwise
 * it shows a loading circle, starts a fresh loader thread and queues the parent folder for the
 * next draw.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;

//返回按钮
class BackClickListener2 implements ClickListener {
	final FileBrowser owner;
	BackClickListener2(FileBrowser fileBrowser) {
		this.owner = fileBrowser;
	}
	
	@Override
	public boolean handle(Widget item) {
		if (owner.currentPath.equals(owner.rootPath)) {
			owner.close();
		} else {
			App.getInstance().getLoadView().showLoadCircle("加载中");
			// For "/sdcard/DCIM" the last slash is at 7, so "/sdcard" is queued; a top-level path
			// like "/a" only logs.
			int index = owner.currentPath.lastIndexOf("/");
			if (index > 1) {
				owner.loader.running = false;
				owner.loader = null;
				owner.loader = new LoadQueue(owner);
				owner.loaderThread = new Thread(owner.loader);
				owner.loaderThread.start();
				owner.setPath(true, owner.currentPath.substring(0, index));
			} else {
				DebugLog
				.logVerbose(
						SocialPhotoScreen.logTag,
						"btt_back.setOnClickListener(new GLOnClickListener() index <=1");
			}
		}
		return true;
	}
}
