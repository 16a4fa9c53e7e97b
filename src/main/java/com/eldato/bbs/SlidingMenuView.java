/*
 * Horizontal pager that lays its children side by side and scrolls between them as numbered
 * screens, starting on screen 1. onInterceptTouchEvent claims a drag once horizontal movement
 * passes the touch slop; onTouchEvent then follows the finger with scrollBy and, on release, snaps
 * by fling speed or to the nearest screen. snapToScreen records targetScreen and starts the
 * Scroller. computeScroll advances the Scroller each frame and, when it ends, commits targetScreen
 * to currentScreen and resets it to -1. scrollToPrevious and scrollToNext act only when no snap is
 * pending and the Scroller is idle, and onMeasure also resizes the menu rows inside the tab view.
 */
package com.eldato.bbs;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.pokercity.xianmoOL.DK.R;

public class SlidingMenuView extends ViewGroup {

	public View bodyView;
	public View tabView;

	private Context context;

	/**
	 * The screen shown first; initScroller copies it into currentScreen.
	 */
	private int initialScreen = 1;
	private int currentScreen;
	/**
	 * Index being snapped to, or -1 when no snap is pending; computeScroll clears it once the
	 * animation ends.
	 */
	private int targetScreen = -1;

	private Scroller scroller;
	private VelocityTracker velocityTracker;

	/**
	 * Either REST or SCROLLING; once it is SCROLLING, onInterceptTouchEvent returns true, which
	 * routes the rest of the gesture to onTouchEvent.
	 */
	public int touchState = TOUCH_STATE_REST;

	private boolean dragging;
	/**
	 * When true, both touch methods consume every event and nothing scrolls.
	 */
	private boolean locked;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Fling threshold in pixels per second, matching the computeCurrentVelocity(1000) units in
	 * onTouchEvent.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private int touchSlop;

	/**
	 * Last x seen; during a drag, onTouchEvent moves it along so each scrollBy applies only the
	 * change since the previous event.
	 */
	private float downX;
	private float downY;

