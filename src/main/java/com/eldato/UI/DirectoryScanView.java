/*
 * Draws a two-option scan menu centred on the owning screen's background. The options are a
 * directory-search button and a full-scan button, each with a text label to its right, and a close
 * button sits at the background's top-right corner. The buttons are built lazily on the first
 * draw, so until then touches reach none of them. onTouchEvent2 offers each event to the close,
 * search and full-scan buttons in that order and clears both option buttons' pressed state when
 * none of them takes it. Closing only clears the owner's menuShown flag, while the two option
 * buttons hand their releases to separate listener objects that read and write this view's mode
 * fields.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 照片的扫描界面
 *
 */
class DirectoryScanView extends Widget implements ClickListener{

	/**
	 * 此页面属于哪个game
	 */
	SocialPhotoScreen ownerGame;
	/**
	 * 页面的x,y坐标
	 */
	private int originX, originY;
	/**
	 * 内边距
	 */
	int padding;
	/**
	 * 关闭按钮
	 */
	private Button2 menuView;
	/**
	 * 目录按钮
	 */
	HelpButton searchButton;
	/**
	 * 全盘扫描
	 */
	HelpButton fullScanButton;
	
	/**
	 * 当前选择的模式
	 */
	int selectedMode;
	/**
	 * 点击目录按钮之后，准备切换的模式
	 */
	int pendingMode;
	
	/**
	 * 扫描选项
	 */
	int scanOption;
	
	@Override
	public void draw(GL10 gl){
		// Must run before any button is positioned, because all three button fields stay null
		// until the first draw.
		createButtons();
		ownerGame.jhBg.draw(gl, ownerGame.viewWidth / 2, ownerGame.viewHeight / 2, 3);
		// Origin is the top-left of the centred background: an 800-wide view with a 600-wide
		// background gives originX 100.
		originX = (ownerGame.viewWidth - ownerGame.jhBg.getWidth()) / 2;
		originY = (ownerGame.viewHeight - ownerGame.jhBg.getHeight()) / 2;
		int startX = originX ;
		int startY = originY ;
		int xInterval = 0;
		int yInterval = 0;
		startX += padding;
		startY += padding;
		searchButton.setPosition(startX, startY);
		searchButton.draw(gl);
		xInterval = startX + searchButton.getWidth2() + padding/2;
		yInterval = startY + searchButton.getHeight2()/2;
		GlDrawer.getInstance(gl).drawText4(gl, "目录查找",
				xInterval, yInterval, ownerGame.textColor, ownerGame.outlineColor, 1, 6, ownerGame.textPaint);
		
		startX = originX + padding;
		// The second row sits one padding plus one button height below the first row's top.
		startY = startY + padding + fullScanButton.getHeight2();
		fullScanButton.setPosition(startX, startY);
		fullScanButton.draw(gl);
		xInterval = startX + fullScanButton.getWidth2() + padding/2;
		yInterval = startY + fullScanButton.getHeight2()/2;
		GlDrawer.getInstance(gl).drawText4(gl, "全盘扫描",
				xInterval, yInterval, ownerGame.textColor, ownerGame.outlineColor, 1, 6, ownerGame.textPaint);
		
		// Right edge of the close button lines up with the background's right edge, and its top
		// with the background's top.
		startX = originX + ownerGame.jhBg.getWidth() - menuView.getWidth2();
		startY = originY ;
		menuView.setPosition(startX, startY);
		menuView.draw(gl);
	}
	
	private void createButtons(){
		// menuView acts as the guard for all three buttons, so they are created together exactly
		// once.
		if(menuView == null){
			menuView = new Button2(getContext());
			menuView.setFocusBackground(ownerGame.btnPressed);
			menuView.setNormalBackground(ownerGame.btnNormal);
			menuView.setClickListener(this);
			
			searchButton = CommonUtils.createImageVisible(getContext(), searchButton, ownerGame.photoListIcon);
			searchButton.setTouchListener(new SearchButtonListener(this));
			
			fullScanButton = CommonUtils.createImageVisible(getContext(), fullScanButton, ownerGame.folderListIcon);
			fullScanButton.setTouchListener(new FullScanButtonListener(this));
		}
	}
	
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// 没有按钮处理该事件时，取消两个按钮的按下状态
		if ((menuView == null || !menuView.onTouchEvent2(event))
				&& (searchButton == null || !searchButton.onTouchEvent2(event))
				&& (fullScanButton == null || !fullScanButton.onTouchEvent2(event))) {
			if (searchButton != null) searchButton.setPressed(false);
			if (fullScanButton != null) fullScanButton.setPressed(false);
		}
		// Every event is reported as consumed, so touches never fall through the menu to widgets
		// behind it.
		return true;
	}
	
	protected DirectoryScanView() {
		super(null);
	}

	@Override
	public void recycle() {
	}
	
	@Override
	public boolean handle(Widget w){
		// Only the close button is routed here as a click listener; the two option buttons report
		// through their own touch listeners instead.
		if (w == menuView) {
			close();
		}//end if
		return true;
	}//end handle

	@Override
	public void close() {
		ownerGame.menuShown = false;
	}

}
