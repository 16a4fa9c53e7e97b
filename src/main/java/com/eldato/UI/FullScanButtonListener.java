/*
 * Touch handler for the full-scan button. Down or move marks the button pressed. Release clears
 * that state, shows a loading indicator and replaces the owner screen's folder browser with a new
 * one. It then copies scanOption into selectedMode and switches the screen to the album state.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;

class FullScanButtonListener implements TouchListener{
	final DirectoryScanView owner;

	/**
	 * @param directoryScanView 按钮所在的界面
	 */
	FullScanButtonListener(DirectoryScanView directoryScanView) {
		owner = directoryScanView;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {//触摸窗口的事件
		
		if(event.getAction() == MotionEvent.ACTION_DOWN || 
				event.getAction() == MotionEvent.ACTION_MOVE ){
				owner.fullScanButton.setPressed(true);//设置为按下状态
			}else{
				if(event.getAction() == MotionEvent.ACTION_UP){//如果是点击了全盘扫描
					owner.fullScanButton.setPressed(false);
					//==显示提示窗口
					App.getInstance().getLoadView().showLoadCircle("加载中");
					
					owner.ownerGame.folderBrowser = null;//初始化全盘扫描的 面板窗口
					owner.ownerGame.folderBrowser = new FolderBrowserView(//新建 面板
							owner.ownerGame, owner.getContext());
					
					owner.selectedMode = owner.scanOption;
					
					owner.ownerGame.screenState = owner.ownerGame.stateAlbum;
					
					DebugLog.logVerbose(SocialPhotoScreen.logTag,"view == glbutton_toPic 结束");//调试信息
					
				}
			}
		// Every action, including ones that change nothing, is reported as consumed.
		return true;
	}
	
}
