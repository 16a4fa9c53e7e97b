/*
 * A popup click only sets the browser's needRelease flag and reports the click as handled; the
 * next draw carries out the release.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class FolderClickListener  implements ClickListener {
	final FolderBrowserView browser;
	
	FolderClickListener(FolderBrowserView view){
		browser=view;
	}
		@Override
		public boolean handle(Widget view) {
			DebugLog.logVerbose(SocialPhotoScreen.logTag, "onClick(GLView view) state_folderItem:" + browser.folderState);
			browser.needRelease = true;
			return true;
		}
		
	}
