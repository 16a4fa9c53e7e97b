/*
 * Runs one shared shop panel. open() resets and shows it. The first draw() then loads textures,
 * creates the close and help buttons, and builds one GoodsListPanel page per four goods inside a
 * horizontal ItemList. After that, each frame draws a header with bag, money and gold-hammer
 * counts above the pages. A horizontal drag over the list turns one page through
 * ItemList.scrollTo, whose end comes back through onScroll. While a MaterialRoutePanel is set, it
 * takes every touch. Textures live in two groups keyed by plus and minus getRequestId(); recycle
 * and dispose release them.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityNpc;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.Shop;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 购买物品界面
 */
public class ItemShopPanel extends Widget implements ScrollListener {
	/**
	 * Private so panels are obtained through open(), which reuses the static instance.
	 */
	private ItemShopPanel(Context context2) {
		super(context2);
	}

	public static ItemShopPanel instance = null;
	/**
	 * Log prefix made of the simple class name and a space, also used by MaterialRoutePanel.
	 */
	static final String TAG = new StringBuilder(String.valueOf(ItemShopPanel.class.getSimpleName()))
			.append(" ").toString();

	/**
	 * Reuses or creates the instance and calls reset() so the next draw reloads and rebuilds
	 * pages. shopType is static, so setting it also changes getRequestId() for every later texture
	 * request and for dispose().
	 */
	public static ItemShopPanel open(Context context, int mallIndex, CityNpc cityNpc) {
		if (instance == null) instance = new ItemShopPanel(context);
		instance.context = context;
		instance.reset();
		shopType = mallIndex;
		instance.npc = cityNpc;
		instance.setRemoved(false);  //没有被删除
		instance.setVisible(true);   //设置可见
		return instance;
	}
	Context context;

	/**
	 * Gives the chosen page's dot pointOff and every other dot pointOn; with fewer than two pages
	 * there are no dots, so only currentPage changes.
	 */
	private void selectPage(int page) {
		this.currentPage = page;
		if (this.pointImages == null) return;
		for (int i = 0; i < this.pointImages.length; i++) {
			if (page == i) {
				this.pointImages[i] = pointOff;
			} else {
				this.pointImages[i] = pointOn;
			}
		}
	}

