/*
 * Touch handler for the directory-search button. Down or move marks the button pressed. Release
 * clears that state, shows a loading indicator and replaces the owner's albumBrowser with a new
 * FileBrowser. It then copies pendingMode into selectedMode and switches the screen to the album
 * state.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;

class SearchButtonListener implements TouchListener{
	final DirectoryScanView owner;

	/**
	 * @param directoryScanView 按钮所在的界面
	 */
	SearchButtonListener(DirectoryScanView directoryScanView) {
		owner = directoryScanView;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN || 
				event.getAction() == MotionEvent.ACTION_MOVE ){
				owner.searchButton.setPressed(true);
			}else{
				if(event.getAction() == MotionEvent.ACTION_UP){
					owner.searchButton.setPressed(false);
					
					//==显示提示窗口
					App.getInstance().getLoadView().showLoadCircle("加载中");
					owner.ownerGame.albumBrowser = null;
					owner.ownerGame.albumBrowser = new FileBrowser(
							owner.ownerGame, owner.getContext());
					owner.selectedMode = owner.pendingMode;
					owner.ownerGame.screenState = owner.ownerGame.stateAlbum;
				}
			}
		
		// Every action is reported as consumed, including ones that change nothing.
		return true;
	}
	
}
