/*
 * Base class for widgets drawn with OpenGL. It holds position, size, margins, alignment, the
 * visible, removed and enabled flags, and the listeners. Subclasses supply draw, recycle and
 * close. onTouchEvent2 turns raw MotionEvents into press, release, click, long-press and touch
 * callbacks. A click needs an ACTION_DOWN and then an ACTION_UP on the same instance, because the
 * pressed flag, the down time, the down point and the long-press timer are kept in fields between
 * the two events.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.util.Tools;

import java.util.Timer;

import javax.microedition.khronos.opengles.GL10;

public abstract class Widget {
	private Context context;
	// 尺寸及相关属性
	private int x, y, width, height;
	/**
	 * The widget starts visible and enabled. isShown also reports false once setRemoved(true) has
	 * been called.
	 */
	private boolean autoWidth, autoHeight, visible = true, enabled = true;
	// 边距、对齐等样式
	private int marginLeft, marginTop, marginRight, marginBottom;
	private int gravity;// 对齐方式
	// 状态相关属性
	private boolean pressed;// 当前是否按下
	private boolean hasFocus;// 是否获得焦点
	private boolean removed;// 是否已经被移除
	/**
	 * When set, a disabled widget still records presses and fires its listeners, because every
	 * listener check in onTouchEvent2 tests forceTouch || isEnabled().
	 */
	private boolean forceTouch;// 是否强制接收触屏事件
	private int layer;// 绘制时的层次

	// 监听相关属性
	private ClickListener clickListener;// 单击事件
	/**
	 * A LongPressTask is scheduled on ACTION_DOWN only while this field is non-null.
	 */
	SelectionListener longPressListener;// 长按事件
	private ToggleListener2 pressListener;// 按下事件
	private HoverListener releaseListener;// 放开事件
	private TouchListener touchListener;// 触屏事件
	
	private long pressTime;//按下的时间
	/**
	 * A press held this long or longer (1000 ms) is not reported as a click when it is released.
	 * The long-press task has its own 2000 ms delay.
	 */
	private int longPressMillis=1*1000;
	/**
	 * A new Timer is created on each qualifying ACTION_DOWN. It is cancelled and cleared on
	 * ACTION_UP, or when a later event falls outside the bounds.
	 */
	private Timer longPressTimer;// 长按定时器
	private int downX, downY;// 按下时的坐标
	

	/**
	 * 构造函数
	 * 
	 * @param context 上下文
	 */
	public Widget(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public int getLayer() {
		return layer;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public int getMarginTop() {
		return marginTop;
	}

	/**
	 * 获取对齐方式
	 * 
	 * @return int
	 */
	public int getGravity() {
		return gravity;
	}

	public TouchListener getTouchListener() {
		return touchListener;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean isAutoHeight() {
		return autoHeight;
	}

	public boolean isAutoWidth() {
		return autoWidth;
	}

	public boolean isRemoved() {
		return removed;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean hasFocus() {
		return hasFocus;
	}

	public boolean isShown() {
		return (!removed) && (visible);
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setLongPressListener(SelectionListener longPressListener) {
		this.longPressListener = longPressListener;
	}

	public void setPressListener(ToggleListener2 pressListener) {
		this.pressListener = pressListener;
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * 绘制当前视图
	 */
	public abstract void draw(GL10 gl);

	public boolean onTouchEvent2(MotionEvent ev) {
		boolean handled = false;
		if(!this.isShown()) {//如果该视图不可见或已被删除，那么就忽略此响应事件
			handled = false;
		}else {
			float x = ev.getX();
			float y = ev.getY();
			//先看看触摸事件是否在该视图范围内，若不在则直接返回，否则由单个View或各个ViewGroup分别进行处理。
			if(x < this.getX() || y <this.getY() || x >this.getX() + this.getWidth2() || y>this.getY()+this.getHeight2()) {
				// The bounds test includes the right and bottom edges. With x=10 and width=100, a
				// touch at 110 is inside and a touch at 111 is outside. A touch that drifts out of
				// bounds drops the press, so a later ACTION_UP produces no click.
				pressed = false;//重置按下状态
				if(longPressTimer != null) {//关闭长按检测程序
					longPressTimer.cancel();
					longPressTimer = null;
				}
				pressTime = 0;
				handled = false;//没在这个视图区域内不处理触摸事件
			}else {
				if(ev.getAction() == MotionEvent.ACTION_DOWN) {
					if((forceTouch) || (isEnabled())) {//可用或强制接收触屏时记录按下状态
						// The down point and time are recorded only when the widget is enabled or
						// forced, so a disabled widget never reaches the click test.
						pressed =true;
						//记录按下的坐标和时间，用于判断单击事件
						downX = (int)ev.getX();
						downY = (int)ev.getY();
						pressTime = System.currentTimeMillis();
					}
					//调用按下事件监听器
					if(((forceTouch) || (isEnabled())) && (this.pressListener != null)) {
						this.pressListener.handle(this);
					}
					//开始检测是否为长按事件，若大于指定的时间，则生成长按事件消息
					if(((forceTouch) || (isEnabled())) && (this.longPressListener != null)) {
						longPressTimer = new Timer();
						LongPressTask lptask = new LongPressTask(this);
						// The task runs after 2000 ms unless ACTION_UP or an out-of-bounds event
						// cancels the timer first.
						longPressTimer.schedule(lptask, 2000);
						System.out.println("长按计时开始");
					}
				}else if(ev.getAction() == MotionEvent.ACTION_UP) {
					//先关闭长按检测
					if(longPressTimer != null) {
						longPressTimer.cancel();
						longPressTimer = null;
					}
					// A click needs a recorded press, a release under 1000 ms after it, and a
					// release point less than 10 px from the down point on each axis. For example,
					// down at (50,50) and up at (58,45) after 300 ms gives a click. An up at
					// (61,50) does not, because dx is 11.
					if(pressed) {
						pressed = false;//重置按下状态
						//调用放开事件监听器
						if(((forceTouch) || (isEnabled())) && (this.releaseListener != null)) {
							this.releaseListener.handle(this);
						}
						
						//判断是否为单击事件
						if((pressTime > 0)&&(System.currentTimeMillis()-pressTime < longPressMillis) && ((forceTouch) || (isEnabled())) && (this.clickListener != null)
						 && (Math.abs(ev.getX() - downX) < 10) && (Math.abs(ev.getY() - downY) < 10)) {
							downX = 0;
							downY = 0;
							this.clickListener.handle(this);
						}
					}
					downX = 0;
					downY = 0;
				}
				// The return value depends only on the touch listener. Clicks and presses alone
				// report the event as unhandled. Because && short-circuits, onTouch is not called
				// without a listener or while disabled and not forced.
				handled = ((forceTouch) || (isEnabled())) && (this.touchListener != null) && (Tools.rectIntersects(getX(), getY(),getWidth2(),getHeight2(),(int)ev.getX(),(int)ev.getY(),1,1)) && this.touchListener.onTouch(this, ev);
			}
		}
		return handled;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public ClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * After setAutoWidth, width is -1, and while it is -1 the bounds test in onTouchEvent2 accepts
	 * no point.
	 */
	public int getWidth2() {
		return width;
	}

	public abstract void recycle();

	public abstract void close();

	/**
	 * Goes through setWidth and setHeight, so a negative value switches that axis to automatic
	 * sizing.
	 */
	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	public void setAutoHeight(boolean autoHeight) {
		this.autoHeight = autoHeight;
		// Height becomes -1 whatever flag is passed.
		this.height = -1;
	}

	public void setAutoWidth(boolean autoWidth) {
		this.autoWidth = autoWidth;
		this.width = -1;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHeight(int height) {
		this.height = height;
		// A negative height turns automatic height on, so setHeight(-1) has the same effect as
		// setAutoHeight(true).
		if (height >= 0)
			this.autoHeight = false;
		else
			this.autoHeight = true;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setMargins(int margin) {
		this.marginLeft = margin;
		this.marginTop = margin;
		this.marginRight = margin;
		this.marginBottom = margin;
	}

	public int getHeight2() {
		return height;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	/**
	 * Sets the left and right margins together.
	 */
	public void setHorizontalPadding(int padding) {
		this.marginLeft = padding;
		this.marginRight = padding;
	}

	/**
	 * Sets the top and bottom margins together.
	 */
	public void setVerticalPadding(int padding) {
		this.marginTop = padding;
		this.marginBottom = padding;
	}

	/**
	 * 设置对齐方式
	 * 
	 * @param gravity int
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setWidth(int width) {
		this.width = width;
		// Same rule as setHeight: a negative width turns automatic width on, and zero or more
		// turns it off.
		if (width >= 0)
			this.autoWidth = false;
		else
			this.autoWidth = true;
	}
}