	public SlidingMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		this.context = context;
	}

	public SlidingMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initScroller();

		// Schedules MenuScrollRunnable to run on this view 50 ms after construction.
		postDelayed(new MenuScrollRunnable(this), 50);
	}

	private void initScroller() {

		scroller = new Scroller(getContext());

		currentScreen = initialScreen;

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}

	void enableDrawingCache() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setDrawingCacheEnabled(true);
		}
	}

	protected void snapToScreen(int whichScreen) {

		enableDrawingCache();

		// Clamps into the child range, so with two children a request for 5 becomes 1 and a
		// request for -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

		final boolean changingScreens = whichScreen != currentScreen;

		targetScreen = whichScreen;

		View focused = getFocusedChild();
		// Focus is cleared only when leaving the screen that holds it.
		if (focused != null && changingScreens && focused == getChildAt(currentScreen)) {
			focused.clearFocus();
		}

		// Screen positions are multiples of the tab view's width: with a 300-pixel tab, screen 1
		// sits at scrollX 300, and from scrollX 0 the delta is 300, so the animation lasts 600 ms.
		final int newX = whichScreen * tabView.getWidth();
		final int delta = newX - getScrollX();

		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();

	}

	public void measureMenus(int widthMeasureSpec, int heightMeasureSpec) {
		tabView = findViewById(R.id.sliding_tab);

		// Adds the tab's layout width to its current left and right edges and passes that sum
		// directly as the width spec.
		int adWidth = tabView.getLayoutParams().width + tabView.getLeft()
				+ tabView.getRight();
		tabView.measure(adWidth, heightMeasureSpec);

		LinearLayout layoutClose = (LinearLayout)tabView.findViewById(R.id.close_menu);
		layoutClose.getLayoutParams().height = (int) (BbsUtils.screenWidthRatio(context, 480) * 64);
		layoutClose.setLayoutParams(layoutClose.getLayoutParams());
		
		LinearLayout layoutSetNick = (LinearLayout) tabView.findViewById(R.id.set_nick);
		layoutSetNick.getLayoutParams().height = (int) (BbsUtils
				.screenWidthRatio(context, 480) * 64);
		layoutSetNick.setLayoutParams(layoutSetNick.getLayoutParams());

		LinearLayout layoutHistory = (LinearLayout) tabView.findViewById(R.id.publish_theme_history);
		layoutHistory.getLayoutParams().height = (int) (BbsUtils
				.screenWidthRatio(context, 480) * 64);
		layoutHistory.setLayoutParams(layoutHistory.getLayoutParams());

		// Reuses the history row's LayoutParams object, so both rows share one height and a change
		// to either affects both.
		LinearLayout layoutNew = (LinearLayout)tabView.findViewById(R.id.new_center);
		layoutNew.setLayoutParams(layoutHistory.getLayoutParams());
		
		bodyView = findViewById(R.id.sliding_body);
		// The body is measured with the parent's own width spec.
		final int width = widthMeasureSpec;
		bodyView.measure(width, heightMeasureSpec);
	}

	public void scrollToPrevious(BooleanCallback callback) {
		// Prefers the lower index and reports true; on screen 0, it moves to the higher index and
		// reports false instead. While a snap is pending or the Scroller is running, nothing moves
		// and the callback is not called.
		if (targetScreen == -1 && currentScreen > 0 && (scroller.isFinished())) {
			snapToScreen(currentScreen - 1);

			if (callback != null) {
				callback.onResult(true);
			}
			return;
		} else if (targetScreen == -1 && currentScreen < getChildCount() - 1
				&& (scroller.isFinished())) {
			snapToScreen(currentScreen + 1);

			if (callback != null) {
				callback.onResult(false);
			}
			return;
		}
	}

	void disableDrawingCache() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setDrawingCacheEnabled(false);
		}
	}

	/**
	 * Mirror of scrollToPrevious: prefers the higher index and falls back to the lower, with true
	 * still meaning lower and false meaning higher.
	 */
	public void scrollToNext(BooleanCallback callback) {
		if (targetScreen == -1 && currentScreen < getChildCount() - 1
				&& (scroller.isFinished())) {
			snapToScreen(currentScreen + 1);
			if (callback != null) {
				callback.onResult(false);
			}
			return;
		} else if (targetScreen == -1 && currentScreen > 0
				&& (scroller.isFinished())) {
			snapToScreen(currentScreen - 1);

			if (callback != null) {
				callback.onResult(true);
			}
			return;
		}
	}

	protected void snapToDestination() {
		final int screenWidth = tabView.getWidth();
		// Rounds to the nearest screen: with a 300-pixel width, scrollX 160 gives (160+150)/300 =
		// 1, and scrollX 140 gives 290/300 = 0.
		final int whichScreen = (getScrollX() + (screenWidth / 2))
				/ screenWidth;
		snapToScreen(whichScreen);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, scrollTo moves the view and its postInvalidate triggers another
		// draw, which calls computeScroll again; this loop drives the animation.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
		} else if (targetScreen != -1) {

			// The commit waits until the Scroller finishes, and clearing targetScreen lets
			// scrollToPrevious and scrollToNext act again.
			currentScreen = Math.max(0, Math.min(targetScreen, getChildCount() - 1));
			targetScreen = -1;
			disableDrawingCache();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final int scrollX = getScrollX();

		super.dispatchDraw(canvas);
		canvas.translate(scrollX, 0);
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		if (direction == View.FOCUS_LEFT) {
			if (getCurrentScreen() > 0) {
				snapToScreen(getCurrentScreen() - 1);
				return true;
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (getCurrentScreen() < getChildCount() - 1) {
				snapToScreen(getCurrentScreen() + 1);
				return true;
			}
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	int getCurrentScreen() {
		return currentScreen;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			child.setFocusable(true);
			child.setClickable(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (locked) {
			return true;
		}

		/*
		 * Shortcut the most recurring case: the user is in the dragging
		 * state and he is moving his finger. We want to intercept this
		 * motion.
		 */
		final int action = ev.getAction();
		// Once a drag is under way, every move is taken without checking the slop again.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (touchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// Remember location of down touch
			dragging = true;

			// A touch while the Scroller is still running starts in SCROLLING, so the moving
			// content is captured at once.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;

		case MotionEvent.ACTION_CANCEL:

		case MotionEvent.ACTION_UP:
			// Release the drag
			disableDrawingCache();
			touchState = TOUCH_STATE_REST;
			dragging = false;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - downX);
			final int yDiff = (int) Math.abs(y - downY);

			final int touchSlop = this.touchSlop;
			// Movement past the slop on either axis cancels the current child's long press, but
			// only horizontal movement starts scrolling.
			boolean xMoved = xDiff > touchSlop;
			boolean yMoved = yDiff > touchSlop;
			if (xMoved || yMoved) {
				if (xMoved) {
					// Scroll if the user moved far enough along the X axis
					touchState = TOUCH_STATE_SCROLLING;
					enableDrawingCache();
				}

				if (dragging) {
					dragging = false;
					getChildAt(currentScreen).cancelLongPress();
				}
			}
			break;
		}

		return touchState != TOUCH_STATE_REST;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right at their measured widths, all at top 0; GONE children
		// take no space.
		int childLeft = 0;
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measureMenus(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (locked) {
			return true;
		}

		// The tracker is created on the first event and released after a scrolling release, so the
		// next drag starts with a fresh one.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			/*
			 * If being flinged and user touches, stop the fling. isFinished
			 * will be false if being flinged.
			 */
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			// Remember where the motion event started
			downX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchState == TOUCH_STATE_SCROLLING) {
				// Scroll to follow the finger
				scrollBy((int) (downX - x), 0);
				downX = x;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();
				// Positive x velocity means the finger moved right, which selects the lower index:
				// on screen 1, 1500 px/s snaps to 0, while 600 px/s falls through to
				// snapToDestination.
				if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
					snapToScreen(currentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
					snapToScreen(currentScreen + 1);
				} else {
					snapToDestination();
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}

			touchState = TOUCH_STATE_REST;
			break;
		}

		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);

		postInvalidate();
	}

	public void setCurrentScreen(int currentScreen) {
		// Only the index changes and a redraw is requested; the scroll offset stays where it is.
		this.currentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
		invalidate();
	}
}
