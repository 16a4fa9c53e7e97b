/*
 * Transparent camera overlay. onDraw paints a dark strip on the right that holds the capture
 * button, with a back icon above it and a focus marker chosen by focusState. It also records the
 * button positions that onTouchEvent hit-tests. Presses swap in the pressed images. A release on
 * the capture button calls CamerMain.instance.startCapture(true) at most once, and a release on
 * the back icon calls closeActivity. The constructor publishes the view through the static
 * instance, which releaseBitmaps clears after recycling the bitmaps.
 */
package com.eldato.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldato.XianMo_OL.DebugLog;
import com.pokercity.xianmoOL.DK.R;

public class MyView extends View {
	private Bitmap cameraUpBitmap;// up btn image
	private Bitmap cameraDownBitmap;// down btn image
	private Bitmap backBitmap;
	private Bitmap backPressedBitmap;
	private Bitmap currentCameraBitmap;
	private Bitmap currentBackBitmap;
	private Bitmap focusRedBitmap;
	private Bitmap focusBlueBitmap;
	/**
	 * Applied on both sides of the capture button, so the strip is the button width plus 20.
	 */
	int margin = 10;// 摄像头和边框的距离
	/**
	 * Computed by onDraw and read by onTouchEvent; they stay 0 until the first draw.
	 */
	int buttonY;// 按钮坐标(y)
	int buttonX;// 按钮坐标(x)
	int backX;
	int backY;
	/**
	 * 1 draws the red marker, and 2 or 3 the blue one. State 3 is shown for a single draw and then
	 * reset to -1; other values draw nothing.
	 */
	public int focusState = -1;// 聚焦状态
	/**
	 * Set on the first capture release and never cleared in this class, so later releases do not
	 * capture again.
	 */
	boolean pressed;
	/**
	 * Field initializers run after the View constructor, so getResources() already has a context
	 * here.
	 */
	private Resources resources = getResources();
	public static MyView instance;
	private Paint paint = new Paint();

	public MyView(Context context, AttributeSet attrs) {
		// Only the context reaches View; attrs is not passed on.
		super(context);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// Alpha 0 makes the background fully transparent.
		setBackgroundColor(Color.argb(0, 0, 255, 0));// 设置背景色
		setFocusable(true);
		loadBitmaps();
		instance = this;
	}