	/**
	 * Sets busy, and onTouchEvent2 ignores every touch while it stays set. The payload is an
	 * optional short request code, then the session key (empty string when absent), then the goods
	 * index. Shop type 10 maps to 602 and type 9 to 601; any other type writes no code and passes
	 * 0 to NetManager.send.
	 */
	void sendBuyRequest(int index) {
		this.busy = true;
		try {
			int reqMallType = 0;
			if (shopType == 10) reqMallType = 602;
			else if (shopType == 9) reqMallType = 601;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			if (reqMallType != 0) dos.writeShort(reqMallType);
			dos.writeUTF((GameData.sessionKey != null) ? GameData.sessionKey : "");
			dos.writeInt(index);
			DebugLog.print("发送商品的数组下标" + index);
			NetManager.send(reqMallType, baos.toByteArray(), new ShopNetCallback(this),
					"发送商品编号", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Centres the dots in a row along the bottom of the background. For example, three 10-pixel
	 * dots with 20-pixel gaps span 70 pixels, so on a 470-pixel background the first dot sits 200
	 * pixels in and each next one 30 further.
	 */
	private void drawPageDots(GL10 gl) {
		if (this.pointImages == null) return;
		int dot_margin = 20;
		int imgCount = this.pointImages.length;
		int imgwidth = this.pointOn.getWidth() * imgCount + dot_margin * (imgCount - 1);
		for (int i = 0; i < this.pointImages.length; i++) {
			int imgx = this.panelX + (this.background.getWidth() - imgwidth) / 2
					+ (this.pointOn.getWidth() + dot_margin) * i;
			int imgy = this.panelY + this.background.getHeight() - 15;
			this.pointImages[i].draw(gl, imgx, imgy, 6);
		}
	}

	/**
	 * Releases both texture groups (positive for buttons and icons, negative for backgrounds),
	 * then recycles and drops the instance. The ids come from the static shopType, so they match
	 * the loaded textures only while shopType still holds the value used when they were loaded.
	 */
	public static void dispose() {
		if (instance != null) {
			App.getInstance().getGameView().clearGroup(ItemShopPanel.getRequestId());
			App.getInstance().getGameView().clearGroup(-ItemShopPanel.getRequestId());
			App.getInstance().getGameView().releaseTextures(ItemShopPanel.getRequestId());
			App.getInstance().getGameView().releaseTextures(-ItemShopPanel.getRequestId());
			instance.recycle();
			instance = null;
		}
	}

	/**
	 * Texture group id for the current shop; for example, shop type 9 gives 1009, and its
	 * backgrounds use -1009.
	 */
	public static int getRequestId() {
		return shopType + 1000;
	}

	/**
	 * Loads textures first because createButtons and buildPages read them. initStage becomes 1
	 * even when buildPages finds no goods, and draw then shows only the header.
	 */
	private void initAll() {
		this.loadImages();
		this.createButtons();
		this.buildPages();
		this.initStage = 1;
	}

	/**
	 * The guard lets pages be built only in stateInitial, so once per reset(). Pages are filled
	 * only for shop types 9 and 10, whose goods are chosen by the city found from the npc level.
	 */
	private void buildPages() {
		if (this.state == this.stateBuilt || this.state != this.stateInitial) return;
		Shop shop = new Shop();
		int cityid = 0;
		if (shopType == 9 || shopType == 10) cityid = Shop.findCityOf(npc.getLevel());
		int totalItem = shop.countItems(cityid, shopType);
		// With no goods, pageCount stays 0, so draw skips the list, dots and help button, and
		// state is not marked built.
		if (totalItem <= 0) {
			this.pageCount = 0;
			this.pointImages = null;
			if (this.list != null) this.list.clearChildren();
			DialogUtil.showMessage("提示", "没有可购买的商品", null);
			return;
		}
		// Ceiling division: for example, 9 goods at 4 per page gives 2 full pages plus 1, so 3.
		this.pageCount = (totalItem % this.itemsPerPage == 0) ? totalItem
				/ this.itemsPerPage
				: totalItem / this.itemsPerPage + 1;
		DebugLog.print(TAG + "=========num_allPages=====" + this.pageCount);
		this.pointImages = null;
		// Page dots exist only for two or more pages.
		if (this.pageCount > 1) {
			this.pointImages = new Texture2D[this.pageCount];
			this.selectPage(0);
		}
		if (background != null && bottomBackground != null) {
			// m is half the width left beside two bottom backgrounds and a 10-pixel gap. For
			// example, a 500-pixel background with 200-pixel bottoms gives m = 45, so the list
			// starts 45 pixels in, is 410 wide and spaces pages 90 apart.
			int m = (this.background.getWidth() - this.bottomBackground.getWidth() * 2 - 10) / 2;
			this.list = new ItemList(this.context);
			this.list.setPosition(this.panelX + m, this.panelY + 30);
			this.list.setSpacing(m * 2);
			this.list.setMarginTop(10);
			this.list.setSize(this.background.getWidth() - m * 2, 390);
			// The list does not scroll by itself; page turns come only from the scrollTo calls in
			// onTouchEvent2.
			this.list.setEnableScroll(false);
			this.list.setScrollPolicy(-1);
			this.list.setOrientation(1);
		}
		GoodsItem[][] goodsPageList = new GoodsItem[pageCount][];
		for (int i = 0; i < this.pageCount; i++) {
			if (shopType == 10 || shopType == 9) {
				goodsPageList[i] = shop.buildPage(totalItem, this.itemsPerPage, i,
						cityid, shopType);
				GoodsListPanel pagePanel = new GoodsListPanel(this, this.context, goodsPageList[i], i);
				this.list.addChild(pagePanel);
			}
		}
		this.state = this.stateBuilt;
	}

	/**
	 * Backgrounds go to the negative group and are reloaded whenever recycle() has cleared them.
	 * Everything else goes to the positive group and loads once, with bindLingIcon as the marker.
	 * So the centred panel position is computed only on that first load and is kept afterwards.
	 */
	private void loadImages() {
		if (background == null || bottomBackground == null) {
			this.background = ResourcePool.getTexture("/ui/menu_bg39.png", -getRequestId());
			this.bottomBackground = ResourcePool.getTexture("/ui/menu_bg54.png",
					-getRequestId());
		}
		if (bindLingIcon == null) {
			this.closeButton = ResourcePool.getTexture("/btn/menu_close.png",
					getRequestId());
			this.closePressedButton = ResourcePool
					.getTexture("/btn/menu_closepress.png", getRequestId());
			this.dataBackground = ResourcePool.getTexture("/ui/menu_databg.png",
					getRequestId());
			this.panelBackground = ResourcePool.getTexture("/ui/menu_bg55.png",
					getRequestId());
			this.tabButton = ResourcePool.getTexture("/btn/menu_btn01.png",
					getRequestId());
			this.tabButtonPressed = ResourcePool.getTexture(
					"/btn/menu_btn01press.png", getRequestId());
			this.itemIcon = ResourcePool.getTexture("/ui/menu_icon_it.png",
					getRequestId());
			this.mallTitle = ResourcePool
					.getTexture("/ui/menu_tt_03new.png", getRequestId());
			this.exchangeTitle = ResourcePool.getTexture(
					"/ui/menu_tt_04new.png", getRequestId());
			this.bindMoneyIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png",
					getRequestId());
			this.bindLingIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png",
					getRequestId());
			this.pointOn = ResourcePool.getTexture("/ui/menu_point02.png",
					getRequestId());
			this.pointOff = ResourcePool.getTexture("/ui/menu_point01.png",
					getRequestId());
			this.helpIcon = ResourcePool.getTexture("/ui/menu_help01.png",
					getRequestId());
			this.helpIconPressed = ResourcePool.getTexture(
					"/ui/menu_help02.png", getRequestId());
			// MaterialRoutePanel shares this paint, changes its colour per text and sets it back
			// to -1 afterwards.
			this.paint = Tools.createDefaultPaint();
			this.paint.setAntiAlias(true);
			this.paint.setTextSize(15.0F);
			this.paint.setFakeBoldText(true);
			this.paint.setColor(-1);
			this.textHeight = Tools.getFontHeight(this.paint);
			if (background != null) {
				this.panelX = (GlDrawer.getViewWidth() - this.background.getWidth()) / 2;
				this.panelY = (GlDrawer.getViewHeight() - this.background
						.getHeight()) / 2;
			}
		}
	}

	/**
	 * Runs once per instance, keyed on closeView. The help button uses helpIconPressed as its
	 * image, and draw() paints helpIcon over it.
	 */
	private void createButtons() {
		if (this.closeView == null) {
			this.closeView = new Button2(this.context);
			this.closeView.setFocusBackground(this.closePressedButton);
			this.closeView.setNormalBackground(this.closeButton);
			this.closeView.setClickListener(new CloseListener5(this));
			this.helpButton = new HelpButton(getContext());
			this.helpButton.setImage(this.helpIconPressed);
			this.helpButton.setTouchable(true);
			this.helpButton.setClickListener(new HelpListener(this));
		}
	}

	/**
	 * The list calls this when a scrollTo started in onTouchEvent2 ends. currentPage has already
	 * been moved, so this only refreshes the dots and clears scrolling; another turn also needs
	 * canScroll, which is restored on release.
	 */
	@Override
	public void onScroll(ItemList scrollContainer, int state) {
		this.selectPage(currentPage);
		this.scrolling = false;
	}

	/**
	 * Initialises on the first frame after reset(). The header is laid out left to right by
	 * advancing startX_all past each icon, box and gap.
	 */
	@Override
	public void draw(GL10 gl) {
		if (this.initStage == 0) this.initAll();
		if (this.initStage != 1 || this.background == null) return;
		int m = dataBackground.getWidth();
		int startX_all = 20;
		int centerY = 16;
		int color_1 = -1;
		// While a flash state is set, the text colour comes from CommonUtils.pickColor for
		// flashFrames frames, then the state and tick reset to the plain colour.
		if (this.redFlashState != 0) {
			this.redFlashTick += 1;
			color_1 = CommonUtils.pickColor(color_1, this.redFlashState);
			if (this.redFlashTick >= this.flashFrames) {
				this.redFlashTick = 0;
				this.redFlashState = 0;
			}
		}
		int color_2 = -256;
		if (this.goldFlashState != 0) {
			this.goldFlashTick += 1;
			color_2 = CommonUtils.pickColor(color_2, this.goldFlashState);
			if (this.goldFlashTick >= this.flashFrames) {
				this.goldFlashTick = 0;
				this.goldFlashState = 0;
			}
		}
		if (this.background != null) {
			this.background.draw(gl, this.panelX, this.panelY, 20);
		}
		Texture2D curTitle = null;
		curTitle = this.exchangeTitle;
		// Shop type 9 shows mallTitle; every other type shows exchangeTitle.
		curTitle = (ItemShopPanel.shopType != 9) ? curTitle : mallTitle;
		curTitle.draw(gl, this.panelX + startX_all, this.panelY + centerY, 6);
		startX_all += mallTitle.getWidth() + 15;
		this.itemIcon.draw(gl, this.panelX + startX_all, this.panelY + centerY, 6);
		startX_all += this.itemIcon.getWidth() + 5;
		//数值
		this.dataBackground.draw(gl, this.panelX + startX_all, this.panelY
				+ centerY, 6);
		String itemCount = " ";
		if (GameData.getInstance().bagItems != null) {
			// Shows used slots over capacity; for example, capacity 60 with 12 free slots gives
			// 48/60.
			int left = GoodsItem.bagCapacity - GameData.getInstance().getBagFreeSlots();
			itemCount = new StringBuilder(String.valueOf(left)).append("/")
					.append(GoodsItem.bagCapacity).toString();
		} else {
			itemCount = "0/" + GoodsItem.bagCapacity;
		}
		GlDrawer.getInstance(gl).drawText4(gl, itemCount,
				this.panelX + startX_all + m / 2, this.panelY + centerY, this.textColor,
				this.shadowColor, 1,
				3, this.paint);
		startX_all += dataBackground.getWidth() + 15;
		this.bindLingIcon.draw(gl, this.panelX + startX_all, this.panelY
				+ centerY, 6);
		startX_all += this.bindLingIcon.getWidth() + 5;
		this.dataBackground.draw(gl, this.panelX + startX_all, this.panelY
				+ centerY, 6);
		GlDrawer.getInstance(gl).drawText4(
				gl,
				String.valueOf(CommonUtils.formatShortNumber(GameData
						.getInstance().getMoney())),
				this.panelX + startX_all + m / 2,
				this.panelY + centerY,
				color_1,
				this.shadowColor,
				1,
				3,
				this.paint);
		startX_all += m + 15;
		this.bindMoneyIcon.draw(gl, this.panelX + startX_all, this.panelY
				+ centerY, 6);
		startX_all += this.bindMoneyIcon.getWidth() + 5;
		this.dataBackground.drawScaled(gl, this.panelX + startX_all, this.panelY
				+ centerY, 6, 255, 1.0D,
				1.0D);
		GlDrawer.getInstance(gl).drawText4(
				gl,
				String.valueOf(CommonUtils.formatShortNumber(GameData
						.getInstance().getGoldHammer())),
				this.panelX + startX_all + m / 2,
				this.panelY + centerY,
				color_2,
				this.shadowColor,
				1,
				3,
				this.paint);
		// Pins the close button to the top-right corner of the background.
		int startX_close = this.panelX + this.background.getWidth() - closeButton.getWidth();
		this.closeView.setPosition(startX_close, this.panelY);
		this.closeView.draw(gl);
		if (this.pageCount > 0) {
			if (list != null) this.list.draw(gl);
			this.drawPageDots(gl);
			// The help button sits 50 pixels left of the close button, vertically centred on the
			// header row.
			this.helpButton.setPosition(
					startX_close - 50,
					this.panelY + centerY - this.helpButton.getHeight2() / 2);
			this.helpButton.draw(gl);
			this.helpIcon.draw(gl,
					startX_close - 50 + this.helpIcon.getWidth() / 2,
					this.panelY + centerY, 3);
			if (this.routePanel != null) this.routePanel.draw(gl);
		}
	}

	/**
	 * Touches are dropped while busy or not shown. Once initialised, an open route panel gets the
	 * first claim, then the close and help buttons, then the page list.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent e) {
		boolean ret = false;
		if (this.isShown() && !this.busy) {
			if (this.initStage == 1) {
				// MaterialRoutePanel.onTouchEvent2 returns true for every event, so the shop under
				// it receives nothing while it is open.
				if (this.routePanel != null) {
					if (this.routePanel.onTouchEvent2(e)) {
						return true;
					}
				} else {
					if (this.list == null) {
						return ret;
					}
					if (this.closeView != null && this.closeView.onTouchEvent2(e)) {
						return super.onTouchEvent2(e);
					}
					if (this.helpButton != null
							&& this.helpButton.onTouchEvent2(e)) {
						return super.onTouchEvent2(e);
					}
					if (Tools.rectIntersects(this.list.getX(),
							this.list.getY(),
							this.list.getWidth2(),
							this.list.getHeight2(),
							(int) e.getX(),
							(int) e.getY(),
							1,
							1)) {
						this.list.onTouchEvent2(e);
						this.list.setEnableDrag(false);
						// 横向拖动超过10像素时翻页
						if (e.getAction() == 2) {
							int currentX = (int) e.getX();
							// canScroll stays false from a page turn until ACTION_UP, so one drag
							// turns at most one page, and scrolling blocks turns while the
							// animation runs.
							if (this.canScroll && !this.scrolling) {
								this.touchDragged = true;
								// The first move event of a drag records its start X.
								if (this.firstTouch) {
									this.dragStartX = currentX;
									this.firstTouch = false;
								}
								// For example, starting at 300 and moving to 285 gives a gap of
								// 15, which exceeds 10, and 285 is below 290, so the next page is
								// shown unless this is the last.
								if (Math.abs(currentX - this.dragStartX) > 10) {
									int width = this.list.getWidth2()
											+ this.list.getSpacing();
									if (currentX < this.dragStartX - 10
											&& this.currentPage != this.pageCount - 1) {
										// Releases the selected buy button of goodsPanel before
										// leaving the page.
										if (this.goodsPanel != null) {
											this.goodsPanel.buyButtons[this.goodsPanel.selectedIndex]
													.setPressed(false);
										}
										this.list
												.scrollTo(this.list.getScrollOffset()
														+ width,
														50.0F,
														this);
										this.list.setEnableDrag(false);
										this.resetItemStates();
										this.currentPage += 1;
										this.scrolling = true;
										this.canScroll = false;
										return super.onTouchEvent2(e);
									} else if (currentX > this.dragStartX + 10
											&& this.currentPage != 0) {
										if (this.goodsPanel != null) {
											this.goodsPanel.buyButtons[this.goodsPanel.selectedIndex]
													.setPressed(false);
										}
										this.list
												.scrollTo(this.list.getScrollOffset()
														- width,
														50.0F,
														this);
										this.currentPage -= 1;
										this.resetItemStates();
										this.scrolling = true;
										this.canScroll = false;
										return super.onTouchEvent2(e);
									}
								}
							}
						}
						// ACTION_UP ends the drag and re-arms page turning.
						if (e.getAction() == 1) {
							this.touchDragged = false;
							this.firstTouch = true;
							this.canScroll = true;
							return super.onTouchEvent2(e);
						}
					} else if (this.touchDragged) {
						if (this.goodsPanel != null) {
							int i = 0;
							while (this.goodsPanel.buyButtons != null
									&& i < this.goodsPanel.buyButtons.length) {
								this.goodsPanel.buyButtons[i].setPressed(false);
								++i;
							}
						}
						this.firstTouch = true;
						this.canScroll = true;
						this.touchDragged = false;
					}
				}
			}
			ret = super.onTouchEvent2(e);
		}
		return ret;
	}

	/**
	 * Releases only the negative background group plus each page's own item textures. It nulls the
	 * backgrounds so the next initAll reloads them, and leaves button and icon textures for
	 * dispose().
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTextures(-getRequestId());
		this.background = null;
		this.bottomBackground = null;
		ArrayList<GoodsListPanel> children = null;
		if (this.list != null) children = this.list.getChildren();
		if (children != null) {
			for (GoodsListPanel child : children) {
				Texture2D icons[] = child.textures;
				if (icons == null) continue;
				for (int i = 0; i < icons.length; i++) {
					if (icons[i] == null) continue;
					App.getInstance().getGameView().releaseTexture(icons[i]);
					icons[i] = null;
				}
				child.textures = null;
			}
		}
	}

	/**
	 * Passes the panel's gravity to FunctionMenu.sceneId and drops the static instance, so the
	 * next open() builds a new panel. Unlike dispose(), it leaves the positive texture group
	 * loaded.
	 */
	@Override
	public void close() {
		instance.setRemoved(true);
		FunctionMenu.sceneId = this.getGravity();
		this.recycle();
		instance = null;
	}

	/**
	 * Makes initAll and buildPages run again on the next draw.
	 */
	public void reset() {
		this.state = this.stateInitial;
		this.initStage = 0;
	}

	private int currentPage;
	private int pageCount;
	Texture2D routeBackground;
	Texture2D emptyItemIcon;
	/**
	 * 0 until initAll has run, then 1; drawing and touch handling wait for 1.
	 */
	private byte initStage;
	/**
	 * Build states: pages are built only when state moves from stateInitial to stateBuilt.
	 */
	private int stateBuilt = -1;
	private int stateInitial = 0;
	private int state = this.stateInitial;
	private int panelX;
	private int panelY;
	private Texture2D background;
	Texture2D bottomBackground;
	Texture2D closeButton;
	Texture2D closePressedButton;
	Texture2D dataBackground;
	Texture2D panelBackground;
	Texture2D tabButton;
	Texture2D tabButtonPressed;
	Texture2D itemIcon;
	private Texture2D mallTitle;
	private Texture2D exchangeTitle;
	private Texture2D bindMoneyIcon;
	Texture2D bindLingIcon;
	private Texture2D pointOn;
	private Texture2D pointOff;
	private Texture2D helpIcon;
	private Texture2D helpIconPressed;
	Paint paint;
	int textColor = -1;
	private int shadowColor = -16777216;
	ItemList list;
	MaterialRoutePanel routePanel;
	private Texture2D[] pointImages;
	private Button2 closeView;
	private HelpButton helpButton;
	boolean busy;
	int textHeight;
	/**
	 * Number of frames a money or gold-hammer flash lasts.
	 */
	private int flashFrames = 24;
	private int redFlashState = 0;
	private int redFlashTick = 0;
	private int goldFlashState = 0;
	private int goldFlashTick = 0;
	/**
	 * Page panel whose buy buttons are released on page turns and when a drag is cancelled.
	 */
	GoodsListPanel goodsPanel;
	int itemsPerPage = 4;
	/**
	 * Static, so it is shared by every instance and sets the texture group ids; only types 9 and
	 * 10 get goods pages and request codes.
	 */
	static int shopType;
	private CityNpc npc;
	/**
	 * Drag state: scrolling is true during a page animation, firstTouch marks the next move as the
	 * drag start, canScroll allows one turn per drag, and touchDragged records that a drag is in
	 * progress.
	 */
	private boolean scrolling = false;
	private boolean firstTouch = true;
	private int dragStartX;
	private boolean touchDragged = false;
	private boolean canScroll = true;

	/**
	 * Releases the pressed state of every buy button on every page; called after each page turn.
	 */
	public void resetItemStates() {
		ArrayList<GoodsListPanel> children = null;
		if (this.list != null) children = this.list.getChildren();
		if (children != null) {
			for (GoodsListPanel child : children) {
				Button2[] itemButtons = child.buyButtons;
				if (itemButtons == null) continue;
				for (int i = 0; i < itemButtons.length; i++) {
					Button2 view2 = itemButtons[i];
					if (view2 == null) continue;
					view2.setPressed(false);
				}
			}
		}
	}

	/**
	 * The money check compares the full cost. Type 6 is charged its value once, and other
	 * types pay count × value, so count 5 at 20 costs 100. At least one free bag slot is required.
	 * The purchase updates the bag and money locally and starts the red money flash.
	 */
	public void buyItem(int index, GoodsItem goodsItem) {
		if ((goodsItem.getType() == 6 ? goodsItem.getValue()
				: goodsItem.getCount() * goodsItem.getValue()) > GameData.getInstance().getMoney()) {
			DialogUtil.showMessage("提示", "铜钱不足", null);
		} else if (GameData.getInstance().getBagFreeSlots() <= 0) {
			DialogUtil.showMessage("提示", "背包空间不足", null);
		} else {
			int needMoney = 0;
			if (goodsItem.getType() == 6) needMoney = goodsItem.getValue();
			else needMoney = goodsItem.getCount() * goodsItem.getValue();
			GameData.getInstance().bagItems = GoodsItem.prependMarked(
					GameData.getInstance().bagItems, goodsItem);
			// Passes the negative cost to addMoney to deduct it. redFlashState -1 then makes the
			// money text flash for the next flashFrames frames.
			GameData.getInstance().addMoney(index, 1, -needMoney);
			this.redFlashState = -1;
			App.getInstance().playSound(GameData.buySoundId, 100, 1);
			DialogUtil.showMessage("提示", "购买成功", null);
		}
	}
}
