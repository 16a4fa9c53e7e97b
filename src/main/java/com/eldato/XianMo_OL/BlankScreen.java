package com.eldato.XianMo_OL;

import android.view.MotionEvent;

import com.eldato.UI.Widget;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

/**
 * An empty screen shown while the game's data is released: it covers the whole logical view in
 * black and swallows every touch, so nothing underneath can be drawn into or used until it is
 * removed.
 */
class BlankScreen extends Widget {
	static final String logTag = BlankScreen.class.getSimpleName() + " ";

	BlankScreen() {
		super(App.getInstance().getAppContext());
		setPosition(0, 0);
		setSize(GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
		DebugLog.logCall(logTag, "BlankScreen", "显示空白屏");
	}

	@Override
	public void draw(GL10 gl) {
		if (isShown()) {
			GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 0xFF000000,
					true);
		}
	}

	/**
	 * Consumes every touch while shown, wherever it lands.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent ev) {
		return isShown();
	}

	@Override
	public void recycle() {
		// Draws with GlDrawer only and holds no texture.
	}

	@Override
	public void close() {
		setRemoved(true);
	}
}