	/**
	 * 加载图片和数据
	 */
	private void loadBitmaps() {
		cameraUpBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.btn_camera_up);
		currentCameraBitmap = cameraUpBitmap;
		cameraDownBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.btn_camera_down);
		backBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_back);
		currentBackBitmap = backBitmap;
		backPressedBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.icon_back_pressed);
		focusRedBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.camera_focusing_red);
		focusBlueBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.camera_focusing_blue);

	}

	/**
	 * 释放资源
	 */
	public void releaseBitmaps() {
		if (null != backBitmap && !backBitmap.isRecycled()) {
			backBitmap.recycle();
			backBitmap = null;
		}
		if (null != backPressedBitmap && !backPressedBitmap.isRecycled()) {
			backPressedBitmap.recycle();
			backPressedBitmap = null;
		}
		// currentCameraBitmap aliases cameraUpBitmap or cameraDownBitmap. The isRecycled checks
		// below keep the shared bitmap from being recycled twice.
		if (null != currentCameraBitmap && !currentCameraBitmap.isRecycled()) {
			currentCameraBitmap.recycle();
			currentCameraBitmap = null;
		}
		if (null != cameraUpBitmap && !cameraUpBitmap.isRecycled()) {
			cameraUpBitmap.recycle();
			cameraUpBitmap = null;
		}
		if (null != cameraDownBitmap && !cameraDownBitmap.isRecycled()) {
			cameraDownBitmap.recycle();
			cameraDownBitmap = null;
		}
		if (null != focusRedBitmap && !focusRedBitmap.isRecycled()) {
			focusRedBitmap.recycle();
			focusRedBitmap = null;
		}
		if (null != focusBlueBitmap && !focusBlueBitmap.isRecycled()) {
			focusBlueBitmap.recycle();
			focusBlueBitmap = null;
		}
		instance=null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		DebugLog.print("================onDraw(Canvas canvas)========================");
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(50, 0, 0, 0));
		// Strip width example: a 100-pixel button gives a 120-pixel strip along the full right
		// edge, filled with black at alpha 50.
		int rightW = currentCameraBitmap.getWidth() + margin * 2;
		Rect rect = new Rect(getWidth() - rightW, 0, getWidth(), getHeight());
		canvas.drawRect(rect, paint);// 摄像头部分背景色
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		buttonY = getHeight() / 2 - currentCameraBitmap.getHeight() / 2;// 按钮坐标(y)
		buttonX = getWidth() - currentCameraBitmap.getWidth() - margin;// 按钮坐标(x)
		canvas.drawBitmap(currentCameraBitmap, buttonX, buttonY, paint);
		// The back icon is centred over the capture button's column, 20 pixels from the top.
		backX = buttonX + currentCameraBitmap.getWidth() / 2
				- currentBackBitmap.getWidth() / 2;
		backY = 20;
		canvas.drawBitmap(currentBackBitmap, backX, backY, paint);
		if (focusState == 1 && focusRedBitmap != null) {
			// Centres the marker in the area left of the strip. Width 1280, rightW 120 and an
			// 80-pixel marker give x = 640 - 40 - 60 = 540.
			int x = getWidth() / 2 - focusRedBitmap.getWidth() / 2 - rightW
					/ 2;
			int y = getHeight() / 2 - focusRedBitmap.getHeight() / 2;
			canvas.drawBitmap(focusRedBitmap, x, y, paint);
		} else if ((focusState == 2 && focusBlueBitmap != null)
				|| (focusState == 3 && focusBlueBitmap != null)) {
			int x = getWidth() / 2 - focusBlueBitmap.getWidth() / 2 - rightW
					/ 2;
			int y = getHeight() / 2 - focusBlueBitmap.getHeight() / 2;
			canvas.drawBitmap(focusBlueBitmap, x, y, paint);
		}

		// Resetting state 3 and invalidating makes the next draw remove the blue marker.
		if (focusState == 3) {
			focusState = -1;
			this.invalidate();
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit tests use strict bounds, so touches exactly on an image edge miss.
		int x = (int) event.getX();
		int y = (int) event.getY();
		DebugLog.print("onTouch(View v, MotionEvent event)onTouch(View v, MotionEvent event)onTouch(View v, MotionEvent event)");
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (x > buttonX && x < buttonX + currentCameraBitmap.getWidth()
					&& y > buttonY
					&& y < buttonY + currentCameraBitmap.getHeight()) {
				currentCameraBitmap = cameraDownBitmap;
				invalidate();
			} else  if (x > backX && x < backX + currentBackBitmap.getWidth()
					&& y > backY
					&& y < backY + currentBackBitmap.getHeight()) {
				currentBackBitmap = backPressedBitmap;
				invalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A release outside both images leaves any pressed image in place until a MOVE or
			// other non-DOWN, non-UP event resets it.
			if (x > buttonX && x < buttonX + currentCameraBitmap.getWidth()
					&& y > buttonY
					&& y < buttonY + currentCameraBitmap.getHeight()) {
				currentCameraBitmap = cameraUpBitmap;
				invalidate();

				if (CamerMain.instance != null && !pressed) {
					pressed=true;
					CamerMain.instance.startCapture(true);
				}
			} else  if (x > backX && x < backX + currentBackBitmap.getWidth()
					&& y > backY
					&& y < backY + currentBackBitmap.getHeight()) {
				currentBackBitmap = backBitmap;
				invalidate();
				
				if (CamerMain.instance != null) {
					CamerMain.instance.closeActivity();
				}
			}
		} else {
			currentCameraBitmap = cameraUpBitmap;
			currentBackBitmap = backBitmap;
			invalidate();
		}
		// Every event is consumed.
		return true;
	}

}
