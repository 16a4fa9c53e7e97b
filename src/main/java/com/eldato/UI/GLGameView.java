/*
 * GL surface that hosts the game. initView builds three full-view widget groups and installs a
 * GameRenderer on a surface with 8 bits per RGBA channel and a 16-bit depth buffer. Other code
 * feeds it through queues and lists kept here: runnables, texture releases, picture frames and
 * TileMap2 listeners. The draw helpers paint debug text and a help banner with a GL10 handle.
 * onTouchEvent scales each touch into game coordinates and passes it down a fixed priority chain:
 * messageViewGroup first, then the banner, then either CityScene with topLayer and dialogLayer or
 * LoginScreen, depending on the static mode.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ErrorLogger;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;

import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class GLGameView extends GLSurfaceView {
	static final String tag = GLGameView.class.getSimpleName() + " ";
	public static boolean ready;
	/**
	 * onTouchEvent compares mode with these. stateActive (1) routes touches to CityScene and
	 * stateIdle (0) to LoginScreen; any other value reaches no handler after the banner check.
	 */
	public static byte stateIdle = 0;
	public static byte stateActive = 1;
	public static byte mode = 0;
	public static boolean showFps = false;// 是否显示FPS
	public static boolean showMemory = false;// 是否显示手机内存
	public static boolean showServerTime = false;// 是否显示服务器时间
	public static int pixelFormat = 1;// PixelFormat.RGBA_8888
	private Paint textPaint;

	// 刷新次数
	private static int frameCount = 0;

	// 总耗时计数
	private static int totalTimeTotal = 0;

	// 精灵耗时计数
	private static int magicTimeTotal = 0;

	// 其它耗时计数
	private static int otherTimeTotal = 0;

	public static GL10 gl;
	/**
	 * Static, so each new GLGameView replaces the renderer held here.
	 */
	private static GameRenderer renderer;

	/**
	 * initView sizes all three groups to the GL view. messageViewGroup sees touches first, while
	 * topLayer and dialogLayer receive them only in some CityScene states.
	 */
	GLViewGroup topLayer, messageViewGroup;
	public GLViewGroup dialogLayer;

	/**
	 * Created on the first add by addPicFrame, addPicFrameB and addPicFrameC, and dropped whole by
	 * clearPicFrames.
	 */
	ArrayList picFrames, picFramesB, picFramesC;

	/**
	 * Each list is created lazily by its matching addListener method. removeListener searches all
	 * three, and clearListeners drops them.
	 */
	ArrayList listenersR, listenersS, listenersT;

	Texture2D menuBackground;

	/**
	 * Task queue filled by queueRunnable(Runnable). Duplicates by equals are skipped, and
	 * clearRunnables discards pending tasks.
	 */
	Vector runnables;

	boolean uiAdded;

	private Context context;

	long frameStart;

	/**
	 * Milliseconds per frame set by setFpsLimit, or 0 when no usable limit was given.
	 */
	int fpsInterval;
	/**
	 * drawFps reads, logs and averages these per-frame timings and rates.
	 */
	long totalTime;
	long magicTime;
	long otherTime;
	long realFps;
	long idleFps;
	// 真实帧数累计
	private static float realFpsTotal;
	// 休眠帧数累计
	private static float idleFpsTotal;
	/**
	 * Set by showHelp. While true, touches not taken by the message layer go only to closeButton
	 * or menuView.
	 */
	boolean hasBanner;// 是否有公告
	Button2 closeButton;
	ItemList menuView;
	TextLayout menuTextLayer;
	String bannerTitle;
	String bannerText;
	/**
	 * Textures handed to releaseTexture, each stored once.
	 */
	Vector observers;

	public GLGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// context is stored before initView because the layer groups are built from it.
		this.context = context;
		initView();
	}

	public GLGameView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Does nothing unless showFps is set. Otherwise each call logs the current frame and adds it
	 * to the static totals; the tenth call logs averages and resets. Example: ten totalTime values
	 * summing to 205 log an average of 20 because the int division truncates, while the fps
	 * averages use float division.
	 */
	void drawFps(GL10 gl2) {
		if (showFps) {
			DebugLog.logDebug("帧数", "真实fps:" + realFps + ",休眠fps:" + idleFps);
			DebugLog.logDebug("耗时", "所有t:" + totalTime + ",地图精灵t:" + magicTime + ",其它t:"
					+ otherTime);
			frameCount++;
			totalTimeTotal += totalTime;
			magicTimeTotal += magicTime;
			otherTimeTotal += otherTime;
			idleFpsTotal += idleFps;
			realFpsTotal += realFps;
			// 每10帧输出一次平均值
			if (frameCount == 10) {
				DebugLog.logDebug("平均耗时", "总耗时：" + totalTimeTotal / 10 + "  精灵耗时："
						+ magicTimeTotal / 10 + "  其他耗时：" + otherTimeTotal / 10);
				DebugLog.logDebug("平均帧数", "平均真实帧数：" + realFpsTotal / 10.0F
						+ "  平均休眠帧数：" + idleFpsTotal / 10.0F);
				frameCount = 0;
				totalTimeTotal = 0;
				magicTimeTotal = 0;
				otherTimeTotal = 0;
				realFpsTotal = 0;
				idleFpsTotal = 0;
			}
		}
	}

	/**
	 * Draws two red text rows at x 10 when showMemory is set. Row n sits at 300 + (5 + font
	 * height) * n, so a 20-pixel font puts the rows at y 350 and 375. The JVM figures are shifted
	 * right by 10, which shows them in KiB.
	 */
	void drawMemory(GL10 gl) {
		if (showMemory) {
			Paint paint = Tools.createDefaultPaint();
			paint.setColor(Color.RED);
			CommonUtils.drawGlText(gl, "手机总内存: "
					+ CommonUtils.getTotalMemory(context) + ", 可用内存: "
					+ CommonUtils.getMemoryInfo(context), 10,
					300 + (5 + Tools.getFontHeight(paint)) * 2, 20, paint);
			CommonUtils.drawGlText(gl, "最大内存:"
					+ (Runtime.getRuntime().maxMemory() >> 10) + ",总内存:"
					+ (Runtime.getRuntime().totalMemory() >> 10) + ",剩余内存="
					+ (Runtime.getRuntime().freeMemory() >> 10), 10, 300
					+ (5 + Tools.getFontHeight(paint)) * 3, 20, paint);
		}
	}

	/**
	 * Uses row 2 of the same layout as drawMemory, at y 300 + (5 + font height) * 2.
	 */
	void drawServerTime(GL10 gl) {
		if (showServerTime) {
			Paint paint = Tools.createDefaultPaint();
			paint.setColor(Color.RED);
			CommonUtils.drawGlText(gl, "服务器时间: "
					+ CommonUtils.formatDateTime(GameData.getServerTime()), 10,
					(5 + Tools.getFontHeight(paint)) * 2 + 300, 20, paint);
		}
	}

	/**
	 * Draws the help banner centred on the view. The background texture loads on first use and is
	 * retried on later calls while it is null. The close button, text layer and menuView are built
	 * only on the first successful call, which fixes their positions and the bannerText they show.
	 */
	void drawMenu(GL10 gl2) {
		if (menuBackground == null) {
			menuBackground = ResourcePool.getTexture(
					"/ui/menu_bg33.png", 24);
		}
		if (menuBackground != null) {
			int x = (GlDrawer.getViewWidth() - menuBackground.getWidth()) / 2;
			int y = (GlDrawer.getViewHeight() - menuBackground.getHeight()) / 2;
			// The close button is placed at the top, with its right edge on the background's right
			// edge.
			if (closeButton == null) {
				closeButton = CommonUtils
						.createLabel(
								getContext(),
								closeButton,
								"",
								ResourcePool.getTexture(
										"/btn/menu_close.png",
										24),
								ResourcePool.getTexture(
										"/btn/menu_closepress.png",
										24));
				closeButton.setClickListener(new GameViewResetListener(this));
				closeButton.setPosition(
						x + menuBackground.getWidth()
								- closeButton.getWidth2(), y);
			}
			if (menuView == null) {
				textPaint = Tools.createDefaultPaint();
				textPaint.setAntiAlias(true);
				textPaint.setTextSize(15);
				textPaint.setFakeBoldText(true);
				int width = menuBackground.getWidth() - 100;
				// The visible height fits seven lines, with 18-pixel spacing between them and none
				// after the last. A 17-pixel font gives (17 + 18) * 7 - 18 = 227.
				int height = (Tools.getFontHeight(textPaint) + 18) * 7 - 18;
				menuTextLayer = new TextLayout(getContext(), textPaint,
						24);
				menuTextLayer.setSize(width, height);
				menuTextLayer.setSpacing(18);
				menuTextLayer.addText(bannerText,
						"|", Color.WHITE);
				// The text layer is then resized to the full text height, which may exceed the
				// seven-line height given to menuView, its clip area.
				menuTextLayer
						.setSize(width, menuTextLayer.getTotalHeight());
				menuView = new ItemList(getContext());
				menuView.setPosition(x + 50, y + 60);
				menuView.setSize(width + 10, height);
				menuTextLayer.setClipArea(menuView);
				menuView.addChild(menuTextLayer);
				menuView.setOrientation(0);
			}
			// The body was measured at size 15. The title below is drawn at 16, and this size is
			// set again every frame.
			textPaint.setTextSize(16);
			menuBackground.draw(gl2, x, y, 20);
			closeButton.draw(gl2);
			GlDrawer.getInstance(gl2).drawText4(gl2, bannerTitle, x + menuBackground.getWidth() / 2,
					y + 16, 0xFFFFFF00, Color.BLACK, 1, 3,
					textPaint);
			menuView.draw(gl2);
		}
	}

	/**
	 * The groups take whatever view size GlDrawer reports at this moment. GLSurfaceView requires
	 * the EGL config (RGBA 8 bits each, 16-bit depth, no stencil) to be chosen before setRenderer.
	 */
	private void initView() {
		topLayer = new GLViewGroup(context);
		topLayer.setSize(GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
		dialogLayer = new GLViewGroup(context);
		dialogLayer.setSize(GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
		messageViewGroup = new GLViewGroup(context);
		messageViewGroup.setSize(GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
		 this.setEGLConfigChooser(8, 8, 8, 8, 16 , 0);
		getHolder().setFormat(pixelFormat);
		renderer = new GameRenderer(this);
		setRenderer(renderer);
		TimerManager.getInstance();
	}

	/**
	 * Returns the first child whose mode equals type and whose id equals subType, or null. Every
	 * child is cast to DialogUtil, so the group must hold only DialogUtil widgets or a
	 * ClassCastException is thrown.
	 */
	public DialogUtil getMessageAt(int type, int subType) {
		if (messageViewGroup != null) {
			int count = messageViewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				Widget child = messageViewGroup.getChild(i);
				if (((DialogUtil) child).mode == type
						&& ((DialogUtil) child).id == subType) {
					return (DialogUtil) child;
				}
			}
		}
		return null;
	}

	/**
	 * Loads the map, then its tiles from pics with resId, and appends it to picFrames. The B and C
	 * variants below differ only in the list they use.
	 */
	public TileMap addPicFrame(String map, int resId) {
		TileMap newFrame = new TileMap();
		newFrame.load(map);
		newFrame.loadTiles("pics", resId);
		if (picFrames == null) {
			picFrames = new ArrayList();
		}
		picFrames.add(newFrame);
		return newFrame;
	}

	/**
	 * Drops tasks not yet run. The next queueRunnable(Runnable) starts a new Vector.
	 */
	public void clearRunnables() {
		runnables = null;
	}

	/**
	 * Releases the ResourcePool texture group on the GL thread (callers pass id and -id).
	 */
	public void releaseTextures(final int taskType) {
		queueRunnable(new ViewIntRunnable(this, taskType));
	}

	/**
	 * UI加到topLayer上
	 */
	public void queueRunnable(Widget r) {
		if (topLayer != null) {
			if (r != null) {
				topLayer.addView(r);
			}
		}
	}

	public void addListenerR(TileMap2 newListener) {
		if (listenersR == null) {
			listenersR = new ArrayList();
		}
		listenersR.add(newListener);
	}

	/**
	 * Null is ignored. A texture queued twice is kept once, because Vector.contains compares with
	 * equals.
	 */
	public void releaseTexture(Texture2D t) {
		if (t != null) {
			if (observers == null) {
				observers = new Vector();
			}
			if (!observers.contains(t)) {
				observers.add(t);
			}
		}
	}

	/**
	 * 加入任务队列
	 */
	public void queueRunnable(Runnable r) {
		if (runnables == null) {
			runnables = new Vector();
		}
		if (!runnables.contains(r)) {
			runnables.add(r);
		}
	}

	/**
	 * Sets the banner that drawMenu shows and that onTouchEvent routes touches to. If menuView
	 * already exists, its text is not rebuilt here.
	 */
	public void showHelp(String title, String text) {
		this.bannerTitle = title;
		this.bannerText = text;
		hasBanner = true;
	}

	public TileMap addPicFrameB(String map, int resId) {
		TileMap newFrame = new TileMap();
		newFrame.load(map);
		newFrame.loadTiles("pics", resId);
		if (picFramesB == null) {
			picFramesB = new ArrayList();
		}
		picFramesB.add(newFrame);
		return newFrame;
	}

	public void clearPicFrames() {
		picFrames = null;
		picFramesB = null;
		picFramesC = null;
	}

	/**
	 * Releases the GlDrawer text-texture group on the GL thread (callers pass id and -id).
	 */
	public void clearGroup(final int taskType) {
		queueRunnable(new ViewIntCallRunnable(this, taskType));
	}

	/**
	 * Null views are ignored. messageViewGroup is the first group to see touches.
	 */
	public void addMessageViewV(Widget view) {// 最上面的弹出框
		if (messageViewGroup != null) {
			if (view != null) {
				messageViewGroup.addView(view);
			}
		}
	}

	public void addListenerS(TileMap2 newListener) {
		if (listenersS == null) {
			listenersS = new ArrayList();
		}
		listenersS.add(newListener);
	}

	public TileMap addPicFrameC(String map, int resId) {
		TileMap newFrame = new TileMap();
		newFrame.load(map);
		newFrame.loadTiles("pics", resId);
		if (picFramesC == null) {
			picFramesC = new ArrayList();
		}
		picFramesC.add(newFrame);
		return newFrame;
	}

	public void clearListeners() {
		listenersR = null;
		listenersS = null;
		listenersT = null;
	}

	public void removeMessageView(Widget messageView) {
		if (messageViewGroup != null) {
			if (messageView != null) {
				messageViewGroup.removeView(messageView);
			}
		}
	}

	public void addListenerT(TileMap2 newListener) {
		if (listenersT == null) {
			listenersT = new ArrayList();
		}
		listenersT.add(newListener);
	}

	/**
	 * True when any child has the given mode. Like getMessageAt, it casts every child to
	 * DialogUtil.
	 */
	public boolean hasMessageOfType(int type) {
		if (messageViewGroup != null) {
			int count = messageViewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				Widget w = messageViewGroup.getChild(i);
				if (((DialogUtil) w).mode == type) {
					return true;
				}
			}
		}
		return false;
	}

	public void updateTopLayer() {
		if (topLayer != null) {
			topLayer.removeAllViews();
		}
	}

	/**
	 * Brings messageView to the front of messageViewGroup; the view is not removed.
	 */
	public void removeMessageViewV(Widget messageView) {
		if (messageViewGroup != null) {
			if (messageView != null) {
				messageViewGroup.bringToFront(messageView);
			}
		}
	}

	/**
	 * Removes the first occurrence from each list that exists, so a listener added to several
	 * lists leaves all of them.
	 */
	public void removeListener(TileMap2 l) {
		if (listenersR != null) {
			listenersR.remove(l);
		}
		if (listenersS != null) {
			listenersS.remove(l);
		}
		if (listenersT != null) {
			listenersT.remove(l);
		}
	}

	/**
	 * Clears dialogLayer; messageViewGroup is cleared by updateMessageViewGroup instead.
	 */
	public void updateMessageLayer() {
		if (dialogLayer != null) {
			dialogLayer.removeAllViews();
		}
	}

	public void updateMessageViewGroup() {
		if (messageViewGroup != null) {
			messageViewGroup.removeAllViews();
		}
	}

	public GLViewGroup getMessageViewGroup() {
		return messageViewGroup;
	}

	@Override
	public void onPause() {
		// Only logs. super.onPause is not called, so GLSurfaceView does not pause its render
		// thread here.
		DebugLog.logCall(tag, "onPause", "onPause()");
	}

	@Override
	public void onResume() {
		// super.onResume is not called either, so this only logs.
		DebugLog.logCall(tag, "onResume", "onResume()");
	}

	/**
	 * View接管屏幕点击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any exception during dispatch is logged, and the event is still reported as handled.
		try {
			// 把屏幕坐标换算成游戏坐标
			event.setLocation(event.getX() / GlDrawer.getScaleX(), event.getY() / GlDrawer.getScaleY());

			// Coordinates are already scaled at this point: with a scale of 1.5, a touch at screen
			// x 300 is stored as 200. Every event updates scrollOffsets before any handler sees
			// it.
			if (CityScene.scrollOffsets != null) {
				CityScene.scrollOffsets[0] = (int) (event.getX() );
				CityScene.scrollOffsets[1] = (int) (event.getY() );
			}
			// Dispatch holds this view's monitor, so it does not interleave with other code
			// synchronized on the view.
			synchronized (this) {
				// 先分发最上面的输入
				if (messageViewGroup != null
						&& messageViewGroup.getChildCount() > 0) {
					// A consumed event stops here. Otherwise a message of type 0 or 1 still blocks
					// every handler below.
					if (messageViewGroup.onTouchEvent2(event)) {
						return true;
					}
				}
				// hasMessageOfType walks the group once per type. If either type is present, the
				// event is swallowed.
				if (hasMessageOfType(1)
						|| hasMessageOfType(0)) {
					// 有类型1或0的消息框时不处理
				} else if (App.getInstance().getLoadView().getVisibility() == View.VISIBLE) {
					DebugLog.logCall(tag, "onTouchEvent",
							"GLLoadView VISIBLE");
				} else if (hasBanner) {
					// 公告界面
					if (closeButton != null && closeButton.onTouchEvent2(event)) {
					} else if (menuView != null) {
						menuView.onTouchEvent2(event);
					}
				} else if (mode == stateActive) {
					// While the popup is shown, only buttonA and buttonB see the event.
					if (CityScene.getInstance().popupVisible
							&& CityScene.getInstance().buttonA != null) {
						CityScene.getInstance().buttonA
								.onTouchEvent2(event);
						CityScene.getInstance().buttonB
								.onTouchEvent2(event);
					} else if (CityScene.getInstance().handleTouch2(event)) {// 公告的动作返回true的话，不执行其他逻辑
						// Dispatch ends at the first handler in this chain that returns true, or
						// when an animation is running.
						DebugLog.logCall(tag, "onTouchEvent", "触摸到公告");
					} else if (CityScene.getInstance().handleChoiceTouch(
							event)) {
					} else if (CityScene.getInstance().isAnimating) {// 有动画执行中，不执行其他逻辑
					} else if (FunctionMenu.getInstance() != null
							&& CityScene.getInstance().teachPending) {
						// 功能开放界面
						DebugLog.logCall(tag, "onTouchEvent",
								"功能开放效果是否在播放中="
										+ CityScene.getInstance().teachPending);
					} else {
						// TeachGuide gets the event only when bossWaiting, factionMapFlag and
						// bossActive are all false. If it consumes the event, dispatch ends;
						// otherwise the event continues to the layers and the scene.
						if (TeachGuide.getInstance() != null) {
							// 教学界面
							DebugLog.logCall(tag, "onTouchEvent",
									"1有教学");
							if (!CityScene.getInstance().bossWaiting
									&& !CityScene.getInstance().factionMapFlag
									&& !CityScene.getInstance().bossActive) {
								DebugLog.logCall(tag, "onTouchEvent",
										"2有教学");
								if (TeachGuide.getInstance()
										.onTouchEvent3(event)) {
									DebugLog.logCall(tag,
											"onTouchEvent", "3触摸到教学");
									return true;
								}
							}
						}
						// b is true only when state is none of these fourteen values.
						boolean b = CityScene.getInstance().state != 38
								&& CityScene.getInstance().state != 29
								&& CityScene.getInstance().state != 13
								&& CityScene.getInstance().state != 30
								&& CityScene.getInstance().state != 22
								&& CityScene.getInstance().state != 26
								&& CityScene.getInstance().state != 32
								&& CityScene.getInstance().state != 43
								&& CityScene.getInstance().state != 52
								&& CityScene.getInstance().state != 41
								&& CityScene.getInstance().state != 63
								&& CityScene.getInstance().state != 76
								&& CityScene.getInstance().state != 44
								&& CityScene.getInstance().state != 74;
						// topLayer sees the event only for states outside b's list and outside 33,
						// 72 and 77, and dialogLayer needs six more exclusions. Example: state 67
						// reaches topLayer but not dialogLayer, and state 33 reaches neither.
						if ((b && CityScene.getInstance().state != 33
						&& CityScene.getInstance().state != 72
						&& CityScene.getInstance().state != 77)) {
							if (topLayer != null && topLayer.getChildCount() > 0) {
								if (topLayer.onTouchEvent2(event)) {
									return true;
								}
							}
							if (CityScene.getInstance().state != 67
									&& CityScene.getInstance().state != 57
									&& CityScene.getInstance().state != 31
									&& CityScene.getInstance().state != 19
									&& CityScene.getInstance().state != 53
									&& CityScene.getInstance().state != 25) {
								if (b && dialogLayer != null && dialogLayer.getChildCount() > 0) {
									if (dialogLayer.onTouchEvent2(event)) {
										return true;
									}
								}
							}
						}
						// Reached whenever no layer consumed the event. The scene handles it
						// unless FunctionMenu.sceneId is 4 or 7.
						if (FunctionMenu.sceneId != 4
								&& FunctionMenu.sceneId != 7) {
							CityScene.getInstance().handleTouch(event);
						}
					}
				} else if (mode == stateIdle) {
					// 处理下登录界面
					LoginScreen.getInstance().onTouchEvent2(event);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		}
		// Every touch is reported as handled, whatever path it took.
		return true;
	}

	/**
	 * Example: 30 fps gives 1000 / 30 = 33 ms. Zero, negative values and anything above 1000 store
	 * 0, the last through integer division.
	 */
	public void setFpsLimit(final int fps) {
		if (fps > 0) {
			this.fpsInterval = 1000 / fps;
		} else {
			this.fpsInterval = 0;
		}
	}
}
