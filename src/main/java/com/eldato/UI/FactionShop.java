/*
 * Shows a faction shop panel as one shared widget: getInstance resets its flags, the first draw
 * builds textures and buttons through initWidgets, and a pending needsRefresh makes draw send
 * message 1926 for the shop data. draw then paints the header counters, six item slots placed by
 * slotRects, the selected item's details and, while listOpen is true, a panel listing shopItems
 * that rollItems builds from the static table loadConfig reads. While requesting is true
 * onTouchEvent2 swallows every touch; otherwise touches select a slot or reach the buy, list and
 * close buttons. Buying goes through buyItem's confirm dialog, and recycle releases both layer
 * groups and drops the shared instance.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class FactionShop extends Widget {
	/**
	 * Column 0 of each loaded table row; every lookup in this class passes a faction level as the
	 * key to match against it.
	 */
	private static byte[] itemIds;
	/**
	 * Column 1 of each row, parallel to itemIds; onTouchEvent2 uses the value for the current
	 * level as the number of selectable slots, and locked slots look a level up by it.
	 */
	private static byte[] itemCosts;
	/**
	 * Column 2 of each row, split on "|" into entries and on "," into numbers; rollItems reads
	 * entry[0] as the item type and entry[1] as its id.
	 */
	public static int[][][] itemOptions;
	/**
	 * Columns 3 and 4 of each row, appended as one int row per table row.
	 */
	private static int[][] itemParams;
	private static int[][] itemExtraParams;
	static final String logTag = FactionShop.class.getSimpleName() + " ";
	/**
	 * Shared widget; recycle sets it to null, so the next getInstance constructs a new one.
	 */
	private static FactionShop instance;
	private int fontStyle = -1;
	/**
	 * Opaque black in ARGB, used for the bag counter text.
	 */
	private int textColor = -16777216;
	private Texture2D background;
	private Texture2D statBox;
	private Texture2D closeIcon;
	private Texture2D closePressedIcon;
	private Texture2D numberFont;
	/**
	 * Index into slots, slotTypes and slotRects; it changes only on an ACTION_UP inside one of the
	 * slots the faction level unlocks.
	 */
	int selectedIndex = 0;
	private Texture2D helpIcon;
	private Texture2D helpPressedIcon;
	private HelpButton helpButton;
	private Texture2D refreshImage;
	private Texture2D refreshPressedImage;
	private Texture2D buyImage;
	private Texture2D buyPressedImage;
	private Button2 buyButton;
	private Button2 refreshButton;
	private Button2 closeButton;
	private Texture2D titleImage;
	private Texture2D coinIcon;
	private Texture2D lqIcon;
	private Texture2D nameTextImage;
	private Texture2D costTextImage;
	private int digitWidth;
	/**
	 * While true, draw adds the item-list panel on top and touches go only to that panel's close
	 * button and list.
	 */
	boolean listOpen;
	Texture2D panelBg;
	private Button2 refreshButtonPanel;
	private ItemList itemList;
	private boolean needsRefresh;
	Texture2D checkIcon;
	public SpriteAnimation selectAnim;
	Texture2D lockIcon;
	/**
	 * Set on reopening and on each new selection; drawSelectedItem then drops its cached preview,
	 * name, cost and icon so they are rebuilt for the current slot.
	 */
	boolean needsReset;
	/**
	 * Set before each network send and cleared here only when writing the request fails; while
	 * set, all touches are consumed.
	 */
	boolean requesting;
	/**
	 * 0 until initWidgets has run, then 1; draw and onTouchEvent2 only handle the shop body at 1.
	 */
	private byte initState;
	private int digitHeight;
	/**
	 * Parallel to slots and indexed like slotRects; a value of 1 switches to the selected icon,
	 * the flagged animation load and the alternative buy button textures.
	 */
	int[] slotTypes;
	/**
	 * A null entry is drawn as a locked slot with its unlock level.
	 */
	InventoryItem[] slots;
	/**
	 * Returns column 1 of the row keyed by faction level i, or 0 when no row matches, in which
	 * case no slot can be selected by touch.
	 */
	private int getCostOf(int i) {
		int r = CommonUtils.indexOfByte(itemIds, i);
		if (r >= 0) {
			return itemCosts[r];
		}
		return 0;
	}

	/**
	 * Draws the centered item-list panel with its close button at the top-right corner, and
	 * rebuilds itemList from shopItems when a load is pending.
	 */
	private void drawRefreshPanel(GL10 gl) {
		int w = (GlDrawer.getViewWidth() - panelBg.getWidth()) / 2;
		int h = (GlDrawer.getViewHeight() - panelBg.getHeight()) / 2;
		panelBg.draw(gl, w, h, 20);
		refreshButtonPanel.setPosition(w + panelBg.getWidth()
				- refreshButtonPanel.getWidth2(), h);
		refreshButtonPanel.setVisible(true);
		refreshButtonPanel.draw(gl);
		paint.setColor(-2908359);
		GlDrawer.getInstance(gl).drawText5(gl, "可刷新物品", w + panelBg.getWidth() / 2, h + 15, 3, paint);
		paint.setColor(-1);
		// Building the list inside draw is guarded by shopNeedsLoad so the child views are created
		// once per load, not on every frame.
		if (shopNeedsLoad && shopItems != null) {
			int x = w + 18;
			int y = getY() + 92;
			itemList = new ItemList(getContext());
			// Entries left null by rollItems, for types it does not map, get no view.
			for (int i = 0; i < shopItems.length; i++) {
				if (shopItems[i] != null) {
					ShopItemView3 view = new ShopItemView3(this, getContext(), shopItems[i]);
					itemList.addChild(view);
				}
			}
			itemList.setSize(panelBg.getWidth() + 8 - refreshButtonPanel.getHeight2(),
					panelBg.getHeight() - refreshButtonPanel.getHeight2() * 3 / 2);
			itemList.setOrientation(0);
			itemList.setSpacing(6);
			itemList.setPosition(x, y);
			itemList.setOffset(0);
			itemList.setMarginTop(11);
			// Clearing the flag keeps the built list until shopNeedsLoad is set again.
			shopNeedsLoad = false;
		}
	}

	/**
	 * Offered items for the list panel; filled by rollItems from the current faction level's
	 * options.
	 */
	InventoryItem[] shopItems = null;
	Paint paint;
	private int slotGapX = 92;
	private int slotGapY = 18;
	private int slotHeight = 65;
	/**
	 * Field initializers run at construction, so these starts capture getX() and getY() before
	 * initWidgets centers the widget; later moves do not shift the slot rectangles.
	 */
	private int slotStartX = getX() + 90;
	private int slotStartY = getY() + 80;
	/**
	 * Six rectangles as {left, right, top, bottom}, two columns by three rows: column 0 spans
	 * start to start+65 and column 1 starts at start+157; rows start at start, start+83 and
	 * start+166, each 65 tall.
	 */
	private int[][] slotRects = new int[][] {
			{ slotStartX,
				slotStartX+ slotHeight,
				slotStartY,
				slotStartY+ slotHeight },
				{ slotStartX + slotHeight + slotGapX,
				slotStartX+ slotGapX * 2 + slotHeight,
				slotStartY,
				slotStartY+ slotHeight },
				{ slotStartX,
				slotStartX+ slotHeight,
				slotStartY + slotHeight + slotGapY,
				slotStartY+ slotHeight * 2 + slotGapY },
				{ slotStartX + slotHeight + slotGapX,
				slotStartX+ slotGapX * 2 + slotHeight,
				slotStartY + slotHeight + slotGapY,
				slotStartY+ slotHeight * 2 + slotGapY },
				{ slotStartX,
				slotStartX+ slotHeight,
				slotStartY + slotHeight * 2 + slotGapY * 2,
				slotStartY+ slotHeight * 3 + slotGapY * 2 },
				{ slotStartX + slotHeight + slotGapX,
				slotStartX+ slotGapX * 2 + slotHeight,
				slotStartY + slotHeight * 2 + slotGapY * 2,
				slotStartY+ slotHeight * 3 + slotGapY * 2 } };
	/**
	 * Must be set, with shopItems filled, before the next panel draw will rebuild itemList.
	 */
	boolean shopNeedsLoad = false;

	/**
	 * Private so that instances come only from getInstance; the shared paint is filled and bold at
	 * size 15.
	 */
	private FactionShop(Context ctx) {
		super(ctx);
		paint = Tools.createPaint(Paint.Style.FILL, 15.0f);
		paint.setFakeBoldText(true);
	}

	/**
	 * Reuses the existing widget and resets its per-opening state, so the next draw reloads
	 * widgets if needed, requests fresh data and starts with the list panel closed.
	 */
	public static FactionShop getInstance(Context ctx) {
		if (instance == null) {
			instance = new FactionShop(ctx);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		instance.needsReset = true;
		instance.listOpen = false;
		instance.needsRefresh = true;
		instance.initState = 0;
		return instance;
	}

	/**
	 * Draws slot i's frame, its icon or animation, its stack count and its name wrapped beside the
	 * frame.
	 */
	private void drawSlot(GL10 gl, int i) {
		SpriteAnimation an = null;
		Texture2D icon = null;
		int cnt = slots[i].getCount();
		final String item = slots[i].getIconName();
		// Names ending in ".av" are animations; the SpriteAnimation is created once and cached on
		// the item, so later frames reuse it.
		if (!CommonUtils.isNullOrEmpty(item) && item.endsWith(".av")) {
			if (slots[i].iconAnimation == null) {
				slots[i].iconAnimation = new SpriteAnimation();
				if (slotTypes[i] == 1) {
					slots[i].iconAnimation.loadData(item, "pics",
							getLayerDepth(), true);
				} else {
					slots[i].iconAnimation.loadData(item, "pics",
							getLayerDepth());
				}
			}
			an = slots[i].iconAnimation;
		}
		if (an == null && icon == null) {
			if (slotTypes[i] == 1) {
				icon = slots[i].getSelectedIcon();
			} else if (slots[i].getIcon() != null) {
				icon = slots[i].getIcon();
			}
		}
		checkIcon.draw(gl, slotRects[i][0], slotRects[i][2], 20);
		if (an != null) {
			an.setPosition(slotRects[i][0] + 32, slotRects[i][2] + 32);
			an.draw(gl);
			// Advancing only on even frame counts plays the animation at half the frame rate.
			if (CityScene.frameCounter % 2 == 0)
				an.advance(true);
		} else if (icon != null) {// draw the actual item
			icon.draw(gl, slotRects[i][0], slotRects[i][2] + 1, 20);
		}
		// Counts of 1 or less are not drawn; the digits come from numberFont cells of digitWidth.
		if (cnt > 1) {
			// draw the count at the item's lower right corner.
			GlDrawer.getInstance(gl).drawNumber(
					gl,
					cnt,
					slotRects[i][0] + lockIcon.getWidth() - 3, slotRects[i][2]
							+ lockIcon.getHeight() - 3, numberFont, digitWidth,
					digitHeight, 0, Tools.countDigits(cnt), 40);
		}
		paint.setColor(-1);
		if (slots[i].getName() != null) {
			if (slots[i].getName().contains("（")) {
				String[] cont = Tools.split2(slots[i].getName(), "（");
				if (cont != null) {
					for (int k = 0; k < cont.length; k++) {
						String s = cont[k];
						if (k == 1) {
							s = "（" + cont[k];
						}
						GlDrawer.getInstance(gl).drawText5(gl,
								s,
								slotRects[i][0] + checkIcon.getWidth() + 6,
								slotRects[i][2]
										+ +k * 17 + lockIcon.getHeight() / 4,
								20, paint);
					}
				}
			} else {
				// Other names wrap to the measured width of a fixed four-character sample string.
				String[] desc = Tools.wrapText(paint, slots[i].getName(),
						Tools.measureText(paint, "诛仙法杖"));
				if (desc != null) {
					for (int k = 0; k < desc.length; k++) {
						GlDrawer.getInstance(gl).drawText5(gl,
								desc[k],
								slotRects[i][0] + checkIcon.getWidth() + 6,
								slotRects[i][2] + k * 17
										+ lockIcon.getHeight() / 4, 20, paint);
					}
				}
			}
		}
	}
	private Texture2D previewImage;

	/**
	 * Renders the item's description into a 280x215 bitmap once, turns it into a texture and
	 * redraws that cached texture until needsReset clears it.
	 */
	private void drawPreview(GL10 gl, GoodsItem item, int x, int y) {
		if (previewImage == null) {
			System.gc();
			Bitmap bmp = Bitmap.createBitmap(280, 215, Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(bmp);
			// Lines come from splitting on "|" and wrapping each segment to 245 pixels.
			String desc[] = Tools.wrapTextSegments(
					paint,
					item.getDescription(),
					"|",
					245);
			if (desc != null) {
				for (int i = 0; i < desc.length; i++) {
					// Each line's baseline is 30 pixels below the previous one, starting at 30, so
					// about seven lines fit in the 215-pixel height.
					c.drawText(desc[i], 0,
							(i + 1) * 30, paint);
				}
			}
			previewImage = GlDrawer.newTexture(bmp);
		}
		previewImage.draw(gl, x, y + lockIcon.getHeight(), 20);
	}

	/**
	 * Reverse lookup: returns column 0 of the row whose column 1 equals i, or 0; for locked slot
	 * index 2, draw passes 3 and shows the level whose slot count is 3.
	 */
	private int getIdOfCost(int i) {
		int r = CommonUtils.indexOfByte(itemCosts, i);
		if (r >= 0) {
			return itemIds[r];
		} else {
			return 0;
		}
	}

	public static FactionShop getCurrent() {
		return instance;
	}

	/**
	 * Returns null when the guild level has no row, which leaves shopItems unchanged in rollItems.
	 */
	private int[][] getOptionsFor(int i) {
		int r = CommonUtils.indexOfByte(itemIds, i);
		if (r >= 0) {
			return itemOptions[r];
		} else {
			return null;
		}
	}

	/**
	 * Every texture loaded here uses this depth, and recycle clears both this group and its
	 * negative.
	 */
	public static int getLayerDepth() {
		return 1054;
	}

	public static void recycleCurrent() {
		if (instance != null)
			instance.recycle();
	}

	/**
	 * Parses the table once; a later call does nothing while itemIds is set, so clearConfig must
	 * run first to reload.
	 */
	public static void loadConfig() {
		if (FactionShop.itemIds == null) {
			String text = Tools.readTextResource("/data/factionshop.txt");
			String data[][] = Tools.parseStringTable(text, "factionshop:",
					"end", null, "\t");
			// Clearing before appending matters because the append helpers extend whatever array
			// they are given.
			FactionShop.clearConfig();
			if (data != null) {
				// itemOptions is sized up front from the row count, while the other arrays grow
				// one row per iteration.
				FactionShop.itemOptions = new int[data.length][][];
				for (int idx = 0; idx < data.length; idx++) {
					FactionShop.itemIds = Tools.appendByte(
							FactionShop.itemIds, Tools.parseByte(data[idx][0]));
					FactionShop.itemCosts = Tools.appendByte(
							FactionShop.itemCosts,
							Tools.parseByte(data[idx][1]));
					FactionShop.itemOptions[idx] = Tools.splitToIntTable(
							data[idx][2], "|", ",");
					FactionShop.itemParams = Tools.appendIntRow(FactionShop.itemParams,
							Tools.splitToInts(data[idx][3], ","));
					FactionShop.itemExtraParams = Tools.appendIntRow(FactionShop.itemExtraParams,
							Tools.splitToInts(data[idx][4], ","));
				}
			}
		}
	}

	/**
	 * Loads all textures and builds the buttons only when background is still null, so a reused
	 * instance skips the loading; initState becomes 1 either way.
	 */
	private void initWidgets() {
		if (background == null) {
			background = ResourcePool.getTexture("/ui/menu_bg34.png",
					getLayerDepth());
			// Centers the widget on the view using the background texture's size, which also sets
			// the widget size.
			setPosition((GlDrawer.getViewWidth() - background.getWidth()) / 2,
					(GlDrawer.getViewHeight() - background.getHeight()) / 2);
			setSize(background.getWidth(), background.getHeight());
			titleImage = ResourcePool.getTexture("/ui/menu_tt_28.png",
					getLayerDepth());
			statBox = ResourcePool.getTexture("/ui/menu_databg.png",
					getLayerDepth());
			lockIcon = ResourcePool.getTexture("/ui/menu_item_locked.png",
					getLayerDepth());
			checkIcon = ResourcePool.getTexture("/ui/menu_eqp_check01.png",
					getLayerDepth());
			coinIcon = ResourcePool.getTexture("/ui/menu_icon_it.png",
					getLayerDepth());
			lqIcon = ResourcePool.getTexture("/ui/bpbg12.png", getLayerDepth());
			panelBg = ResourcePool.getTexture("/ui/menu_bg33.png",
					getLayerDepth());
			numberFont = ResourcePool.getTexture("/ui/num02.png",
					getLayerDepth());
			// The number font strip is split into eleven equal-width glyph cells.
			digitWidth = numberFont.getWidth() / 11;
			digitHeight = numberFont.getHeight();
			closeIcon = ResourcePool
					.getTexture("/btn/menu_close.png", getLayerDepth());
			closePressedIcon = ResourcePool.getTexture(
					"/btn/menu_closepress.png", getLayerDepth());
			if (selectAnim == null) {
				selectAnim = new SpriteAnimation();
				selectAnim.loadData("/sys/eqpslt.av", "pics", getLayerDepth());
			}
			closeButton = new Button2(getContext());
			closeButton.setNormalBackground(closeIcon);
			closeButton.setFocusBackground(closePressedIcon);
			closeButton.setClickListener(new CloseClickListener22(this));
			buyImage = ResourcePool.getTexture("/btn/menu_btn01.png",
					getLayerDepth());
			buyPressedImage = ResourcePool.getTexture(
					"/btn/menu_btn01press.png", getLayerDepth());
			// The same button images loaded with the extra flag, used for the buy button when the
			// selected slot's type is 1.
			buyBitmap = ResourcePool.getTexture("/btn/menu_btn01.png",
					getLayerDepth(), true);
			buyPressedBitmap = ResourcePool.getTexture(
					"/btn/menu_btn01press.png", getLayerDepth(), true);
			buyButton = new Button2(getContext());
			buyButton.setNormalBackground(buyImage);
			buyButton.setFocusBackground(buyPressedImage);
			buyButton.setText("购买");
			buyButton.setClickListener(new BuyClickListener2(this));
			refreshImage = ResourcePool.getTexture("/btn/menu_btn02.png",
					getLayerDepth());
			refreshPressedImage = ResourcePool.getTexture(
					"/btn/menu_btn02press.png", getLayerDepth());
			// The list button is created only once and kept while this instance lives.
			if (refreshButton == null) {
				refreshButton = new Button2(getContext());
				refreshButton.setFocusBackground(refreshPressedImage);
				refreshButton.setNormalBackground(refreshImage);
				refreshButton.setText("物品列表");
				refreshButton.setClickListener(new OpenPanelListener(this));
			}
			// The panel close button reuses the main close textures and only clears the listOpen
			// flag through its listener.
			refreshButtonPanel = new Button2(getContext());
			refreshButtonPanel.setFocusBackground(closePressedIcon);
			refreshButtonPanel.setNormalBackground(closeIcon);
			refreshButtonPanel.setText("");
			refreshButtonPanel.setClickListener(new ClosePanelFlagListener(this));
			helpIcon = ResourcePool.getTexture("/ui/menu_help01.png",
					getLayerDepth());
			helpPressedIcon = ResourcePool.getTexture("/ui/menu_help02.png",
					getLayerDepth());
			helpButton = new HelpButton(getContext());
			helpButton.setImage(helpPressedIcon);
			helpButton.setEnabled(true);
			helpButton.setTouchListener(new TouchStoreListener(this));
		}
		this.initState = 1;
	}
	private Texture2D buyBitmap;
	private Texture2D buyPressedBitmap;

	/**
	 * Cost is the unit value times the count, except for type 9 where the value alone is the cost;
	 * for example value 20 and count 3 costs 60, compared against the role's factionCon.
	 */
	void buyItem() {
		int cost = 0;
		if (slots[selectedIndex].getType() == 9) {
			cost = slots[selectedIndex].getValue();
		} else {
			cost = slots[selectedIndex].getValue()
					* slots[selectedIndex].getCount();
		}
		// The confirm dialog only appears when the role can afford the cost; its callback handles
		// what follows confirmation.
		if (GameData.getInstance().roles[GameData.roleIndex].factionCon >= cost) {
			DialogUtil
					.showConfirm("提示",
							"购买该物品需要<img>/ui/bpbg12.png</>"
									+ cost
									+ "点|"
									+ "是否确定？",
							new RefreshCallback4(this), null);
		} else {
			DialogUtil.showMessage("提示", "功勋不足，无法购买！", null);
		}
	}

	/**
	 * Builds one InventoryItem with count 1 per option row of the current faction level.
	 */
	void rollItems() {
		int[][] options = getOptionsFor(GameData.getInstance().roles[GameData.roleIndex].faction.level);
		if (options != null) {
			shopItems = new InventoryItem[options.length];
			for (int idx = 0; idx < shopItems.length; idx++) {
				// Only types 1, 3, 4 and 9 produce an item; any other type leaves a null entry
				// that the list panel skips.
				if (options[idx][0] == 1) {
					shopItems[idx] = new InventoryItem(1, options[idx][1], 1);
				} else if (options[idx][0] == 3) {
					shopItems[idx] = new InventoryItem(3, options[idx][1], 1);
				} else if (options[idx][0] == 4) {
					shopItems[idx] = new InventoryItem(4, options[idx][1], 1);
				} else if (options[idx][0] == 9) {
					shopItems[idx] = new InventoryItem(9, options[idx][1], 1);
				}
			}
		}
	}
	/**
	 * Drops all parsed columns so loadConfig will parse the table again.
	 */
	private static void clearConfig() {
		FactionShop.itemIds = null;
		FactionShop.itemCosts = null;
		FactionShop.itemOptions = null;
		FactionShop.itemParams = null;
		FactionShop.itemExtraParams = null;
	}

	/**
	 * Sends message 1927 with the session key and slot index x, handing the reply to
	 * ShopResponseListener.
	 */
	public void sendOpenRequest(int x) {
		try {
			requesting = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(1927);
			// A missing session key is sent as an empty string, since writeUTF cannot take null.
			dos.writeUTF((GameData.sessionKey != null) ? GameData.sessionKey : "");
			// writeByte keeps only the low 8 bits of x.
			dos.writeByte(x);
			String msg = "发送购买帮派商店物品，格子下标" + x;
			DebugLog.logCall(logTag, "sendOpenFunction", msg);
			NetManager.send(1927, bos.toByteArray(),
					new ShopResponseListener(this), msg, false, true);
		} catch (IOException e) {
			requesting = false;
			e.printStackTrace();
		}
	}

	/**
	 * Frame routine: lazy init, a one-shot data request, then the background, header, slots,
	 * selection, buttons and finally the list panel on top.
	 */
	@Override
	public void draw(GL10 gl) {
		if (!isShown())
			return;
		if (initState == 0) {
			initWidgets();
		}
		// Clearing the flag right after sending means the request goes out once per getInstance,
		// not every frame.
		if (needsRefresh) {
			requestFactionData();
			needsRefresh = false;
		}
		if (background != null) {
			background.draw(gl, getX(), getY(), 20);
		}
		if (initState == 1) {
			// Recomputed from the view and background sizes rather than getX()/getY(), matching
			// how initWidgets centered the widget.
			int originX = (GlDrawer.getViewWidth() - background.getWidth()) / 2;
			int originY = (GlDrawer.getViewHeight() - background.getHeight()) / 2;
			if (closeButton != null) {
				this.closeButton.setPosition(
						getX() + getWidth2() - closeButton.getWidth2(), getY());
				this.closeButton.draw(gl);
				// The help button sits 20 pixels left of the close button, 3 pixels higher.
				final int x = closeButton.getX() - 20
						- this.helpButton.getWidth2();
				final int y = closeButton.getY() - 3;
				this.helpIcon.draw(gl, x, y, 20);
				this.helpButton.setPosition(x, y);
				this.helpButton.draw(gl);
			}
			int racex = originX + 11;
			int racey = originY + 7;
			paint.setColor(-3230904);
			GlDrawer.getInstance(gl).drawText5(gl, "帮派商店", racex, racey, 20, paint);
			paint.setColor(-1);
			int msgx = racex + titleImage.getWidth() + 18;
			this.coinIcon.draw(gl, msgx, racey, 20);
			int timerbgx = msgx + coinIcon.getWidth() + 7;
			statBox.draw(gl, timerbgx, racey, 20);
			int txtx = timerbgx + statBox.getWidth() / 2;
			int txty = racey + statBox.getHeight() / 2;
			// Shows used over total bag slots, computed as capacity minus free slots; capacity 60
			// with 12 free shows "48/60".
			if (GameData.getInstance().bagItems != null) {
				GlDrawer.getInstance(gl).drawText4(
						gl,
						(GoodsItem.bagCapacity - GameData.getInstance()
								.getBagFreeSlots())
								+ "/" + GoodsItem.bagCapacity, txtx, txty, fontStyle,
						textColor, 1, 3, paint);
			} else {
				GlDrawer.getInstance(gl).drawText4(
						gl,
						"0/" + GoodsItem.bagCapacity, txtx, txty, fontStyle,
						textColor, 1, 3, paint);
			}
			// Second counter: the role's faction contribution, drawn centered inside another stat
			// box.
			int lqx = timerbgx + statBox.getWidth() + 18 - 5;
			this.lqIcon.draw(gl, lqx, racey + 3, 20);
			int lqbgx = lqx + Tools.measureText(paint, "功勋") + 7;
			statBox.draw(gl, lqbgx, racey, 20);
			int lqtxtx = lqbgx + statBox.getWidth() / 2;
			int lqtxty = racey + statBox.getHeight() / 2;
			GlDrawer.getInstance(gl)
					.drawText5(gl,
							GameData.getInstance().roles[GameData.roleIndex].factionCon
									+ "", lqtxtx, lqtxty, 3, paint);
			// Every slot is drawn, filled or locked, before the selection marker so the marker
			// stays on top.
			if (slots != null) {
				for (int idx = 0; idx < slots.length; idx++) {
					if (slots[idx] != null) {
						drawSlot(gl, idx);
					} else {
						if (lockIcon != null) {
							lockIcon.draw(gl, slotRects[idx][0],
									slotRects[idx][2], 20);
						}
						// Locked slot idx shows the level at which slot count idx+1 is reached.
						GlDrawer.getInstance(gl).drawText5(
								gl,
								getIdOfCost(idx + 1) + "级开启",
								slotRects[idx][0] + checkIcon.getWidth() + 6,
								slotRects[idx][2] + lockIcon.getHeight() / 4, 20,
								paint);
					}
				}
				if (selectAnim != null) {
					selectAnim.setPosition(
							slotRects[selectedIndex][0] + 32,
							slotRects[selectedIndex][2] + 32);
					selectAnim.draw(gl);
					if (CityScene.frameCounter % 2 == 0)
						selectAnim.advance(true);
				}
				// Detail drawing needs a filled slot at the selected index; a locked selection
				// shows only the marker.
				if (slots[selectedIndex] != null) {
					drawSelectedItem(gl, selectedIndex);
				}
			}
			if (slots != null) {
				int buyBtnX = getX() + 6 + 48;
				int buyBtnY = getY()
						+ this.background.getHeight() + 6
						- this.refreshButton.getHeight2() * 3 / 2;
				this.refreshButton.setPosition(buyBtnX, buyBtnY);
				this.refreshButton.draw(gl);
				GlDrawer.getInstance(gl).drawText5(
						gl,
						"每日0时刷新商店物品",
						buyBtnX + this.refreshButton.getWidth2() + 12,
						buyBtnY + this.refreshButton.getHeight2() / 2, 6,
						paint);
				
				// Swaps the buy button textures each frame to match the selected slot's type.
				if (slotTypes != null && selectedIndex < slotTypes.length) {
					if (slotTypes[selectedIndex] == 1) {
						buyButton.setFocusBackground(buyPressedBitmap);
						buyButton.setNormalBackground(buyBitmap);
					} else {
						buyButton.setFocusBackground(buyPressedImage);
						buyButton.setNormalBackground(buyImage);
					}
				}
				this.buyButton.setPosition(getX() - buyButton.getWidth2() / 3
						+ this.background.getWidth() * 3 / 4, (originY + this.background.getHeight())
						- this.buyButton.getHeight2() * 3 / 2);
				this.buyButton.draw(gl);
			}
			// Drawn last so the panel covers the shop body beneath it.
			if (listOpen) {
				drawRefreshPanel(gl);
				if (itemList != null) {
					itemList.draw(gl);
				}
			}
		}
	}

	/**
	 * Always consumes the event once the widget is shown, so touches never fall through to views
	 * below.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent ev) {
		if (!isShown())
			return false;
		// Blocks all input, including close, while a request is pending.
		if (requesting)
			return true;
		if (closeButton != null && closeButton.onTouchEvent2(ev))
			return true;
		if (helpButton != null && helpButton.onTouchEvent2(ev))
			return true;
		if (initState == 1) {
			if (listOpen) {
				refreshButtonPanel.onTouchEvent2(ev);
				if (itemList != null)
					itemList.onTouchEvent2(ev);
			}
			else {
				// Hides the panel close button whenever the panel is closed so it cannot be hit.
				refreshButtonPanel.setVisible(false);
			}
			if (!listOpen) {
				switch (ev.getAction()) {
				// Selection happens on finger lift; only the first count rectangles are tested,
				// where count is the slot number unlocked for the faction level.
				case MotionEvent.ACTION_UP: {
					int touchX = (int) ev.getX();
					int touchY = (int) ev.getY();
					if (slotRects != null) {
						// only the slots unlocked for the faction's level can be selected
						final int count = getCostOf(GameData.getInstance().roles[GameData.roleIndex].faction.level);
						for (int idx = 0; idx < count; idx++) {
							if (slotRects[idx][0] <= touchX && touchX <= slotRects[idx][1]
									&& slotRects[idx][2] <= touchY && touchY <= slotRects[idx][3]) {
								selectedIndex = idx;
								needsReset = true;
								break;
							}
						}
					}
					break;
				}
				default:
					break;
				}
				// The buy and list buttons still get every event, including the one that changed
				// the selection.
				buyButton.onTouchEvent2(ev);
				refreshButton.onTouchEvent2(ev);
			}
		}
		return true;
	}

	/**
	 * Clears and releases the groups at both the positive and negative layer depth, then forgets
	 * the shared instance.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().clearGroup(getLayerDepth());
		App.getInstance().getGameView()
				.clearGroup(-getLayerDepth());
		App.getInstance().getGameView().releaseTextures(getLayerDepth());
		App.getInstance().getGameView()
				.releaseTextures(-getLayerDepth());
		instance = null;
	}

	/**
	 * Marks the widget removed, writes its gravity to FunctionMenu.sceneId and then recycles it.
	 */
	@Override
	public void close() {
		instance.setRemoved(true);
		com.eldato.UI.FunctionMenu.sceneId = getGravity();
		recycle();
	}

	/**
	 * Sends message 1926 with only the session key and routes the reply to the same
	 * ShopResponseListener as purchases.
	 */
	public void requestFactionData() {
		try {
			requesting = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(1926);
			dos.writeUTF((GameData.sessionKey != null) ? GameData.sessionKey : "");
			String msg = "发送获取帮派数据";
			DebugLog.logCall(logTag, "sendOpenFunction", msg);
			NetManager.send(1926, bos.toByteArray(),
					new ShopResponseListener(this), msg, false, true);
		} catch (IOException e) {
			requesting = false;
			e.printStackTrace();
		}
	}

	/**
	 * Reads the item's recipeIds as {kind, amount} and returns a text of amount times count; with
	 * mod 1 it also adds that total to the matching GameData value.
	 */
	String describeReward(GoodsItem item, int mod) {
		if (item == null)
			return null;
		// The item must be an InventoryItem, or the cast throws ClassCastException.
		int k[] = ((com.eldato.XianMo_OL.InventoryItem)item).recipeIds;
		if (k != null) {
			// For example recipeIds {1, 5} with count 3 yields the kind-1 text with 15 and, when
			// mod is 1, addPower(1927, 1, 15).
			if (k.length >= 2) {
				String desc = "";
				if (k[0] == 1) {
					desc = "体力增加" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().addPower(
								1927, 1, k[1] * item.getCount());
					}
					return desc;
				}
				if (k[0] == 2) {
					desc = "阅历增加" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().addReadValue(
								1927, 1, k[1] * item.getCount());
					}
					return desc;
				}
				if (k[0] == 3) {
					desc = "经验池增加" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().addExpPool(
								1927, 1, (long) (k[1] * item.getCount()));
					}
					return desc;
				}
				if (k[0] == 4) {
					desc = "魂魄经验增加" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().addSoulPoolExp(
								1927, 1, k[1] * item.getCount());
					}
					return desc;
				}
				if (k[0] == 5) {
					desc = "一元珠增加" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().addStone(1927,
								1, 1, k[1] * item.getCount());
					}
					return desc;
				}
				if (k[0] == 6) {
					desc = "魂石增加" + k[1] * item.getCount();
					if (mod == 1) {
						DebugLog.print("魂石增加" + k[1] * item.getCount());
						GameData.getInstance().addEquipSoulStuff(1927,
								1, 1, k[1] * item.getCount());
					}
					return desc;
				}
				if (k[0] == 7) {
					desc = "仙豆增加" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().mountStuff += k[1]
								* item.getCount();
					}
					return desc;
				}
				if (k[0] == 8) {
					desc = "精魄碎片增加" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().fragmentCount += k[1]
								* item.getCount();
					}
					return desc;
				}
				if (k[0] == 9) {
					desc = "双倍符增加" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().addDoubleLotteryCount(1927,
								1, k[1] * item.getCount());
					}
					return desc;
				}
				if (k[0] == 10) {
					desc = "两仪石" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().addStone(1927,
								1, 2, k[1] * item.getCount());
					}
					return desc;
				}
				if (k[0] == 11) {
					desc = "三才石" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().addStone(1927,
								1, 3, k[1] * item.getCount());
					}
					return desc;
				}
				if (k[0] == 12) {
					desc = "四象石" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().addStone(1927,
								1, 4, k[1] * item.getCount());
					}
					return desc;
				}
				// Kind 13 returns the same text whether or not mod is 1.
				if (k[0] == 13) {
					desc = "五行神石" + k[1] * item.getCount();
					if (mod == 1) {
						GameData.getInstance().addStone(1927,
								1, 5, k[1] * item.getCount());
						return desc;
					}
				}
				// Kinds outside 1 to 13 return an empty string; a null item or recipeIds shorter
				// than two return null.
				return desc;
			}
		}
		return null;
	}

	/**
	 * Draws the selected slot's icon, count, name, cost and description at fixed screen positions,
	 * caching the textures between frames.
	 */
	private void drawSelectedItem(GL10 gl, int idx) {
		paint.setColor(-1);
		if (needsReset) {
			previewImage = null;
			nameTextImage = null;
			costTextImage = null;
			selectedAnimImage = null;
			selectedItemImage = null;
			needsReset = false;
		}
		// Indices beyond the six slot rectangles draw nothing.
		if (slots == null || idx >= slotRects.length)
			return;
		int cnt = slots[idx].getCount();
		// The icon is chosen once per selection: the slot's cached animation for ".av" names,
		// otherwise the selected or normal icon depending on slotTypes.
		if (selectedAnimImage == null && selectedItemImage == null) {
			String animName = slots[idx].getIconName();
			if (!CommonUtils.isNullOrEmpty(animName)) {
				if (animName.endsWith(".av")) {
					selectedAnimImage = slots[idx].iconAnimation;
				} else {
					if (slotTypes[idx] == 1) {
						selectedItemImage = slots[idx].getSelectedIcon();
					} else {
						selectedItemImage = slots[idx].getIcon();
					}
				}
			}
		}
		if (selectedAnimImage != null) {
			checkIcon.draw(gl, 475, 85, 20);
			selectedAnimImage.setPosition(507, 117);
			selectedAnimImage.draw(gl);
			if (CityScene.frameCounter % 2 == 0)
				selectedAnimImage.advance(true);
		} else if (selectedItemImage != null) {
			selectedItemImage.draw(gl, 475, 85, 20);
		}
		if (cnt > 1) {
			// draw the count at the item's lower right corner.
			GlDrawer.getInstance(gl).drawNumber(gl, cnt,
					475 + checkIcon.getWidth(), 85
							+ checkIcon.getHeight(), numberFont, digitWidth,
					digitHeight, 0, Tools.countDigits(cnt), 40);
		}
		// Name and cost textures are rendered once per selection and reused until needsReset
		// clears them.
		if (nameTextImage == null) {
			nameTextImage = GlDrawer.createText(slots[idx]
					.getName(), paint, getLayerDepth());
		}
		nameTextImage.draw(gl, 555, 85, 20);
		GlDrawer.getInstance(gl).drawText5(gl, "功勋", 555,
				85 + nameTextImage.getHeight() + 9, 20, paint);
		int wid22 = CommonUtils.measureText(paint, "功勋");
		statBox.draw(gl, 565 + wid22, 85 + nameTextImage
				.getHeight() + 5, 20);
		if (costTextImage == null) {
			costTextImage = GlDrawer.createText(
					slots[idx].getValue() + "", paint, getLayerDepth());
		}
		costTextImage
				.draw(gl, 565 + wid22 + statBox.getWidth() / 2,
						85 + nameTextImage.getHeight() + statBox.getHeight()
								/ 2 + 6, 3);
		drawPreview(gl, slots[idx], 475, 85);
	}
	/**
	 * Cached icon of the selected slot; it and selectedAnimImage are cleared together on
	 * needsReset.
	 */
	private Texture2D selectedItemImage = null;
	private SpriteAnimation selectedAnimImage = null;
}
