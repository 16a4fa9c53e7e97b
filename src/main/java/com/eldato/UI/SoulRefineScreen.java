/*
 * Runs an 800x480 spirit screen whose layout depends on screenMode: mode 1 shows harvested
 * spirits, the soul-level scroller, refine buttons, currency totals and an auto-harvest panel;
 * mode 2 shows the spirit bag beside the selected partner's eight equip slots, with drag-and-drop
 * equipping and an exchange pager overlay when secondaryView is set. openScreen builds the single
 * instance and loads resources, the host then calls draw and onTouchEvent2 each frame, and close
 * frees textures and flushes queued results. Actions become NetManager requests sent with
 * awaitingServer set, and results update GameData, the static lists and the floatingTips that draw
 * animates.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ElapsedTimeLabel;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements ScrollListener so refreshLevelScroller can pass this screen to the level scroller and
 * be told, through onScroll, when its animated scroll has finished.
 */
public class SoulRefineScreen extends Widget implements ScrollListener {
	/**
	 * Spirit bag shown in mode 2; being static, it survives close and a new instance until reset()
	 * clears it, and code treats packSlotCount (15) entries as full.
	 */
	static Spirit[] spiritBag;
	/**
	 * Spirits produced by refining and shown in the mode 1 grid; handleRefineResult appends to it,
	 * and drawPoolInfo stops batch refining once it reaches maxPackCount (20) entries.
	 */
	public static Spirit[] harvestedItems;
	/**
	 * Animated "+N" tips queued by handleRefineResult; draw steps each pressed tip one frame at a
	 * time and drops it once it is marked enabled.
	 */
	public static FloatingTip[] floatingTips;
	private static SoulRefineScreen instance;
	static final String logTag = SoulRefineScreen.class.getSimpleName() + " ";
	/**
	 * While true, loadResources only sends the list request and skips the rest of its setup;
	 * reset() sets it back to true.
	 */
	static boolean offlineMode = true;
	static boolean showHint = true;
	static boolean showTip = true;
	/**
	 * Direction of the blinkAlpha cycle in draw: true while alpha climbs toward 255, false while
	 * it falls toward 25.
	 */
	private boolean blinkUp;
	SpriteAnimation hoveredSprite;
	/**
	 * Finger position while dragging; draw renders hoveredSprite here in mode 2.
	 */
	private int dragX;
	private int dragY;
	boolean dragging;
	/**
	 * Point of the last ACTION_DOWN on an occupied slot, or -1 when none; a move only starts a
	 * drag when this is set and the finger has moved more than 10 pixels.
	 */
	private int touchDownX;
	private int touchDownY;
	/**
	 * Hit rectangle of the grid drawn by drawPackSlots, rebuilt every frame because its offset and
	 * size depend on screenMode.
	 */
	private int[] packRect;
	/**
	 * Centers of the eight equip slots, computed once on first draw of mode 2 and then reused.
	 */
	private int[][] levelSlotPositions;
	SpriteAnimation[] loadedSprites;
	private int roleListWidth;
	int roleListHeight;
	private int[] listRect;
	private int[] bagRect;
	/**
	 * One flag per partner, exactly one set by selectTab; drawMainArea turns it into the page dots
	 * under the partner view.
	 */
	private boolean[] tabSelected;
	/**
	 * 1 selects the refine layout and 2 the equip layout in draw and onTouchEvent2; other values
	 * make draw render nothing.
	 */
	public int screenMode;
	Texture2D convertButtonPress;
	private Texture2D closeButton;
	private Texture2D closeButtonPress;
	private Texture2D emptySlotBg;
	private Texture2D helpButtonBg;
	private Texture2D helpPanelBg;
	private Texture2D spiritPanelBg;
	private Texture2D currencyIcon;
	private Texture2D tab1Icon;
	Texture2D tab2Icon;
	Texture2D tab3Icon;
	private Texture2D tab4Icon;
	private Texture2D fragmentIcon;
	private Texture2D pointIcon;
	private Texture2D dataBg;
	private Texture2D emptySlotFrame;
	private Texture2D lockedSlotFrame;
	private Texture2D pointSelected;
	private Texture2D pointNormal;
	Texture2D bottomPanelBg;
	Texture2D levelIcon;
	private Texture2D titleBg;
	private Texture2D upArrow;
	private Texture2D refineButtonDim;
	private Texture2D helpPanelBgDim;
	private Texture2D advancedButtonDim;
	int partnerCount;
	Partner2 selectedEquip;
	/**
	 * Zero-based equip slot the dragged spirit was dropped on; sent to the server as targetSlot +
	 * 1.
	 */
	int targetSlot;
	/**
	 * Picks how handleRefineResult reads its array: 0 means arr[0] is the new soul level followed
	 * by spirit id and quality; any other value means arr[0] is the spirit id followed by quality
	 * and a bonus flag.
	 */
	private int refineType;
	/**
	 * When set in mode 2, draw adds the exchange overlay and onTouchEvent2 routes touches only to
	 * the exchange pager and its close button.
	 */
	boolean secondaryView;
	int[] panelRect;
	Button2[] exchangeButtons;
	/**
	 * One flag per exchange page, one-hot via selectPage, drawn as dots at the bottom of the
	 * exchange overlay.
	 */
	boolean[] pageFlags;
	int refiningStep;
	int[] convertRect;
	Spirit pendingItem;
	boolean locked;
	Texture2D[] drawables;
	private Texture2D leftBg;
	Texture2D rightBg;
	Texture2D centerBg;
	private Texture2D autoPanelBg;
	private Texture2D backButton;
	private Texture2D backButtonPress;
	private Texture2D refineButton;
	private Texture2D refineButtonPress;
	private Texture2D advancedButton;
	private Texture2D advancedButtonPress;
	Texture2D convertButton;
	int convertPanelWidth;
	/**
	 * Set by every send method before the request goes out; while true, onTouchEvent2 swallows
	 * touches and the refine loop in drawPoolInfo, checkRefineState and drawHarvestEffect wait.
	 * Nothing in this class clears it.
	 */
	boolean awaitingServer;
	ElapsedTimeLabel poolExpDisplay;
	ElapsedTimeLabel fragmentDisplay;
	/**
	 * Triggers one pulse of the pool-experience counter text; draw grows its size to
	 * poolExpAnimMax and then shrinks it back to 15.
	 */
	private boolean poolExpAnimUp;
	private boolean fragmentAnimUp;
	/**
	 * True while repeated refining runs; drawPoolInfo keeps issuing batch requests while it holds,
	 * and resetRefineButtons clears it.
	 */
	boolean refining;
	boolean screenActive;
	private Texture2D equipTitleImage;
	/**
	 * Lowest quality auto-harvested: 0 when no auto option is checked, 4 or 5 when option 0 or 1
	 * is; values below minLevelThreshold switch the feature off.
	 */
	private int minRefineLevel;
	byte convertType;
	Texture2D tab1IconDim;
	Texture2D tab2IconDim;
	private Texture2D backButtonDim;
	Texture2D helpButtonDim;
	Texture2D[] slotBgs;
	private Texture2D[] roleIcons;
	private Texture2D[] roleIconsDim;
	private SpriteAnimation gridHighlightAnim;
	private SpriteAnimation flashAnim;
	private SpriteAnimation slotHighlightAnim;
	Button2 backBtn;
	Button2 harvestBtn;
	Button2 convertBtn;
	Button2 refineBtn;
	Button2 autoRefineBtn;
	Button2 advancedRefineBtn;
	private Button2 exchangeCloseBtn;
	private Button2 autoPanelClose;
	HelpButton tab1Btn;
	HelpButton tab2Btn;
	HelpButton tab3Btn;
	HelpButton helpToggle;
	private PageSwipeView itemListView;
	ItemList itemScroller;
	ItemList exchangeScroller;
	private ItemPagerView exchangeView;
	/**
	 * When set, draw shows the auto-refine option panel and onTouchEvent2 captures every touch for
	 * it.
	 */
	boolean autoPanelOpen;
	/**
	 * Set by checkRefineState while auto-harvest is active; drawPoolInfo then keeps calling
	 * checkRefineState instead of sending another batch until it is cleared.
	 */
	private boolean autoRefinePending;
	private Texture2D autoOptionOn;
	private Texture2D autoOptionOff;
	/**
	 * Comma-separated integer strings, one per batch refine result; draw replays them through
	 * handleRefineResult one by one and close replays whatever is left.
	 */
	String[] pendingRefineQueue;
	private ItemList levelScroller;
	private RoleSpriteView levelItemView;
	boolean pendingFlag;
	boolean dragLocked;
	/**
	 * Pending flight effects, one per spirit id; addEffect adds entries and drawHarvestEffect
	 * plays and removes them.
	 */
	ItemSlot[] effectQueue;
	/**
	 * Center of tab2Btn recorded by draw; addEffect only queues effects once both coordinates are
	 * positive, that is after the first frame has placed the button.
	 */
	int convertButtonX;
	int convertButtonY;
	boolean effectPlaying;
	/**
	 * Spirit id whose flight effect drawHarvestEffect plays; set by checkRefineState just before
	 * the matching harvest request.
	 */
	private int effectTargetId;
	private ItemSlot currentEffect;
	Paint textPaint;
	private int itemColor;
	/**
	 * Animations drawn this frame; draw advances each one every second frame, and drawPackSlots
	 * clears the list at the start of a mode 1 frame.
	 */
	private SpriteAnimation[] trackedSprites;
	/**
	 * Header hit boxes built lazily by draw, with four entries in mode 1, two in mode 2 and one
	 * for the exchange overlay; a length that does not match the current layout resets it to null
	 * so the next frame rebuilds it.
	 */
	int[][] hitAreas;
	Spirit selectedItem;
	private Spirit previewItem;
	int slotWidth;
	int slotHeight;
	/**
	 * True while the level scroller animates after a refine; onScroll clears it, and while set
	 * drawMainArea does not snap the scroller and several buttons ignore touches.
	 */
	private boolean levelScrolling;
	int textColor = -1;
	private int shadowColor = -16777216;
	private int levelColor = -256;
	String yellowHex = "0xffffff00";
	String blueHex = "0xff2e8fd4";
	int maxPackCount = 20;
	/**
	 * In mode 1 these are the hit boxes of the harvestedItems grid, indexed like harvestedItems.
	 */
	private int[][] refineSlotRects = new int[maxPackCount][];
	/**
	 * Index into harvestedItems of the highlighted spirit, or -1 when none.
	 */
	int selectedHarvestIndex = -1;
	private int panelOffsetX = 386;
	private int panelOffsetY = 64;
	private int levelItemSpacing = 70;
	private int blinkAlpha = 255;
	/**
	 * Selection in mode 2: values below packSlotCount index spiritBag, and packSlotCount + i means
	 * equip slot i, so equip slot 3 is stored as 18.
	 */
	int selectedSlot = -1;
	int chosenPackIndex = -1;
	/**
	 * selectedSlot value captured when a drag starts, encoded the same way; draw paths compare it
	 * to pick hoveredSprite.
	 */
	private int dragSourceIndex = -1;
	int packSlotCount = 15;
	/**
	 * In mode 2 these are the hit boxes of the spiritBag grid, indexed like spiritBag.
	 */
	private int[][] harvestSlotRects = new int[packSlotCount][];
	private int levelSlotCount = 8;
	private int[][] levelSlotRects = new int[levelSlotCount][];
	int selectedTab = 0;
	private int panelPadding = 20;
	private int roleCount = 5;
	int panelGapX = 8;
	int panelGapY = 11;
	public int lineSpacing = 24;
	/**
	 * Text-size pulse for the pool-experience counter: size climbs by poolExpAnimStep per frame up
	 * to 18 and falls back to a floor of 15, so one pulse lasts six frames.
	 */
	private int poolExpAnimMax = 18;
	private int poolExpAnimValue = 15;
	private int poolExpAnimStep = 1;
	private int fragmentAnimMax = poolExpAnimMax;
	private int fragmentAnimValue = poolExpAnimValue;
	private int fragmentAnimStep = poolExpAnimStep;
	int outsideTouchTimer = 0;
	/**
	 * Hold 4, 5 and 8, the same qualities for which handleRefineResult makes its extra
	 * addLiveProgress calls.
	 */
	private final int rareQualityA;
	private final int rareQualityB;
	private final int rareQualityC;
	/**
	 * minRefineLevel must be at least this for auto-harvest and its flight effects to run.
	 */
	private int minLevelThreshold;
	/**
	 * One checkbox state per auto option; touching one toggles it and unchecks the other, so at
	 * most one is set.
	 */
	private boolean[] autoOptionChecked;
	private String[] autoOptionLabels;
	private int[][] autoOptionRects;
	int pendingRefineCount;

	/**
	 * Private because openScreen keeps a single instance; the widget is 800x480 and centered in
	 * the GL view.
	 */
	private SoulRefineScreen(Context context) {
		super(context);
		rareQualityA = 4;
		rareQualityB = 5;
		rareQualityC = 8;
		minLevelThreshold = 4;
		autoOptionChecked = new boolean[2];
		autoOptionLabels = new String[]{"紫色以下精魄自动转化成魄池经验",
				"金色以下精魄自动转化成魄池经验"};
		autoOptionRects = new int[autoOptionChecked.length][];
		pendingRefineCount = 0;
		// The offset is half the spare view size, for example an 854x480 view gives x = 27 and y =
		// 0.
		setPosition((GlDrawer.getViewWidth() - 800) / 2, (GlDrawer.getViewHeight() - 480) / 2);
		setSize(800, 480);
	}

	/**
	 * Reuses the existing instance, re-sorts the team and restarts on partner tab 0 before
	 * reloading resources, so a reopened screen begins on the first partner.
	 */
	public static SoulRefineScreen openScreen(Context context) {
		if (instance == null) {
			instance = new SoulRefineScreen(context);
		}
		GameData.getInstance().roles = GameData.getInstance().sortTeam(GameData.getInstance().roles);
		App.getInstance().getLoadView().setLoadingPercent(10);
		instance.selectedTab = 0;
		instance.loadResources();
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}

	/**
	 * Grows the static tip array by one each time, keeping insertion order.
	 */
	private void addFloatingTip(FloatingTip tip) {
		if (floatingTips == null) {
			floatingTips = new FloatingTip[1];
			floatingTips[0] = tip;
		} else {
			FloatingTip[] tmp = new FloatingTip[floatingTips.length + 1];
			System.arraycopy(floatingTips, 0, tmp, 0, floatingTips.length);
			tmp[tmp.length - 1] = tip;
			floatingTips = tmp;
		}
	}

	/**
	 * Called for every harvested spirit on every mode 1 frame, so the id check stops the same
	 * spirit being queued once per frame.
	 */
	private void addEffect(Spirit spirit, int x, int y) {
		boolean found = false;
		// Dropping the whole queue here discards pending effects as soon as auto-harvest is
		// switched off.
		if (minRefineLevel < minLevelThreshold) {
			effectQueue = null;
		} else if (spirit.getQuality() >= minRefineLevel && convertButtonX > 0 && convertButtonY > 0) {
			if (effectQueue != null) {
				// Entries are matched by comparing their level field with the spirit id.
				for (int i = 0; i < effectQueue.length; i++) {
					if (effectQueue[i].level == spirit.getSpiritId()) {
						found = true;
						break;
					}
				}
				if (!found) {
					ItemSlot tmp = new ItemSlot(this, spirit, x, y);
					effectQueue = appendEffect(effectQueue, tmp);
				}
				return;
			}
			ItemSlot tmp = new ItemSlot(this, spirit, x, y);
			effectQueue = appendEffect(effectQueue, tmp);
		}
	}

	/**
	 * Linear search by reference keeps each animation in the list once, so draw advances it only
	 * once per frame even when several slots share it.
	 */
	void trackSprite(SpriteAnimation sprite) {
		int i = 0;
		boolean found;
		while (true) {
			if (trackedSprites == null || i >= trackedSprites.length) {
				found = false;
				break;
			}
			if (trackedSprites[i] == sprite) {
				found = true;
				break;
			}
			i++;
		}
		if (!found) {
			if (trackedSprites == null) {
				trackedSprites = new SpriteAnimation[1];
				trackedSprites[0] = sprite;
			} else {
				SpriteAnimation[] tmp = new SpriteAnimation[trackedSprites.length + 1];
				System.arraycopy(trackedSprites, 0, tmp, 0, trackedSprites.length);
				tmp[tmp.length - 1] = sprite;
				trackedSprites = tmp;
			}
		}
	}

	/**
	 * Draws a five-column grid of 70-pixel cells from harvestedItems in mode 1 or spiritBag
	 * otherwise, records each cell's hit box and the highlighted cell, and picks the sprite to
	 * follow the finger when dragging.
	 */
	private void drawPackSlots(GL10 gl, int x, int y) {
		Spirit[] items = spiritBag;
		int activeIndex = selectedSlot;
		// Mode 1 clears trackedSprites here, so this call must run before the other draw steps
		// that track sprites in that frame.
		if (screenMode == 1) {
			trackedSprites = null;
			items = harvestedItems;
			activeIndex = selectedHarvestIndex;
			packRect = new int[]{x, y, 350, 210};
		} else {
			x += 0;
			y += 20;
			packRect = new int[]{x - 5, y - 5, 360, 220};
		}
		// With nothing selected the last item becomes the selection, which is the newest entry
		// appended by handleRefineResult.
		if (activeIndex < 0 && items != null) {
			activeIndex = items.length - 1;
			selectedItem = items[activeIndex];
		}
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				// Cell position from the index: index 7 is column 2, row 1, so the cell starts at
				// (x + 140, y + 70) and the sprite is drawn at its center, 32 pixels in.
				int slotX = i % 5 * 70 + x;
				int slotY = i / 5 * 70 + y;
				if (items[i] != null) {
					SpriteAnimation anim = Spirit.getAnimation(items[i].getSpiritId());
					// The dragged item is hidden in its cell because draw paints it under the
					// finger instead.
					if (!dragging || activeIndex != i) {
						anim.draw(gl, slotX + 32, slotY + 32);
						if (screenMode == 1) {
							addEffect(items[i], slotX + 32, slotY + 32);
						}
					}
					trackSprite(anim);
					if (screenMode == 1) {
						// Boxes start 3 pixels up and left of the cell and are 70 wide and high,
						// so neighbouring boxes touch without overlapping.
						refineSlotRects[i] = new int[]{slotX - 3, slotY - 3, 70, 70};
					} else {
						harvestSlotRects[i] = new int[]{slotX - 3, slotY - 3, 70, 70};
					}
					if (activeIndex == i && !dragging) {
						gridHighlightAnim.setPosition(slotX + 32, slotY + 32);
						gridHighlightAnim.draw(gl);
						// Advancing every second frame halves the highlight animation's speed; the
						// same pattern is used for every animation here.
						if (CityScene.frameCounter % 2 == 0) {
							gridHighlightAnim.advance(true);
						}
					}
					if (dragging && dragSourceIndex == i) {
						hoveredSprite = anim;
					}
				}
			}
		}
	}

	/**
	 * Applies one refine result from the server: updates soul level, money or ingots, fragments
	 * and pool experience in GameData, adds kept spirits to harvestedItems, queues a floating tip
	 * and shows a summary dialog. A null array does nothing.
	 */
	void handleRefineResult(int[] arr, short pID) {
		DebugLog.printInts(arr, logTag + "arr ==>");
		if (arr != null) {
			LiveAndChallengeData.addLiveProgress(1, 1, 1, true);
			Spirit s;
			// With refineType 0, arr holds the new soul level, then optionally the spirit id and
			// its quality.
			if (refineType == 0) {
				levelScrolling = true;
				int oldSoulLevel = GameData.getInstance().soulLevel;
				GameData.getInstance().soulLevel = arr[0];
				if (arr.length > 1) {
					int id = arr[1];
					s = new Spirit(id);
				} else {
					s = null;
				}
				if (s != null) {
					if (arr.length > 2) {
						s.setQuality(arr[2]);
					}
					if (s.getQuality() == 4 || s.getQuality() == 5 || s.getQuality() == 8) {
						LiveAndChallengeData.addLiveProgress(1, 1, 2, true);
					}
				}
				// Free refines are counted first; once freeRefineMax is used the charge is the
				// value for the soul level before this result overwrote it, the same figure
				// drawMainArea displayed.
				if (GameData.getInstance().freeRefineCount < GameData.getInstance().freeRefineMax) {
					GameData.getInstance().freeRefineCount++;
				} else {
					GameData.getInstance().addMoney(pID, 1, -Spirit.getValue(oldSoulLevel));
				}
				refreshLevelScroller();
			} else {
				// Any other refineType reads arr as spirit id, quality and a bonus flag, and
				// charges gold ingots using Spirit.getLastValue instead of money.
				LiveAndChallengeData.addLiveProgress(19, 1, 1, true);
				int id = arr[0];
				s = new Spirit(id);
				if (s != null && arr.length > 1) {
					s.setQuality(arr[1]);
				}
				if (s.getQuality() == 4 || s.getQuality() == 5 || s.getQuality() == 8) {
					LiveAndChallengeData.addLiveProgress(1, 1, 2, true);
					LiveAndChallengeData.addLiveProgress(19, 1, 2, true);
				}
				GameData.getInstance().addGoldIngot(pID, 1, -Spirit.getLastValue());
			}
			// Only refineType 0 without a spirit id reaches here with s null; then no dialog is
			// shown.
			if (s == null) {
				return;
			}
			int quality = s.getQuality();
			FloatingTip floatingTip;
			String text;
			// Quality 1 counts as a failed refine and gives no tip; quality 6 adds a fragment,
			// quality 7 converts to pool experience, and any other quality keeps the spirit in
			// harvestedItems.
			if (quality == 1) {
				text = "" + "炼魄失败！";
				floatingTip = null;
			} else {
				String name = s.getLabel();
				if (quality == 6) {
					text = "" + "炼魄成功！炼得“<" + name + ">" + s.getTitle() + "+1</>”";
				} else {
					text = "" + "炼魄成功！炼得“<" + name + ">" + s.getTitle() + "</>”";
				}
				// A quality 6 result that also has the bonus flag passes here and through the
				// bonus branch below, so fragmentCount rises by 2.
				if (quality == 6) {
					GameData.getInstance().fragmentCount++;
					floatingTip = new FloatingTip(this, 0, refineType == 1 && arr.length > 2 && arr[2] == 1);
					floatingTip.count = 1;
					floatingTip.countText = String.valueOf(floatingTip.count);
					addFloatingTip(floatingTip);
				} else if (quality == 7) {
					GameData.getInstance().addSoulPoolExp(1201, 1, s.getTotalValue());
					text = text + "，魄池经验+" + s.getTotalValue();
					floatingTip = new FloatingTip(this, 2, refineType == 1 && arr.length > 1 && arr[1] == 1);
					floatingTip.count = s.getTotalValue();
					floatingTip.countText = String.valueOf(floatingTip.count);
					addFloatingTip(floatingTip);
				} else {
					// The new spirit becomes the highlighted one so drawItemDetail shows it
					// straight away.
					harvestedItems = Spirit.appendSpirit(harvestedItems, s);
					if (harvestedItems != null) {
						selectedHarvestIndex = harvestedItems.length - 1;
						this.selectedItem = harvestedItems[selectedHarvestIndex];
					}
					floatingTip = null;
				}
			}
			// Example: refineType 1 with arr {id, 3, 1} keeps a quality 3 spirit, then this branch
			// adds a fragment, appends the fragment text and, since no tip exists yet, queues a
			// kind 0 tip with empty count text.
			if (refineType == 1 && (arr.length > 2 && arr[2] == 1 || quality == 7 && arr.length > 1 && arr[1] == 1)) {
				GameData.getInstance().fragmentCount++;
				text = text + "，|精魄碎片+1";
				if (floatingTip == null) {
					floatingTip = new FloatingTip(this, 0, true);
					floatingTip.countText = "";
					addFloatingTip(floatingTip);
				}
			}
			// The last argument is the negated serial of the tip created for this result, or 0
			// when none was created.
			DialogUtil.showTimedFull("提示", text, null, 12, 0L, 0, 18, floatingTip == null ? 0 : -floatingTip.serial);
		}
	}

	/**
	 * Returns a new array one longer with tmp at the end; a null queue yields a one-element array.
	 */
	private ItemSlot[] appendEffect(ItemSlot[] effectQueue2, ItemSlot tmp) {
		ItemSlot[] newQ;
		if (effectQueue2 == null) {
			newQ = new ItemSlot[]{tmp};
		} else {
			newQ = new ItemSlot[effectQueue2.length + 1];
			System.arraycopy(effectQueue2, 0, newQ, 0, effectQueue2.length);
			newQ[newQ.length - 1] = tmp;
		}
		return newQ;
	}

	/**
	 * Matches by serial and rebuilds the array without the first hit; a tip not found leaves the
	 * array as it is.
	 */
	private void removeFloatingTip(FloatingTip tip) {
		if (floatingTips != null) {
			for (int i = 0; i < floatingTips.length; i++) {
				if (floatingTips[i].serial == tip.serial) {
					FloatingTip[] tmp = new FloatingTip[floatingTips.length - 1];
					System.arraycopy(floatingTips, 0, tmp, 0, i);
					System.arraycopy(floatingTips, i + 1, tmp, i, floatingTips.length - i - 1);
					floatingTips = tmp;
					return;
				}
			}
		}
	}

	// Plays the flight of the spirit currently being auto-harvested
	private void drawHarvestEffect(GL10 gl) {
		// Runs only while auto-harvest is on, an effect has been started by checkRefineState and
		// no request is outstanding, so the flight advances only between server replies.
		if (minRefineLevel >= minLevelThreshold && effectPlaying && !awaitingServer && effectQueue != null) {
			for (int i = 0; i < effectQueue.length; i++) {
				if (effectQueue[i].level == effectTargetId) {
					currentEffect = effectQueue[i];
					break;
				}
			}
			if (currentEffect != null) {
				// Each frame draws the icon at the next point of its bounds path, so a path of n
				// points takes n frames.
				if (currentEffect.bounds != null && currentEffect.pageIndex < currentEffect.bounds.length) {
					currentEffect.icon.setPosition(currentEffect.bounds[currentEffect.pageIndex][0],
							currentEffect.bounds[currentEffect.pageIndex][1]);
					currentEffect.icon.draw(gl);
					currentEffect.pageIndex++;
				}
				// At the end of the path the effect is removed and effectPlaying cleared, which
				// lets checkRefineState start the next harvest.
				if (currentEffect.pageIndex >= currentEffect.bounds.length) {
					effectPlaying = false;
					effectQueue = removeEffect(effectQueue, currentEffect);
				}
			}
		}
	}

	/**
	 * Draws the selected spirit's icon, title and attributes below the grid and places the harvest
	 * and convert buttons; in mode 2 it also shows the next-level preview and its cost.
	 */
	private void drawItemDetail(GL10 gl, int x, int y) {
		int textX = emptySlotBg.getWidth() + x + 20;
		// Buttons are placed every frame but drawn only when an item is selected, so they vanish
		// when the list is empty.
		harvestBtn.setPosition(textX, getY() + rightBg.getHeight() - 75);
		convertBtn.setPosition(harvestBtn.getWidth2() + textX + 20, getY() + rightBg.getHeight() - 75);
		if (selectedItem != null) {
			if (screenMode == 1) {
				SpriteAnimation d = Spirit.getAnimation(selectedItem.getSpiritId());
				d.setPosition(x + 32, y + 32);
				d.draw(gl);
				// The int value of getTimeStamp is used as the title color here and for equipped
				// spirit labels in drawMainArea.
				itemColor = (int) selectedItem.getTimeStamp();
				GlDrawer.getInstance(gl).drawText5(gl, selectedItem.getTitle(), x + emptySlotBg.getWidth() / 2,
						emptySlotBg.getHeight() + y + 10, itemColor, shadowColor, 1, 17, textPaint);
				int[][] levelAttributes = selectedItem.getAttributes();
				for (int i = 0; levelAttributes != null && i < levelAttributes.length; i++) {
					int lineY = y + (Tools.getFontHeight(textPaint) + 5) * i;
					GlDrawer.getInstance(gl).drawText5(gl,
							Partner2.attrNames[levelAttributes[i][0]] + "+" + levelAttributes[i][1], textX, lineY,
							textColor, shadowColor, 1, 20, textPaint);
				}
			} else {
				if (selectedItem == null) {
					return;
				}
				// Mode 2 starts 40 pixels higher so the level line, attributes and cost line fit.
				int top = y - 40;
				SpriteAnimation d = Spirit.getAnimation(selectedItem.getSpiritId());
				d.setPosition(x + 32, top + 32);
				d.draw(gl);
				itemColor = (int) selectedItem.getTimeStamp();
				GlDrawer.getInstance(gl).drawText5(gl, selectedItem.getTitle(), x + emptySlotBg.getWidth() / 2,
						emptySlotBg.getHeight() + top + 10, itemColor, shadowColor, 1, 17, textPaint);
				GlDrawer.getInstance(gl).drawText5(gl, "等级  " + selectedItem.getStar(), textX, top, textColor,
						shadowColor, 1, 20, textPaint);
				int[][] levelAttributes = selectedItem.getAttributes();
				// previewItem is cached and rebuilt only when the type changes or its star is not
				// one above the selection's, avoiding a new Spirit every frame.
				if (previewItem == null || previewItem.getTypeId() != selectedItem.getTypeId()
						|| previewItem.getStar() != selectedItem.getStar() + 1) {
					previewItem = new Spirit(selectedItem.getTypeId());
				}
				if (selectedItem.getStar() < Spirit.MAX_LEVEL) {
					previewItem.setStar(selectedItem.getStar() + 1);
				}
				int[][] levelAttributes2 = previewItem.getAttributes();
				// Lines start at row 1 because row 0 holds the level; each row is font height plus
				// 5 pixels down.
				for (int i = 0; levelAttributes != null && i < levelAttributes.length; i++) {
					int lineY = top + (Tools.getFontHeight(textPaint) + 5) * (i + 1);
					GlDrawer.getInstance(gl).drawText5(gl,
							Partner2.attrNames[levelAttributes[i][0]] + "+" + levelAttributes[i][1], textX, lineY,
							textColor, shadowColor, 1, 20, textPaint);
					if (selectedItem.getStar() < Spirit.MAX_LEVEL) {
						upArrow.draw(gl, textX + 110, Tools.getFontHeight(textPaint) / 2 + lineY, 6);
						GlDrawer.getInstance(gl).drawText5(gl, "+" + levelAttributes2[i][1],
								upArrow.getWidth() + (textX + 120), lineY, textColor, shadowColor, 1, 20, textPaint);
					}
				}
				if (selectedItem.getStar() < Spirit.MAX_LEVEL) {
					upArrow.draw(gl, textX + 110, Tools.getFontHeight(textPaint) / 2 + top, 6);
					GlDrawer.getInstance(gl).drawText5(gl, "" + (selectedItem.getStar() + 1),
							upArrow.getWidth() + (textX + 120), top, textColor, shadowColor, 1, 20, textPaint);
				}
				// The cost line goes below the level line and all attributes: with 3 attributes
				// and a 15-pixel font, lineCount is 4 and it sits 80 pixels below top.
				int lineHeight = Tools.getFontHeight(textPaint) + 5;
				int lineCount;
				if (levelAttributes != null) {
					lineCount = levelAttributes.length;
				} else {
					lineCount = 0;
				}
				lineCount++;
				int dupY = top + lineCount * lineHeight;
				// Below Spirit.MAX_LEVEL it shows the cost from getScaledGrowth after the label;
				// at the cap it shows the max-level text instead.
				if (selectedItem.getStar() < Spirit.MAX_LEVEL) {
					GlDrawer.getInstance(gl).drawText5(gl, "下一级需要", textX, dupY, textColor, shadowColor, 1, 20,
							textPaint);
					int iconY = dupY + Tools.getFontHeight(textPaint) / 2;
					pointIcon.draw(gl, Tools.measureText(textPaint, "下一级需要") + textX + 10, iconY, 6);
					int iconX = Tools.measureText(textPaint, "下一级需要") + textX + 20;
					int costX = pointIcon.getWidth() + iconX;
					dataBg.draw(gl, costX, iconY, 6);
					GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(selectedItem.getScaledGrowth()),
							dataBg.getWidth() / 2 + costX, iconY, levelColor, shadowColor, 1, 3, textPaint);
				} else {
					GlDrawer.getInstance(gl).drawText5(gl, "已达最高级别", textX, dupY, textColor, shadowColor, 1, 20,
							textPaint);
				}
			}
			harvestBtn.draw(gl);
			convertBtn.draw(gl);
		}
	}

	/**
	 * Matches on the level field and returns a copy without the first match; otherwise the same
	 * array, or null, comes back.
	 */
	private ItemSlot[] removeEffect(ItemSlot[] effects, ItemSlot effect) {
		if (effects != null) {
			for (int i = 0; i < effects.length; i++) {
				if (effects[i].level == effect.level) {
					ItemSlot[] tmp = new ItemSlot[effects.length - 1];
					System.arraycopy(effects, 0, tmp, 0, i);
					System.arraycopy(effects, i + 1, tmp, i, effects.length - i - 1);
					effects = tmp;
					return effects;
				}
			}
			return effects;
		}
		return effects;
	}

	/**
	 * Mode 1 draws the soul-level scroller, cost line and five level icons and returns early; mode
	 * 2 draws the partner list, the eight equip slots with lock state and equipped spirits, and
	 * the partner page dots.
	 */
	private void drawMainArea(GL10 gl, int x, int y) {
		if (screenMode == 1) {
			if (levelScroller != null) {
				levelScroller.draw(gl);
				// When no scroll animation runs, the scroller is snapped to one slotWidth per
				// level above 1, so level 3 sits at offset 2 * slotWidth.
				if (levelScroller.getScrollOffset() != slotWidth * (GameData.getInstance().soulLevel - 1)
						&& !levelScrolling) {
					levelScroller.scrollTo(slotWidth * (GameData.getInstance().soulLevel - 1), slotWidth);
				}
			}
			spiritPanelBg.draw(gl, x, y, 20);
			int centerX = x + spiritPanelBg.getWidth() / 2;
			int rowY = y + 19;
			GlDrawer.getInstance(gl).drawText5(gl, Spirit.getName(GameData.getInstance().soulLevel), centerX - 20,
					rowY, -13465605, shadowColor, 1, 10, textPaint);
			currencyIcon.draw(gl, centerX + 20, rowY, 6);
			// After the free refines are used it shows the current level's price; before that the
			// value for level 0.
			if (GameData.getInstance().freeRefineCount >= GameData.getInstance().freeRefineMax) {
				GlDrawer drawer = GlDrawer.getInstance(gl);
				String cost = String.valueOf(Spirit.getValue(GameData.getInstance().soulLevel));
				drawer.drawText5(gl, cost, centerX + 20 + currencyIcon.getWidth() + 10, rowY, textColor, shadowColor, 1,
						6, textPaint);
			} else {
				GlDrawer drawer = GlDrawer.getInstance(gl);
				String cost = String.valueOf(Spirit.getValue(0));
				drawer.drawText5(gl, cost, centerX + 20 + currencyIcon.getWidth() + 10, rowY, textColor, shadowColor, 1,
						6, textPaint);
			}
			// Places the five icons with 6-pixel gaps so that the third one lands about on the
			// panel's horizontal center.
			int startX = spiritPanelBg.getWidth() / 2 + x - (roleIcons[0].getWidth() + 6) * 2
					- roleIcons[0].getWidth() / 2 + 1;
			int iconY = spiritPanelBg.getHeight() + y - 40;
			for (int i = 0; i < roleCount; i++) {
				int iconX = startX + (roleIcons[0].getWidth() + 6) * i;
				Texture2D icon;
				if (GameData.getInstance().soulLevel - 1 == i) {
					icon = roleIcons[i];
				} else {
					icon = roleIconsDim[i];
				}
				icon.draw(gl, iconX, iconY, 6);
				if (GameData.getInstance().soulLevel - 1 == i) {
					slotHighlightAnim.setPosition(icon.getWidth() / 2 + iconX, iconY);
					slotHighlightAnim.draw(gl);
					if (CityScene.frameCounter % 2 == 0) {
						slotHighlightAnim.advance(true);
					}
				}
			}
			return;
		}
		if (itemScroller != null) {
			itemScroller.draw(gl);
		}
		// Same center point that initItemList uses for the partner list, so slots surround the
		// partner sprite.
		int cx = getX() + 588;
		int cy = getY() + 253;
		if (levelSlotPositions == null) {
			levelSlotPositions = CommonUtils.buildPoints(cx, cy, 138, 225, 360, levelSlotCount);
		}
		// Open slots follow the partner level: level 45 gives |25| / 10 + 1 = 3 open slots, and
		// any level below 30 gives 1. Locked slot i shows the level i * 10 + 20, so slot 3 reads
		// 50.
		int level = Math.abs(selectedEquip.getLevel() - 20) / 10 + 1;
		int openSlots = selectedEquip.getLevel() < 30 ? 1 : level;
		for (int i = 0; i < levelSlotCount; i++) {
			// Slots take the point list in reverse, so slot 0 uses the last point.
			int slotX = levelSlotPositions[levelSlotCount - i - 1][0];
			int slotY = levelSlotPositions[levelSlotCount - i - 1][1];
			if (openSlots >= i + 1) {
				emptySlotFrame.draw(gl, slotX, slotY, 3);
			} else {
				lockedSlotFrame.draw(gl, slotX, slotY, 3);
				GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(i * 10 + 20) + "级", slotX, slotY, textColor,
						shadowColor, 1, 3, textPaint);
			}
			if (selectedEquip.spirits[i] != null) {
				SpriteAnimation anim = Spirit.getAnimation(selectedEquip.spirits[i].getSpiritId());
				anim.setPosition(slotX, slotY);
				// The flash marks the selected equip slot, which selectedSlot encodes as
				// packSlotCount + i.
				if (selectedSlot - packSlotCount == i && !dragging) {
					flashAnim.setPosition(slotX - 2, slotY);
					flashAnim.draw(gl);
					if (CityScene.frameCounter % 2 == 0) {
						flashAnim.advance(true);
					}
				}
				if (!dragging || selectedSlot - packSlotCount != i) {
					anim.draw(gl);
					GlDrawer.getInstance(gl).drawText5(gl,
							String.valueOf(selectedEquip.spirits[i].getTitle()) + " Lv."
									+ selectedEquip.spirits[i].getStar(),
							slotX, slotY + 23, (int) selectedEquip.spirits[i].getTimeStamp(), shadowColor, 1, 17,
							textPaint);
				}
				trackSprite(anim);
				if (dragging && dragSourceIndex == packSlotCount + i) {
					hoveredSprite = anim;
				}
			}
			// Equip slot boxes are built once with 5 pixels of margin on every side, since slot
			// positions do not change.
			if (levelSlotRects[i] == null) {
				levelSlotRects[i] = new int[]{slotX - emptySlotFrame.getWidth() / 2 - 5,
						slotY - emptySlotFrame.getHeight() / 2 - 5, emptySlotFrame.getWidth() + 10,
						emptySlotFrame.getHeight() + 10};
			}
		}
		// Dots are spaced 8 pixels apart and centered on cx: 3 partners with 10-pixel dots span 46
		// pixels and start at cx - 23.
		if (tabSelected != null && tabSelected.length > 1) {
			int leftPosX = cx - ((pointNormal.getWidth() + 8) * partnerCount - 8) / 2;
			for (int i = 0; i < tabSelected.length; i++) {
				int posX = leftPosX + (pointNormal.getWidth() + 8) * i;
				Texture2D n = pointNormal;
				if (tabSelected[i]) {
					n = pointSelected;
				}
				n.draw(gl, posX, getY() + leftBg.getHeight() - 16, 36);
			}
		}
	}

	public static SoulRefineScreen getInstance() {
		return instance;
	}

	/**
	 * Places tabs and the refine buttons, shows the free-refine count or long-press hint, and
	 * while refining is set issues the next batch request, stopping or switching to auto-harvest
	 * when money or space runs out.
	 */
	private void drawPoolInfo(GL10 gl, int x, int y) {
		tab1Btn.setPosition(tab2Btn.getWidth2() + x + 30, y - tab1Btn.getHeight2());
		tab1Btn.draw(gl);
		int bx = getX() + getWidth2() - 38;
		int by = y - 8;
		refineBtn.setPosition(bx - refineBtn.getWidth2(), by - refineBtn.getHeight2());
		refineBtn.draw(gl);
		// The advanced refine button is hidden and, in onTouchEvent2, ignored when App.channelId
		// ends with "999".
		if (!App.channelId.endsWith("999")) {
			advancedRefineBtn.setPosition(bx - advancedRefineBtn.getWidth2(),
					by - 10 - advancedRefineBtn.getHeight2() - advancedRefineBtn.getHeight2());
			advancedRefineBtn.draw(gl);
		}
		textPaint.setColor(-256);
		// Shows how many free refines remain, for example max 3 with 1 used gives 2.
		if (GameData.getInstance().freeRefineCount < GameData.getInstance().freeRefineMax) {
			GlDrawer drawer = GlDrawer.getInstance(gl);
			String text = "剩余免费炼魄"
					+ (GameData.getInstance().freeRefineMax - GameData.getInstance().freeRefineCount) + "次";
			int textX = bx - refineBtn.getWidth2() / 2;
			by += 10;
			drawer.drawText5(gl, text, textX, by, 3, textPaint);
		} else {
			GlDrawer drawer = GlDrawer.getInstance(gl);
			int textX = bx - refineBtn.getWidth2() / 2;
			by += 10;
			drawer.drawText5(gl, "长按可自动炼魄", textX, by, 3, textPaint);
		}
		// The loop only advances when the previous request is answered and every queued batch
		// result has been replayed by draw.
		if (refining && !awaitingServer && pendingRefineQueue == null) {
			if (GameData.getInstance().getMoney() < Spirit.getValue(GameData.getInstance().soulLevel)) {
				DialogUtil.showMessage("提示", "铜钱不足，无法炼魄！", null);
				resetRefineButtons();
			} else if (harvestedItems != null && harvestedItems.length >= maxPackCount || autoRefinePending) {
				// -1 means auto-harvest is waiting on items; 0 with a full list stops refining
				// with a message naming the full bag or bags, otherwise autoRefinePending is
				// cleared so the next frame refines again.
				if (checkRefineState() != -1) {
					if (checkRefineState() == 0) {
						if (harvestedItems != null && harvestedItems.length >= maxPackCount) {
							if (spiritBag != null && spiritBag.length >= packSlotCount) {
								DialogUtil.showTimed("提示", "当前炼魄包和精魄包已满，请清理后再炼魄！", null, 0, 0L, 0, 16);
							} else {
								DialogUtil.showTimed("提示", "当前炼魄包格子已满，请清理后再炼魄！", null, 0, 0L, 0, 16);
							}
							resetRefineButtons();
						} else {
							autoRefinePending = false;
						}
					} else if (checkRefineState() == 1) {
						autoRefinePending = false;
					}
				}
			} else {
				// Each request asks for five refines of type 0; the results come back as
				// pendingRefineQueue entries.
				sendBatchRefine(0, 5);
			}
		}
	}

	// Texture group id of this screen's resources
	public static int getResourceLayer() {
		return 1013;
	}

	/**
	 * Sets only the flag at index and clears the rest; an index out of range clears them all.
	 */
	void selectTab(int index) {
		for (int i = 0; i < tabSelected.length; i++) {
			if (index == i) {
				tabSelected[i] = true;
			} else {
				tabSelected[i] = false;
			}
		}
	}

	/**
	 * Clears the static state that survives closing, so the next openScreen builds a fresh
	 * instance and requests the list again.
	 */
	public static void reset() {
		harvestedItems = null;
		spiritBag = null;
		offlineMode = true;
		floatingTips = null;
		instance = null;
	}

	/**
	 * Same one-hot rule as selectTab, for the exchange pages.
	 */
	void selectPage(int index) {
		for (int i = 0; i < pageFlags.length; i++) {
			if (index == i) {
				pageFlags[i] = true;
			} else {
				pageFlags[i] = false;
			}
		}
	}

	public static void cleanUp() {
	}

	private void setEffectTargetId(int effectTargetId) {
		this.effectTargetId = effectTargetId;
	}

	/**
	 * Loads textures and animations once per instance, reporting loading progress, then rebuilds
	 * partner data that can change between openings.
	 */
	private void loadImages() {
		// Large backgrounds use the negative layer so recycle can free them separately; recycle
		// nulls them, so they reload on the next opening.
		if (leftBg == null || rightBg == null || autoPanelBg == null || centerBg == null || bottomPanelBg == null) {
			leftBg = ResourcePool.getTexture("/ui/lpbg.jpg", -getResourceLayer());
			rightBg = ResourcePool.getTexture("/ui/jpbg.jpg", -getResourceLayer());
			App.getInstance().getLoadView().setLoadingPercent(16);
			autoPanelBg = ResourcePool.getTexture("/ui/menu_bg33.png", -getResourceLayer());
			centerBg = ResourcePool.getTexture("/ui/menu_bg39.png", -getResourceLayer());
			bottomPanelBg = ResourcePool.getTexture("/ui/menu_bg81.png", -getResourceLayer());
		}
		App.getInstance().getLoadView().setLoadingPercent(25);
		// tab1Icon acts as the loaded marker for the positive-layer textures, which recycle does
		// not null.
		if (tab1Icon == null) {
			titleBg = ResourcePool.getTexture("/ui/menu_tt_21.png", getResourceLayer());
			emptySlotBg = ResourcePool.getTexture("/ui/menu_item_empty.png", getResourceLayer());
			backButton = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getResourceLayer());
			backButtonDim = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getResourceLayer(), true);
			backButtonPress = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getResourceLayer());
			App.getInstance().getLoadView().setLoadingPercent(28);
			refineButton = ResourcePool.getTexture("/btn/menu_btn01.png", getResourceLayer());
			refineButtonPress = ResourcePool.getTexture("/btn/menu_btn01press.png", getResourceLayer());
			refineButtonDim = ResourcePool.getTexture("/btn/menu_btn01.png", getResourceLayer(), true);
			advancedButton = ResourcePool.getTexture("/btn/menu_btn02.png", getResourceLayer());
			advancedButtonPress = ResourcePool.getTexture("/btn/menu_btn02press.png", getResourceLayer());
			advancedButtonDim = ResourcePool.getTexture("/btn/menu_btn02.png", getResourceLayer(), true);
			App.getInstance().getLoadView().setLoadingPercent(30);
			helpButtonBg = ResourcePool.getTexture("/ui/menu_help02.png", getResourceLayer());
			helpButtonDim = ResourcePool.getTexture("/ui/menu_help02.png", getResourceLayer(), true);
			helpPanelBg = ResourcePool.getTexture("/ui/menu_help01.png", getResourceLayer());
			spiritPanelBg = ResourcePool.getTexture("/ui/menu_bg78.png", getResourceLayer());
			currencyIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", getResourceLayer());
			tab1Icon = ResourcePool.getTexture("/ui/menu_icon11.png", getResourceLayer());
			App.getInstance().getLoadView().setLoadingPercent(33);
			tab1IconDim = ResourcePool.getTexture("/ui/menu_icon11.png", getResourceLayer(), true);
			tab2Icon = ResourcePool.getTexture("/ui/menu_icon12.png", getResourceLayer());
			tab2IconDim = ResourcePool.getTexture("/ui/menu_icon12.png", getResourceLayer(), true);
			tab3Icon = ResourcePool.getTexture("/ui/menu_icon13.png", getResourceLayer());
			App.getInstance().getLoadView().setLoadingPercent(35);
			tab4Icon = ResourcePool.getTexture("/ui/menu_icon14.png", getResourceLayer());
			fragmentIcon = ResourcePool.getTexture("/ui/menu_iconfr.png", getResourceLayer());
			pointIcon = ResourcePool.getTexture("/ui/menu_icon_pc.png", getResourceLayer());
			dataBg = ResourcePool.getTexture("/ui/menu_databg.png", getResourceLayer());
			emptySlotFrame = ResourcePool.getTexture("/ui/menu_jp_empty.png", getResourceLayer());
			lockedSlotFrame = ResourcePool.getTexture("/ui/menu_jp_locked.png", getResourceLayer());
			pointSelected = ResourcePool.getTexture("/ui/menu_point01.png", getResourceLayer());
			App.getInstance().getLoadView().setLoadingPercent(38);
			pointNormal = ResourcePool.getTexture("/ui/menu_point02.png", getResourceLayer());
			helpPanelBgDim = ResourcePool.getTexture("/ui/menu_help01.png", getResourceLayer(), true);
			App.getInstance().getLoadView().setLoadingPercent(40);
			closeButton = ResourcePool.getTexture("/btn/menu_close.png", getResourceLayer());
			closeButtonPress = ResourcePool.getTexture("/btn/menu_closepress.png", getResourceLayer());
			levelIcon = ResourcePool.getTexture("/ui/menu_icon_py.png", getResourceLayer());
			convertButton = ResourcePool.getTexture("/btn/menu_btn04r.png", getResourceLayer());
			upArrow = ResourcePool.getTexture("/ui/menu_dataup02.png", getResourceLayer());
			autoOptionOn = ResourcePool.getTexture("/ui/menu_opt01.png", getResourceLayer());
			autoOptionOff = ResourcePool.getTexture("/ui/menu_opt02.png", getResourceLayer());
			App.getInstance().getLoadView().setLoadingPercent(43);
			convertButtonPress = ResourcePool.getTexture("/btn/menu_btn04rpress.png", getResourceLayer());
			// One slot background and two role icons, normal and dim, per soul level, with file
			// names numbered from 1.
			slotBgs = new Texture2D[roleCount];
			roleIcons = new Texture2D[roleCount];
			roleIconsDim = new Texture2D[roleCount];
			App.getInstance().getLoadView().setLoadingPercent(45);
			for (int i = 0; i < slotBgs.length; i++) {
				slotBgs[i] = ResourcePool.getTexture("/ui/menu_bg79_" + (i + 1) + ".png", getResourceLayer());
				roleIcons[i] = ResourcePool.getTexture("/ui/menu_lp_role0" + (i + 1) + ".png", getResourceLayer());
				roleIconsDim[i] = ResourcePool.getTexture("/ui/menu_lp_role0" + (i + 1) + "b.png", getResourceLayer());
				App.getInstance().getLoadView().setLoadingPercent(i * 3 + 45);
			}
			App.getInstance().getLoadView().setLoadingPercent(60);
		}
		// The level scroller's item size comes from the first slot background, so this must run
		// before initLevelScroller.
		if (slotBgs[0] != null) {
			slotWidth = slotBgs[0].getWidth();
			slotHeight = slotBgs[0].getHeight();
		}
		if (gridHighlightAnim == null) {
			gridHighlightAnim = new SpriteAnimation();
			gridHighlightAnim.loadData("/sys/eqpslt.av", "pics", getResourceLayer());
		}
		App.getInstance().getLoadView().setLoadingPercent(63);
		if (slotHighlightAnim == null) {
			slotHighlightAnim = new SpriteAnimation();
			slotHighlightAnim.loadData("/sys/eqpslt.av", "pics", getResourceLayer());
		}
		App.getInstance().getLoadView().setLoadingPercent(65);
		if (flashAnim == null) {
			flashAnim = new SpriteAnimation();
			flashAnim.loadData("/sys/flash05.av", "pics", getResourceLayer());
		}
		App.getInstance().getLoadView().setLoadingPercent(67);
		// Partner sprites and tab flags are rebuilt every time because the role list may have
		// changed since the last opening.
		partnerCount = GameData.getInstance().roles.length;
		loadedSprites = new SpriteAnimation[instance.partnerCount];
		for (byte i = 0; i < instance.partnerCount; i++) {
			instance.loadedSprites[i] = GameData.getInstance().getRoleAnimation(GameData.getInstance().roles[i]);
		}
		tabSelected = new boolean[partnerCount];
		App.getInstance().getLoadView().setLoadingPercent(68);
		selectTab(selectedTab);
		selectedEquip = GameData.getInstance().roles[selectedTab];
		// The partner list size comes from the first partner sprite's bounds plus 20 pixels of
		// padding on each side.
		if (loadedSprites != null && loadedSprites[0] != null) {
			roleListWidth = instance.loadedSprites[0].getBounds()[2] + instance.panelPadding * 2;
			roleListHeight = instance.loadedSprites[0].getBounds()[3];
		}
	}

	/**
	 * Resets refine state, loads images and spirit tables, then, unless offlineMode is set, builds
	 * the paint, scrollers, buttons and counters in the order their positions depend on.
	 */
	private void loadResources() {
		refiningStep = 0;
		levelScrolling = false;
		App.getInstance().getLoadView().setLoadNote("加载精魄资源中");
		loadImages();
		App.getInstance().getLoadView().setLoadingPercent(70);
		Spirit.loadTable();
		App.getInstance().getLoadView().setLoadingPercent(78);
		Spirit.loadAll();
		App.getInstance().getLoadView().setLoadNote("加载精魄网络数据中");
		// In offline mode only the list request is sent; none of the later setup happens in this
		// call.
		if (offlineMode) {
			sendRequestList();
		} else {
			App.getInstance().getLoadView().setLoadingPercent(80);
			if (spiritBag != null) {
				selectedHarvestIndex = 0;
				selectedItem = spiritBag[selectedHarvestIndex];
			} else {
				selectedHarvestIndex = -1;
			}
			App.getInstance().getLoadView().setLoadingPercent(83);
			textPaint = Tools.createDefaultPaint();
			textPaint.setTextSize(15.0F);
			textPaint.setColor(-1);
			textPaint.setFakeBoldText(true);
			textPaint.setAntiAlias(true);
			App.getInstance().getLoadView().setLoadingPercent(85);
			initLevelScroller();
			App.getInstance().getLoadView().setLoadingPercent(89);
			initItemList();
			panelRect = new int[]{getX() + (rightBg.getWidth() - centerBg.getWidth()) / 2,
					getY() + (rightBg.getHeight() - centerBg.getHeight()) / 2, centerBg.getWidth(),
					centerBg.getHeight()};
			App.getInstance().getLoadView().setLoadingPercent(93);
			initConvertScroller();
			App.getInstance().getLoadView().setLoadingPercent(96);
			initButtons();
			poolExpDisplay = new ElapsedTimeLabel(GameData.getInstance().getSoulPoolExp());
			poolExpDisplay.setColor(-256);
			fragmentDisplay = new ElapsedTimeLabel(GameData.getInstance().fragmentCount);
			fragmentDisplay.setColor(-13725740);
			App.getInstance().getLoadView().setLoadingPercent(100);
			// refreshSelection picks from harvestedItems when screenMode is not 1, so mode 2 is
			// set briefly to select a harvested spirit before settling on mode 1.
			screenMode = 2;
			refreshSelection();
			screenMode = 1;
		}
	}

	/**
	 * One RoleSpriteView per soul level, each slotWidth wide, in a scroller exactly one slot in
	 * size, so one level shows at a time.
	 */
	final void initLevelScroller() {
		levelScroller = new ItemList(getContext());
		for (int i = 0; i < 5; i++) {
			levelItemView = new RoleSpriteView(this, getContext(), i);
			levelScroller.addChild(levelItemView);
		}
		levelScroller.setPosition(getX() + panelOffsetX + (spiritPanelBg.getWidth() - slotWidth) / 2,
				getY() + panelOffsetY + 20);
		levelScroller.setSize(slotWidth, slotHeight);
		levelScroller.setOrientation(1);
		levelScroller.setScrollPolicy(-1);
		// The starting offset shows the current soul level, matching what drawMainArea keeps it
		// at.
		levelScroller.setOffset(levelScroller.getScrollOffset() + slotWidth * (GameData.getInstance().soulLevel - 1));
	}

	/**
	 * Builds the exchange pager: one button per spirit type, six per page, in a panel two
	 * bottomPanelBg wide and three high.
	 */
	final void initConvertScroller() {
		if (Spirit.spirits != null) {
			int len = Spirit.spirits.length;
			exchangeButtons = new Button2[len];
			// Page count rounds up: 13 spirit types give 3 pages and 12 give 2.
			pageFlags = new boolean[len % 6 == 0 ? len / 6 : len / 6 + 1];
			selectPage(0);
		}
		int y = panelRect[1] + 40;
		convertPanelWidth = bottomPanelBg.getWidth() * 2 + panelGapX;
		int x = panelRect[0] + (centerBg.getWidth() - convertPanelWidth) / 2;
		// Three rows with two gaps: a 60-pixel panel gives (60 + 11) * 3 - 11 = 202.
		int h = (bottomPanelBg.getHeight() + panelGapY) * 3 - panelGapY;
		convertRect = new int[]{x, y, convertPanelWidth, h};
		exchangeScroller = new ItemList(getContext());
		exchangeView = new ItemPagerView(this, getContext(), convertPanelWidth, h);
		exchangeScroller.addChild(exchangeView);
		exchangeScroller.setPosition(x, y);
		exchangeScroller.setSize(convertPanelWidth, h);
		exchangeScroller.setOrientation(1);
		exchangeScroller.setScrollPolicy(-1);
	}

	/**
	 * Scrolls to the new soul level with this screen as listener; onScroll then clears
	 * levelScrolling so drawMainArea resumes snapping.
	 */
	private void refreshLevelScroller() {
		levelScroller.scrollTo(slotWidth * (GameData.getInstance().soulLevel - 1), levelItemSpacing, this);
	}

	/**
	 * Creates every button with its normal, pressed and disabled textures and wires each to its
	 * handler; panelRect must exist first because the exchange close button is placed from it.
	 */
	final void initButtons() {
		backBtn = CommonUtils.createLabel(getContext(), backBtn, "", backButton, backButtonPress);
		backBtn.setDisabledBackground(backButtonDim);
		backBtn.setPosition(getX() + getWidth2() - 18 - backBtn.getWidth2(), getY() + 16);
		harvestBtn = CommonUtils.createLabel(getContext(), harvestBtn, "收获", refineButton, refineButtonPress);
		harvestBtn.setDisabledBackground(refineButtonDim);
		convertBtn = CommonUtils.createLabel(getContext(), convertBtn, "转化", convertButton, convertButtonPress);
		convertBtn.setDisabledBackground(refineButtonDim);
		refineBtn = CommonUtils.createLabel(getContext(), refineBtn, "炼魄", refineButton, refineButtonPress);
		refineBtn.setDisabledBackground(refineButtonDim);
		advancedRefineBtn = CommonUtils.createLabel(getContext(), advancedRefineBtn,
				"高级炼魄", advancedButton, advancedButtonPress);
		advancedRefineBtn.setDisabledBackground(advancedButtonDim);
		for (int i = 0; exchangeButtons != null && i < exchangeButtons.length; i++) {
			exchangeButtons[i] = CommonUtils.createLabel(getContext(), exchangeButtons[i],
					"兑换", refineButton, refineButtonPress);
			exchangeButtons[i].setDisabledBackground(refineButtonDim);
		}
		// Each handler receives this screen; exchange handlers also get their index so one class
		// serves every page entry.
		backBtn.setClickListener(new CloseHandler2(this));
		harvestBtn.setClickListener(new UpgradeClickHandler(this));
		convertBtn.setClickListener(new TransformClickHandler(this));
		refineBtn.setClickListener(new RefineOnClick(this));
		refineBtn.setLongPressListener(new PanelHideListener(this));
		advancedRefineBtn.setClickListener(new AdvancedRefineOnClick(this));
		tab1Btn = CommonUtils.createImage(getContext(), tab1Btn, tab1Icon);
		tab2Btn = CommonUtils.createImage(getContext(), tab2Btn, tab2Icon);
		tab3Btn = CommonUtils.createImage(getContext(), tab3Btn, tab4Icon);
		tab1Btn.setTouchListener(new ConvertAllTouch(this));
		tab2Btn.setTouchListener(new SwapTabTouch(this));
		tab3Btn.setTouchListener(new ClosePanelTouch(this));
		for (int i = 0; exchangeButtons != null && i < exchangeButtons.length; i++) {
			exchangeButtons[i].setClickListener(new ExchangeClickHandler(this, i));
		}
		exchangeCloseBtn = CommonUtils.createLabel(getContext(), exchangeCloseBtn, "", closeButton,
				closeButtonPress);
		exchangeCloseBtn.setPosition(panelRect[0] + panelRect[2] - exchangeCloseBtn.getWidth2(), panelRect[1]);
		exchangeCloseBtn.setClickListener(new ClearBusyHandler(this));
		helpToggle = new HelpButton(getContext());
		helpToggle.setImage(helpButtonBg);
		helpToggle.setAutoSize(true);
		helpToggle.setClickListener(new ShowInfoHandler(this));
		autoPanelClose = CommonUtils.createLabel(getContext(), autoPanelClose, "", closeButton, closeButtonPress);
		autoPanelClose.setClickListener(new ClearAutoHandler(this));
		autoRefineBtn = CommonUtils.createLabel(getContext(), autoRefineBtn, "开始炼魄", advancedButton,
				advancedButtonPress);
		autoRefineBtn.setClickListener(new AutoRefineClickHandler(this));
	}

	/**
	 * With screenMode 1 it re-selects from spiritBag or the equip slots and labels harvestBtn
	 * "升级"; otherwise it re-selects from harvestedItems and labels it "收获". Indexes are clamped to
	 * the current list sizes.
	 */
	final void refreshSelection() {
		if (screenMode == 1) {
			if (spiritBag != null) {
				// A selectedSlot below packSlotCount points into spiritBag; -1 becomes 0 and
				// anything past the end becomes the last entry.
				if (selectedSlot - packSlotCount < 0) {
					if (selectedSlot == -1) {
						selectedSlot = 0;
					}
					if (selectedSlot > spiritBag.length - 1) {
						selectedSlot = spiritBag.length - 1;
					}
					selectedItem = spiritBag[selectedSlot];
				} else {
					if (selectedSlot - packSlotCount > selectedEquip.spirits.length - 1) {
						selectedSlot = selectedEquip.spirits.length - 1;
					}
					selectedItem = selectedEquip.spirits[selectedSlot - packSlotCount];
				}
				// Upgrading is disabled for a spirit already at Spirit.MAX_LEVEL.
				if (selectedItem != null && selectedItem.getStar() >= Spirit.MAX_LEVEL) {
					harvestBtn.setEnabled(false);
				}
			} else {
				selectedItem = null;
				selectedSlot = -1;
			}
			harvestBtn.setText("升级");
		} else {
			if (harvestedItems != null) {
				if (selectedHarvestIndex == -1) {
					selectedHarvestIndex = 0;
				}
				if (selectedHarvestIndex > harvestedItems.length - 1) {
					selectedHarvestIndex = harvestedItems.length - 1;
				}
				selectedItem = harvestedItems[selectedHarvestIndex];
			} else {
				selectedItem = null;
				selectedHarvestIndex = -1;
			}
			harvestBtn.setEnabled(true);
			harvestBtn.setText("收获");
		}
	}

	/**
	 * Builds the partner scroller around the point (x + 588, y + 253): listRect is roleListWidth -
	 * 44 wide and bagRect roleListWidth + 32, so with a width of 200 they start 78 and 116 pixels
	 * left of it.
	 */
	final void initItemList() {
		int x = getX() + 588;
		int y = getY() + 253;
		listRect = new int[]{x - roleListWidth / 2 + 22, y - roleListHeight / 2, roleListWidth - 44, roleListHeight};
		bagRect = new int[]{x - roleListWidth / 2 - 16, y - roleListHeight / 2 + 23, roleListWidth + 32,
				roleListHeight - 46};
		itemScroller = new ItemList(getContext());
		itemScroller.setPosition(listRect[0] - 40, listRect[1]);
		itemScroller.setSize(listRect[2] + 80, listRect[3]);
		if (GameData.getInstance().roles != null) {
			int itemCount = GameData.getInstance().roles.length;
			for (int i = 0; i < itemCount; i++) {
				itemListView = new PageSwipeView(this, getContext(), i);
				itemScroller.addChild(itemListView);
			}
		}
		itemScroller.setOrientation(1);
		itemScroller.setScrollPolicy(-1);
		// Starts one page width per tab in, so the scroller opens on the selected partner.
		itemScroller.setOffset(itemScroller.getScrollOffset() + itemScroller.getWidth2() * selectedTab);
	}

	/**
	 * Ends the refine loop and re-enables and restores every control the loop disabled or dimmed.
	 */
	final void resetRefineButtons() {
		refining = false;
		refineBtn.setText("炼魄");
		refineBtn.setNormalBackground(refineButton);
		refineBtn.setFocusBackground(refineButtonPress);
		backBtn.setEnabled(true);
		advancedRefineBtn.setEnabled(true);
		convertBtn.setEnabled(true);
		harvestBtn.setEnabled(true);
		tab1Btn.setImage(tab1Icon);
		tab1Btn.setEnabled(true);
		tab2Btn.setImage(tab2Icon);
		tab2Btn.setEnabled(true);
		helpToggle.setImage(helpButtonBg);
		helpToggle.setEnabled(true);
	}

	/**
	 * Clamps selectedHarvestIndex into range: past the end becomes the last entry, a negative
	 * value becomes 0, and a null list clears the selection.
	 */
	final void selectCurrentItem() {
		if (harvestedItems == null) {
			selectedItem = null;
			selectedHarvestIndex = -1;
		} else {
			if (selectedHarvestIndex > harvestedItems.length - 1) {
				selectedHarvestIndex = harvestedItems.length - 1;
			}
			if (selectedHarvestIndex < 0) {
				selectedHarvestIndex = 0;
			}
			selectedItem = harvestedItems[selectedHarvestIndex];
		}
	}

	/**
	 * True when a filtered partner has an empty spirit slot that is open: slot 0, or an index up
	 * to (level - 20) / 10, the same rule drawMainArea and the touch handler use.
	 */
	final boolean hasEmptySlot() {
		Partner2[] r = GameData.getInstance().getBattleRoles(GameData.getInstance().roles);
		boolean has = false;
		for (int i = 0; r != null && i < r.length; i++) {
			for (int j = 0; r[i].spirits != null && j < r[i].spirits.length; j++) {
				if ((j == 0 || j <= (r[i].getLevel() - 20) / 10) && r[i].spirits[j] == null) {
					has = true;
					break;
				}
			}
			// Stops at the first partner with an open empty slot.
			if (has) {
				return has;
			}
		}
		return has;
	}

	// Auto refine: harvests spirits of the chosen quality; 1 when there is nothing to harvest
	private int checkRefineState() {
		int result = 0;
		// Below minLevelThreshold auto-harvest is off and 0 is returned without side effects.
		if (minRefineLevel >= minLevelThreshold) {
			autoRefinePending = true;
			if (harvestedItems != null) {
				// A full list is first cleared of low spirits with one convert-all request, using
				// minRefineLevel - 1 as the type, so 4 sends 3.
				if (!awaitingServer && harvestedItems != null && harvestedItems.length >= maxPackCount) {
					boolean good = false;
					for (int i = 0; i < harvestedItems.length; i++) {
						if (harvestedItems[i].getQuality() < minRefineLevel) {
							good = true;
						}
					}
					if (good) {
						sendConvertAll((byte) (minRefineLevel - 1));
					}
				}
				Spirit selectItem = null;
				// Scanning from the end harvests the newest qualifying spirit first and selects it
				// for the detail panel.
				for (int i = harvestedItems.length - 1; i >= 0; i--) {
					if (harvestedItems[i].getQuality() >= minRefineLevel) {
						selectItem = harvestedItems[i];
						selectedItem = selectItem;
						break;
					}
				}
				if (!awaitingServer && selectItem != null && !effectPlaying) {
					// With the spirit bag full nothing is harvested and 0 is returned, which makes
					// drawPoolInfo stop or resume plain refining.
					if (spiritBag != null && spiritBag.length >= packSlotCount) {
						return result;
					}
					effectPlaying = true;
					setEffectTargetId(selectItem.getSpiritId());
					sendHarvest(selectItem.getSpiritId());
				}
			}
			// 1 tells drawPoolInfo there is nothing to harvest so refining can continue; -1 means
			// spirits are still being handled.
			result = harvestedItems == null ? 1 : -1;
		}
		return result;
	}

	/**
	 * Every send method writes the message id as a short, then GameData.sessionKey as UTF (an
	 * empty string when null), then its payload, and passes the same id to NetManager.send with a
	 * NetResponseHandler bound to this screen. Here the payload is the convert type, also stored
	 * in convertType.
	 */
	public void sendConvertAll(byte convertType) {
		try {
			awaitingServer = true;
			this.convertType = convertType;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(1204);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeByte(convertType);
			NetManager.send(1204, bos.toByteArray(), new NetResponseHandler(this), "发送全部转化精魄：", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payload is one byte of type, which is also stored in refineType so handleRefineResult later
	 * reads the reply with the matching layout.
	 */
	public void sendRefine(int type) {
		try {
			DebugLog.logVerbose(logTag, "发送开始TIME=>" + GameData.getServerTime());
			awaitingServer = true;
			refineType = type;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(1201);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeByte(type);
			NetManager.send(1201, bos.toByteArray(), new NetResponseHandler(this), "发送炼魄类型:" + type, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payload is the partner id, the 1-based slot index and the spirit id; onTouchEvent2 sends 0
	 * as the partner id for the player's own role.
	 */
	public void sendEquip(int playerId, int index, int spiritId) {
		try {
			awaitingServer = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(305);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(playerId);
			dos.writeByte(index);
			dos.writeInt(spiritId);
			NetManager.send(305, bos.toByteArray(), new NetResponseHandler(this),
					"发送装备精魄角色ID：" + playerId + " 部位：" + index + " 精魄ID:" + spiritId, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the flag that blocks touches and level snapping once the scroll started by
	 * refreshLevelScroller ends.
	 */
	@Override
	public void onScroll(ItemList itemList, int offset) {
		levelScrolling = false;
	}

	/**
	 * Draws one frame in a fixed order: header and counters, buttons, main area, grid, details,
	 * dragged sprite, exchange overlay, tips, guide arrow, auto panel, harvest effect, then
	 * replays one queued batch result.
	 */
	@Override
	public void draw(GL10 gl) {
		int x = getX();
		int y = getY();
		if (screenMode == 1 || screenMode == 2) {
			// Alpha moves 10 per frame between 25 and 255, so a full fall from 255 takes 23
			// frames; it is used for the blinking fragment icon.
			if (blinkUp) {
				blinkAlpha += 10;
				if (blinkAlpha >= 255) {
					blinkUp = false;
				}
			} else {
				blinkAlpha -= 10;
				if (blinkAlpha <= 25) {
					blinkUp = true;
				}
			}
			if (screenMode == 1) {
				leftBg.draw(gl, leftBg.getWidth() / 2 + x, leftBg.getHeight() / 2 + y, 3);
				int textX = x + 62;
				int textY = y + 18;
				GameData.getInstance().moneyLabel.draw(gl, textX + 38, textY + 10, 3);
				GameData.getInstance().goldLabel.draw(gl, 76 + textX + 46 + 38, textY + 10, 3);
				textX += 244;
				// Same six-frame pulse as the pool counter, started when a fragment tip finishes.
				if (fragmentAnimUp) {
					fragmentAnimValue += fragmentAnimStep;
					if (fragmentAnimValue >= fragmentAnimMax) {
						fragmentAnimValue = fragmentAnimMax;
						fragmentAnimUp = false;
					}
				} else {
					fragmentAnimValue -= fragmentAnimStep;
					if (fragmentAnimValue <= 15) {
						fragmentAnimValue = 15;
					}
				}
				// posX and posY appear to record where the counter text sits; they are set before
				// drawing in each frame.
				fragmentDisplay.posX = textX + 22 - 3 + fragmentDisplay.getWidth() / 2;
				fragmentDisplay.posY = textY;
				fragmentDisplay.setTextSize(fragmentAnimValue);
				fragmentDisplay.draw(gl, textX + 22 - 3, textY + 10, 3);
				if (poolExpAnimUp) {
					poolExpAnimValue += poolExpAnimStep;
					if (poolExpAnimValue >= poolExpAnimMax) {
						poolExpAnimValue = poolExpAnimMax;
						poolExpAnimUp = false;
					}
				} else {
					poolExpAnimValue -= poolExpAnimStep;
					if (poolExpAnimValue <= 15) {
						poolExpAnimValue = 15;
					}
				}
				poolExpDisplay.posX = textX + 45 + 46 + 38 - 5 + poolExpDisplay.getWidth() / 2;
				poolExpDisplay.posY = textY;
				poolExpDisplay.setTextSize(poolExpAnimValue);
				textY += 10;
				poolExpDisplay.draw(gl, textX + 45 + 46 + 38 - 5, textY, 3);
				drawPoolInfo(gl, panelOffsetX + x + 20, leftBg.getHeight() + y - 15);
				// Builds the four mode 1 header hit boxes (money, gold, fragments, pool
				// experience) that onTouchEvent2 checks on ACTION_UP.
				if (hitAreas == null) {
					hitAreas = new int[4][];
				}
				if (hitAreas != null) {
					if (hitAreas.length == 4) {
						if (hitAreas[0] == null) {
							hitAreas[0] = new int[]{x + 29, y, 108, 38};
						}
						if (hitAreas[1] == null) {
							hitAreas[1] = new int[]{x + 150, y, 108, 38};
						}
						if (hitAreas[2] == null) {
							hitAreas[2] = new int[]{x + 270, y, 78, 38};
						}
						if (hitAreas[3] == null) {
							hitAreas[3] = new int[]{x + 365, y, 103, 38};
						}
					} else {
						hitAreas = null;
					}
				}
			} else if (screenMode == 2) {
				rightBg.draw(gl, rightBg.getWidth() / 2 + x, rightBg.getHeight() / 2 + y, 3);
				int textY = y + 18;
				fragmentDisplay.draw(gl, x + 60 + 23, textY + 10, 3);
				poolExpDisplay.draw(gl, x + 153 + 38, textY + 10, 3);
				GlDrawer.getInstance(gl).drawText5(gl,
						String.valueOf(selectedEquip.name) + "  " + selectedEquip.getLevel() + "级",
						x + 402, y + 70, -256, shadowColor, 1, 36, textPaint);
				GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(selectedEquip.getPower()), x + 448, y + 90,
						-1060028, -12775413, 1, 6, textPaint);
				// tab3Btn's height is taken from tab2Btn so both tabs share a baseline.
				tab3Btn.setPosition(rightBg.getWidth() + x - 25 - tab3Btn.getWidth2(),
						leftBg.getHeight() + y - 15 - tab2Btn.getHeight2());
				tab3Btn.draw(gl);
				if (!secondaryView) {
					if (hitAreas == null) {
						hitAreas = new int[2][];
					}
					if (hitAreas != null) {
						if (hitAreas.length == 2) {
							if (hitAreas[0] == null) {
								hitAreas[0] = new int[]{x + 29, y, 80, 38};
							}
							if (hitAreas[1] == null) {
								hitAreas[1] = new int[]{x + 123, y, 105, 38};
							}
						} else {
							hitAreas = null;
						}
					}
				}
			}
			backBtn.draw(gl);
			int centerX = x + 588;
			int centerY = y + 40;
			helpToggle.setPosition(centerX - helpToggle.getWidth2() / 2, centerY - helpToggle.getHeight2() / 2);
			helpToggle.draw(gl);
			helpToggle.setTouchable(true);
			if (refining) {
				helpPanelBgDim.draw(gl, centerX, centerY, 3);
			} else {
				helpPanelBg.draw(gl, centerX, centerY, 3);
			}
			// The blinking icon over tab2Btn is hidden while refining.
			if (!refining) {
				int iconX = panelOffsetX + x + 20;
				fragmentIcon.drawScaled(gl, tab2Btn.getWidth2() / 2 + iconX,
						leftBg.getHeight() + y - 15 - tab2Btn.getHeight2() / 2, 3, blinkAlpha, 1.0, 1.0);
			}
			int tabX = panelOffsetX + x + 20;
			int tabY = leftBg.getHeight() + y - 15 - tab2Btn.getHeight2();
			tab2Btn.setPosition(tabX, tabY);
			tab2Btn.draw(gl);
			// Records tab2Btn's center for addEffect, which needs positive values before it queues
			// flight effects.
			convertButtonX = tab2Btn.getWidth2() / 2 + tabX;
			convertButtonY = tab2Btn.getHeight2() / 2 + tabY;
			drawMainArea(gl, panelOffsetX + x, panelOffsetY + y);
			drawPackSlots(gl, x + 27, y + 54);
			drawItemDetail(gl, x + 44, y + 352);
			// The dragged spirit is drawn after the grid and details so it stays on top.
			if (screenMode == 2 && hoveredSprite != null && dragging) {
				hoveredSprite.setPosition(dragX, dragY);
				hoveredSprite.draw(gl);
			}
			if (screenMode == 2 && secondaryView) {
				centerBg.draw(gl, rightBg.getWidth() / 2 + x, rightBg.getHeight() / 2 + y, 3);
				int py = panelRect[1] + 17;
				titleBg.draw(gl, rightBg.getWidth() / 2 + x, py, 3);
				levelIcon.draw(gl, panelRect[0] + 18, py, 6);
				dataBg.draw(gl, panelRect[0] + 53, py, 6);
				fragmentDisplay.draw(gl, panelRect[0] + 53 + dataBg.getWidth() / 2, py, 3);
				exchangeCloseBtn.draw(gl);
				if (exchangeScroller != null) {
					exchangeScroller.draw(gl);
				}
				if (pageFlags != null && pageFlags.length > 1) {
					// Page dots are 12 pixels apart and centered in the overlay.
					int totalWidth = (pointNormal.getWidth() + 12) * pageFlags.length - 12;
					int leftPosX = panelRect[0] + centerBg.getWidth() / 2 - totalWidth / 2;
					for (int i = 0; i < pageFlags.length; i++) {
						int posX = leftPosX + (pointNormal.getWidth() + 12) * i;
						Texture2D n = pointNormal;
						if (pageFlags[i]) {
							n = pointSelected;
						}
						n.draw(gl, posX, panelRect[1] + centerBg.getHeight() - 13, 36);
					}
				}
				if (hitAreas == null) {
					hitAreas = new int[1][];
				}
				if (hitAreas != null) {
					if (hitAreas.length == 1) {
						if (hitAreas[0] == null) {
							hitAreas[0] = new int[]{panelRect[0] + 18, py - levelIcon.getHeight() / 2, 108,
									levelIcon.getHeight()};
						}
					} else {
						hitAreas = null;
					}
				}
			}
			// Tracked animations advance every second frame, at the same rate as the highlight
			// animations.
			for (int i = 0; trackedSprites != null && i < trackedSprites.length; i++) {
				if (trackedSprites[i] != null && CityScene.frameCounter % 2 == 0) {
					trackedSprites[i].advance(true);
				}
			}
			if (screenMode == 1) {
				// Each pressed tip draws its count at the current point of its path and moves one
				// step per frame; near the path's end it updates the counters and starts a pulse,
				// then is marked enabled.
				for (int i = 0; floatingTips != null && i < floatingTips.length; i++) {
					if (floatingTips[i] != null && floatingTips[i].pressed) {
						if (floatingTips[i].bounds != null && floatingTips[i].state < floatingTips[i].bounds.length) {
							textPaint.setColor(-256);
							if (floatingTips[i].kind == 0) {
								textPaint.setColor(-13725740);
							}
							GlDrawer.getInstance(gl).drawText5(gl, floatingTips[i].countText,
									floatingTips[i].bounds[floatingTips[i].state][0],
									floatingTips[i].bounds[floatingTips[i].state][1], 24, textPaint);
						}
						if (floatingTips[i].subBounds != null && floatingTips[i].withSub
								&& floatingTips[i].state < floatingTips[i].subBounds.length) {
							textPaint.setColor(-13725740);
							GlDrawer.getInstance(gl).drawText5(gl, floatingTips[i].subCountText,
									floatingTips[i].subBounds[floatingTips[i].state][0],
									floatingTips[i].subBounds[floatingTips[i].state][1], 24, textPaint);
						}
						floatingTips[i].state++;
						// The last step is reached at bounds.length - 1; kind 0 pulses the
						// fragment counter and any other kind the pool counter, and enabled keeps
						// this from repeating.
						if (floatingTips[i].bounds != null && floatingTips[i].state >= floatingTips[i].bounds.length - 1
								&& !floatingTips[i].enabled) {
							if (floatingTips[i].kind == 0) {
								fragmentAnimUp = true;
							} else {
								poolExpAnimUp = true;
								poolExpDisplay.setValue(GameData.getInstance().getSoulPoolExp());
							}
							fragmentDisplay.setValue((long) GameData.getInstance().fragmentCount);
							floatingTips[i].countText = "";
							floatingTips[i].enabled = true;
						}
						if (floatingTips[i].withSub && floatingTips[i].subBounds != null
								&& floatingTips[i].state >= floatingTips[i].subBounds.length - 1
								&& !floatingTips[i].enabled) {
							fragmentDisplay.setValue((long) GameData.getInstance().fragmentCount);
						}
					}
				}
				// Tips are removed in a second pass so the step loop above finishes first.
				for (int i = 0; floatingTips != null && i < floatingTips.length; i++) {
					if (floatingTips[i] != null && floatingTips[i].enabled) {
						removeFloatingTip(floatingTips[i]);
					}
				}
				// The guide arrow points at tab2Btn only when no TeachGuide is active and refining
				// is off; its stroked label is built once.
				if (screenActive && TeachGuide.getInstance() == null && !refining) {
					if (equipTitleImage == null) {
						equipTitleImage = GlDrawer.createStrokedText("装备精魄", -9758963, -5741, 1, 255, textPaint,
								getResourceLayer());
					}
					TeachGuide.drawArrow(gl, 3, tabX - tab2Btn.getWidth2() / 2, tabY + tab2Btn.getHeight2() / 2,
							tab2Btn.getWidth2(), tab2Btn.getHeight2(), equipTitleImage);
				}
				// The auto panel is centered on the left background, with options 50 pixels apart.
				if (autoPanelOpen) {
					int px = leftBg.getWidth() / 2 + x - autoPanelBg.getWidth() / 2;
					int py = leftBg.getHeight() / 2 + y - autoPanelBg.getHeight() / 2;
					autoPanelBg.draw(gl, px, py, 20);
					autoPanelClose.setPosition(autoPanelBg.getWidth() + px - autoPanelClose.getWidth2(), py);
					autoPanelClose.draw(gl);
					autoRefineBtn.setPosition(autoPanelBg.getWidth() / 2 + px - autoRefineBtn.getWidth2() / 2,
							autoPanelBg.getHeight() + py - 80);
					autoRefineBtn.draw(gl);
					GlDrawer.getInstance(gl).drawText5(gl, "自动炼魄", px + autoPanelBg.getWidth() / 2, py + 16, -256,
							-16777216, 1, 3, textPaint, 255);
					int bx = px + 101;
					int i = 0;
					int by = py + 91;
					while (i < autoOptionChecked.length) {
						if (autoOptionChecked[i]) {
							autoOptionOn.draw(gl, bx, by, 20);
						} else {
							autoOptionOff.draw(gl, bx, by, 20);
						}
						GlDrawer.getInstance(gl).drawText5(gl, autoOptionLabels[i], bx + 65,
								by + autoOptionOn.getHeight() / 2, 6, textPaint);
						// Option boxes cover the checkbox, the 65-pixel gap and the label, and are
						// built once while the panel is visible.
						if (autoOptionRects[i] == null) {
							autoOptionRects[i] = new int[]{bx, by,
									autoOptionOn.getWidth() + 65 + Tools.measureText(textPaint, autoOptionLabels[i]),
									autoOptionOn.getHeight()};
						}
						i++;
						by += 50;
					}
				}
			}
			if (refining || effectPlaying) {
				drawHarvestEffect(gl);
			}
			// Replays one queued batch refine result every few frames
			if (pendingRefineQueue != null && CityScene.frameCounter % (10 / pendingRefineQueue.length) == 0) {
				int[] arr = Tools.splitToInts(pendingRefineQueue[0], ",");
				// Entries whose first value is 0 or less are dropped without being applied.
				if (arr[0] > 0) {
					handleRefineResult(arr, (short) 1209);
				}
				pendingRefineQueue = Tools.removeStringAt(pendingRefineQueue, 0);
			}
		}
	}

	/**
	 * Routes touches by layout, ignores all of them while a request is outstanding, and always
	 * returns true once the screen is shown, so touches never fall through.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean result;
		if (!isShown()) {
			result = false;
		} else {
			// Coordinates are truncated to short for the drag and distance checks, while the hit
			// tests use the raw values.
			short x = (short) (int) event.getX();
			short y = (short) (int) event.getY();
			// All handling requires CityScene's state to be 13; otherwise the touch is only
			// consumed.
			if (CityScene.getInstance().state == 13) {
				if ((x < refineBtn.getX() || y < refineBtn.getY()
						|| x > refineBtn.getX() + refineBtn.getWidth2()
						|| y > refineBtn.getY() + refineBtn.getHeight2()) && outsideTouchTimer <= 0) {
					outsideTouchTimer = 1;
				}
				if (awaitingServer) {
					return true;
				}
				// The refine button is checked first in mode 1 so its press and long-press work
				// even when a request is outstanding elsewhere.
				if (!autoPanelOpen && screenMode == 1 && refineBtn != null && refineBtn.onTouchEvent2(event)) {
					return true;
				}
				if (autoPanelOpen) {
					if (autoRefineBtn != null && autoRefineBtn.onTouchEvent2(event)) {
						return true;
					}
					if (autoPanelClose != null && autoPanelClose.onTouchEvent2(event)) {
						return true;
					}
					// On ACTION_UP an option box toggles its option and clears the other; any
					// other touch on the screen is swallowed while the panel is open.
					if (event.getAction() == 1) {
						for (int i = 0; autoOptionRects != null && i < autoOptionRects.length; i++) {
							if (autoOptionRects[i] != null && Tools.rectIntersects(autoOptionRects[i][0],
									autoOptionRects[i][1], autoOptionRects[i][2], autoOptionRects[i][3],
									(int) event.getX(), (int) event.getY(), 0, 0)) {
								for (int j = 0; autoOptionChecked != null && j < autoOptionChecked.length; j++) {
									if (i == j) {
										autoOptionChecked[j] = !autoOptionChecked[j];
									} else {
										autoOptionChecked[j] = false;
									}
								}
								// The checked index plus 4 becomes the level: checking option 1
								// gives 5, and unchecking both leaves 0, which turns auto-harvest
								// off.
								minRefineLevel = 0;
								for (int j = 0; autoOptionChecked != null && j < autoOptionChecked.length; j++) {
									if (autoOptionChecked[j]) {
										effectQueue = null;
										j += 4;
										minRefineLevel = j;
										break;
									}
								}
								return true;
							}
						}
						return true;
					}
					return true;
				}
				// The touch only drives controls when it falls inside the widget; outside it, it
				// can end a drag or clear the down point.
				if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int) event.getX(),
						(int) event.getY(), 0, 0)) {
					if (!secondaryView && screenMode == 1) {
						if (!refining) {
							// Selecting a harvested spirit re-enables both buttons, then disables
							// tab3Btn for quality 6 and convertBtn for quality 7.
							if (!levelScrolling && refineSlotRects != null) {
								for (int i = 0; harvestedItems != null && i < harvestedItems.length; i++) {
									if (refineSlotRects[i] != null && Tools.rectIntersects(refineSlotRects[i][0],
											refineSlotRects[i][1], refineSlotRects[i][2], refineSlotRects[i][3],
											(int) event.getX(), (int) event.getY(), 0, 0)) {
										selectedHarvestIndex = i;
										this.selectedItem = harvestedItems[selectedHarvestIndex];
										tab3Btn.setEnabled(true);
										convertBtn.setEnabled(true);
										if (this.selectedItem.getQuality() == 6) {
											tab3Btn.setEnabled(false);
											break;
										}
										if (this.selectedItem.getQuality() == 7) {
											convertBtn.setEnabled(false);
										}
										break;
									}
								}
							}
							// Buttons are tried in order and the first that consumes the touch
							// ends handling; several are skipped while the level scroller moves.
							if (!refining && backBtn != null && backBtn.onTouchEvent2(event)) {
								return true;
							}
							if (harvestBtn != null && harvestBtn.onTouchEvent2(event)) {
								return true;
							}
							if (convertBtn != null && convertBtn.onTouchEvent2(event)) {
								return true;
							}
							if (tab1Btn != null && tab1Btn.onTouchEvent2(event)) {
								return true;
							}
							if (!levelScrolling && tab2Btn != null && tab2Btn.onTouchEvent2(event)) {
								return true;
							}
							if (!App.channelId.endsWith("999") && !levelScrolling && advancedRefineBtn != null
									&& advancedRefineBtn.onTouchEvent2(event)) {
								return true;
							}
							if (!levelScrolling && helpToggle != null && helpToggle.onTouchEvent2(event)) {
								return true;
							}
							// Clearing pressed states makes a touch that slides off a tab cancel
							// its highlight.
							if (tab1Btn != null) {
								tab1Btn.setPressed(false);
							}
							if (tab2Btn != null) {
								tab2Btn.setPressed(false);
							}
							// Header boxes answer on ACTION_UP with a dialog giving the current
							// total.
							if (event.getAction() == 1 && hitAreas != null) {
								if (hitAreas[0] != null && Tools.rectIntersects(hitAreas[0][0], hitAreas[0][1],
										hitAreas[0][2], hitAreas[0][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
									DialogUtil.showMessage("提示", "铜钱：" + GameData.getInstance().getMoney(), null);
									return true;
								}
								if (hitAreas[1] != null && Tools.rectIntersects(hitAreas[1][0], hitAreas[1][1],
										hitAreas[1][2], hitAreas[1][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
									DialogUtil.showMessage("提示", "金锭：" + GameData.getInstance().getGoldHammer(), null);
									return true;
								}
								if (hitAreas[2] != null && Tools.rectIntersects(hitAreas[2][0], hitAreas[2][1],
										hitAreas[2][2], hitAreas[2][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
									DialogUtil.showMessage("提示", "精魄碎片：" + GameData.getInstance().fragmentCount,
											null);
									return true;
								}
								if (hitAreas[3] != null && Tools.rectIntersects(hitAreas[3][0], hitAreas[3][1],
										hitAreas[3][2], hitAreas[3][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
									DialogUtil.showMessage("提示", "魄池经验：" + GameData.getInstance().getSoulPoolExp(),
											null);
									return true;
								}
							}
						}
					} else if (!secondaryView && screenMode == 2) {
						// On ACTION_DOWN the down point is cleared first; tapping an empty equip
						// slot shows a hint that depends on whether it is locked and whether the
						// bag holds spirits.
						if (event.getAction() == 0) {
							touchDownX = -1;
							touchDownY = -1;
							for (int i = 0; levelSlotRects != null && i < levelSlotRects.length; i++) {
								if (levelSlotRects[i] != null && Tools.rectIntersects(levelSlotRects[i][0],
										levelSlotRects[i][1], levelSlotRects[i][2], levelSlotRects[i][3],
										(int) event.getX(), (int) event.getY(), 0, 0)
										&& selectedEquip.spirits[i] == null && !dragLocked) {
									// Slot i is locked when i > level / 10 - 2, the same limit
									// drawMainArea draws: level 40 opens slots 0 to 2.
									if (i != 0 && i > selectedEquip.getLevel() / 10 - 2) {
										DialogUtil.showMessage("提示", "尚未开启！", null);
										break;
									}
									if (spiritBag != null && spiritBag.length > 0) {
										DialogUtil.showMessage("提示", "请从精魄包中拖动精魄进行装备！", null);
										break;
									}
									DialogUtil.showMessage("提示", "请转到炼魄界面炼取精魄进行装备！", null);
									break;
								}
							}
						}
						// Touches over the partner area go to the page view so it can swipe
						// between partners.
						if ((listRect != null && Tools.rectIntersects(listRect[0], listRect[1], listRect[2],
								listRect[3], (int) event.getX(), (int) event.getY(), 0, 0)
								|| bagRect != null && Tools.rectIntersects(bagRect[0], bagRect[1], bagRect[2],
								bagRect[3], (int) event.getX(), (int) event.getY(), 0, 0)) && itemListView != null) {
							itemListView.onTouchEvent2(event);
						}
						// Touches over the bag grid select or start dragging bag spirits;
						// elsewhere they do the same for equipped spirits.
						if (packRect != null && Tools.rectIntersects(packRect[0], packRect[1], packRect[2],
								packRect[3], (int) event.getX(), (int) event.getY(), 0, 0)) {
							if (harvestSlotRects != null && !dragLocked) {
								for (int i = 0; spiritBag != null && i < spiritBag.length; i++) {
									if (spiritBag[i] != null && harvestSlotRects[i] != null && Tools.rectIntersects(
											harvestSlotRects[i][0], harvestSlotRects[i][1], harvestSlotRects[i][2],
											harvestSlotRects[i][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
										// A down, an up or a move without a recorded down point is
										// handled as a tap; only a move after a down point can
										// start a drag.
										if (touchDownY <= 0 && touchDownX <= 0 || event.getAction() != 2) {
											if (event.getAction() == 0) {
												touchDownX = x;
												touchDownY = y;
												selectedSlot = i;
												this.selectedItem = spiritBag[selectedSlot];
												if (this.selectedItem.getStar() >= Spirit.MAX_LEVEL) {
													harvestBtn.setEnabled(false);
													break;
												}
												harvestBtn.setEnabled(true);
											}
											break;
										}
										// Moves within 10 pixels of the down point on both axes do
										// not start a drag.
										if (Math.abs(x - touchDownX) <= 10 && Math.abs(y - touchDownY) <= 10) {
											break;
										}
										if (!dragging) {
											dragSourceIndex = selectedSlot;
										}
										dragging = true;
										break;
									}
								}
							}
						} else if (levelSlotRects != null && !dragLocked) {
							// Same tap-or-drag rule for equip slots, with the selection stored as
							// packSlotCount + i.
							for (int i = 0; levelSlotRects != null && i < levelSlotRects.length; i++) {
								if (levelSlotRects[i] != null && Tools.rectIntersects(levelSlotRects[i][0],
										levelSlotRects[i][1], levelSlotRects[i][2], levelSlotRects[i][3],
										(int) event.getX(), (int) event.getY(), 0, 0)) {
									if (selectedEquip.spirits[i] != null) {
										if (touchDownY <= 0 && touchDownX <= 0 || event.getAction() != 2) {
											if (event.getAction() == 0) {
												touchDownX = x;
												touchDownY = y;
												selectedSlot = packSlotCount + i;
												this.selectedItem = selectedEquip.spirits[selectedSlot - packSlotCount];
												if (this.selectedItem.getStar() >= Spirit.MAX_LEVEL) {
													harvestBtn.setEnabled(false);
													break;
												}
												harvestBtn.setEnabled(true);
											}
											break;
										}
										if (Math.abs(x - touchDownX) <= 10 && Math.abs(y - touchDownY) <= 10) {
											break;
										}
										if (!dragging) {
											dragSourceIndex = selectedSlot;
										}
										dragging = true;
									}
									break;
								}
							}
						}
						// ACTION_MOVE only updates the drag position; ACTION_UP ends the drag by
						// dropping on the bag or an equip slot.
						if (event.getAction() == 2) {
							if (dragging) {
								dragX = x;
								dragY = y;
							}
						} else if (event.getAction() == 1 && dragging) {
							if (packRect != null && Tools.rectIntersects(packRect[0], packRect[1], packRect[2],
									packRect[3], (int) event.getX(), (int) event.getY(), 0, 0)) {
								for (int i = 0; harvestSlotRects != null && i < harvestSlotRects.length; i++) {
									// A bag spirit dropped back on the bag only cancels the drag.
									if (selectedSlot < packSlotCount) {
										dragging = false;
										return true;
									}
									// The player's own role is sent as partner 0, other partners
									// by their id.
									int playerId = selectedEquip.getId();
									if (playerId == GameData.getInstance().roles[GameData.roleIndex].getId()) {
										playerId = 0;
									}
									if (harvestSlotRects[i] != null && Tools.rectIntersects(harvestSlotRects[i][0],
											harvestSlotRects[i][1], harvestSlotRects[i][2], harvestSlotRects[i][3],
											(int) event.getX(), (int) event.getY(), 0, 0)) {
										// Dropping an equipped spirit on an occupied bag slot
										// equips that bag spirit into the dragged slot, unless
										// another slot already has a spirit with a shared
										// attribute.
										if (spiritBag != null && i <= spiritBag.length - 1) {
											chosenPackIndex = i;
											if (spiritBag[i] != null && Spirit.hasSharedAttribute(selectedEquip.spirits,
													spiritBag[i], selectedSlot - packSlotCount)) {
												DialogUtil.showMessage("提示", "已装备了相同属性的精魄", null);
												dragging = false;
												return true;
											}
											sendEquip(playerId, selectedSlot - packSlotCount + 1,
													spiritBag[chosenPackIndex].getSpiritId());
											return true;
										}
									} else if (spiritBag == null || i >= spiritBag.length - 1) {
										sendUnequip(playerId, selectedSlot - packSlotCount + 1);
										return true;
									}
								}
								return true;
							}
							// Dropping on another equip slot needs that slot open under the same
							// level rule as drawMainArea.
							if (levelSlotRects != null) {
								for (int i = 0; levelSlotRects != null && i < levelSlotRects.length; i++) {
									if (i != selectedSlot - packSlotCount && levelSlotRects[i] != null
											&& Tools.rectIntersects(levelSlotRects[i][0], levelSlotRects[i][1],
											levelSlotRects[i][2], levelSlotRects[i][3], (int) event.getX(),
											(int) event.getY(), 0, 0)) {
										int len = Math.abs(selectedEquip.getLevel() - 20) / 10 + 1;
										if (selectedEquip.getLevel() < 30) {
											len = 1;
										}
										if (i + 1 <= len) {
											targetSlot = i;
											int playerId = selectedEquip.getId();
											if (playerId == GameData.getInstance().roles[GameData.roleIndex]
													.getId()) {
												playerId = 0;
											}
											// A bag spirit is equipped into the target slot after
											// the shared-attribute check; an equipped spirit is
											// swapped with the target slot, both as 1-based
											// indexes.
											if (selectedSlot < packSlotCount) {
												if (Spirit.hasSharedAttribute(selectedEquip.spirits, this.selectedItem,
														targetSlot)) {
													DialogUtil.showMessage("提示", "已装备了相同属性的精魄", null);
													dragging = false;
													return true;
												}
												sendEquip(playerId, targetSlot + 1, this.selectedItem.getSpiritId());
												return true;
											}
											sendSwapEquip(playerId, selectedSlot - packSlotCount + 1, targetSlot + 1);
											return true;
										}
									}
								}
							}
							// Any other drop cancels the drag, and the buttons below still get the
							// event.
							dragging = false;
						}
						if (backBtn != null && backBtn.onTouchEvent2(event)) {
							return true;
						}
						if (harvestBtn != null && harvestBtn.onTouchEvent2(event)) {
							return true;
						}
						if (convertBtn != null && convertBtn.onTouchEvent2(event)) {
							return true;
						}
						if (!levelScrolling && tab2Btn != null && tab2Btn.onTouchEvent2(event)) {
							return true;
						}
						if (tab3Btn != null && tab3Btn.onTouchEvent2(event)) {
							return true;
						}
						if (helpToggle != null && helpToggle.onTouchEvent2(event)) {
							return true;
						}
						if (tab2Btn != null) {
							tab2Btn.setPressed(false);
						}
						if (tab3Btn != null) {
							tab3Btn.setPressed(false);
						}
						if (event.getAction() == 1 && hitAreas != null) {
							if (hitAreas[0] != null && Tools.rectIntersects(hitAreas[0][0], hitAreas[0][1],
									hitAreas[0][2], hitAreas[0][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
								DialogUtil.showMessage("提示", "精魄碎片：" + GameData.getInstance().fragmentCount, null);
								return true;
							}
							if (hitAreas[1] != null && Tools.rectIntersects(hitAreas[1][0], hitAreas[1][1],
									hitAreas[1][2], hitAreas[1][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
								DialogUtil.showMessage("提示", "魄池经验：" + GameData.getInstance().getSoulPoolExp(), null);
								return true;
							}
						}
					} else if (convertRect != null) {
						if (Tools.rectIntersects(convertRect[0], convertRect[1], convertRect[2], convertRect[3],
								(int) event.getX(), (int) event.getY(), 0, 0) && exchangeView != null) {
							exchangeView.onTouchEvent2(event);
						}
						if (exchangeCloseBtn != null && exchangeCloseBtn.onTouchEvent2(event)) {
							return true;
						}
						if (event.getAction() == 1 && hitAreas != null && hitAreas[0] != null
								&& Tools.rectIntersects(hitAreas[0][0], hitAreas[0][1], hitAreas[0][2], hitAreas[0][3],
								(int) event.getX(), (int) event.getY(), 0, 0)) {
							DialogUtil.showMessage("提示", "精魄碎片：" + GameData.getInstance().fragmentCount, null);
							return true;
						}
					}
				} else if (dragging && event.getAction() == 1) {
					dragging = false;
					touchDownX = -1;
				} else if (event.getAction() == 0) {
					touchDownX = -1;
					touchDownY = -1;
				}
			}
			// Reached whether or not a control handled the event.
			result = true;
		}
		return result;
	}

	/**
	 * Payload is the spirit id; checkRefineState uses this for auto-harvest alongside the matching
	 * flight effect.
	 */
	public void sendHarvest(int spiritId) {
		try {
			awaitingServer = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(1202);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(spiritId);
			NetManager.send(1202, bos.toByteArray(), new NetResponseHandler(this), "发送收获精魄：" + spiritId, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payload is the type and count as single bytes; drawPoolInfo sends type 0 with count 5.
	 */
	public void sendBatchRefine(int type, int count) {
		try {
			DebugLog.logVerbose(logTag, "发送开始TIME=>" + GameData.getServerTime());
			awaitingServer = true;
			refineType = type;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(1209);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeByte(type);
			dos.writeByte(count);
			NetManager.send(1209, bos.toByteArray(), new NetResponseHandler(this),
					"发送炼魄类型:" + type + "  次数：" + count, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payload is the partner id and two 1-based slot indexes.
	 */
	public void sendSwapEquip(int playerId, int index1, int index2) {
		try {
			awaitingServer = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(307);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(playerId);
			dos.writeByte(index1);
			dos.writeByte(index2);
			NetManager.send(307, bos.toByteArray(), new NetResponseHandler(this),
					"发送交换精魄角色ID：" + playerId + "部位1：" + index1 + " 部位2：" + index2, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frees the screen's textures: the drawables array, the GL group, then the negative and
	 * positive resource layers; the background fields are nulled so loadImages reloads them.
	 */
	@Override
	public void recycle() {
		if (drawables != null) {
			for (int i = 0; i < drawables.length; i++) {
				if (drawables[i] != null) {
					App.getInstance().getGameView().releaseTexture(drawables[i]);
				}
			}
			drawables = null;
		}
		GlDrawer.releaseGroup(getResourceLayer());
		App.getInstance().getGameView().releaseTextures(-getResourceLayer());
		leftBg = null;
		rightBg = null;
		autoPanelBg = null;
		centerBg = null;
		bottomPanelBg = null;
		equipTitleImage = null;
		App.getInstance().getGameView().releaseTextures(getResourceLayer());
	}

	/**
	 * Payload is the id of the spirit to convert.
	 */
	public void sendConvert(int spiritId) {
		try {
			awaitingServer = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(1203);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(spiritId);
			NetManager.send(1203, bos.toByteArray(), new NetResponseHandler(this), "发送转化精魄：" + spiritId, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payload is the partner id and the 1-based slot index.
	 */
	public void sendUnequip(int playerId, int index) {
		try {
			awaitingServer = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(306);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(playerId);
			dos.writeByte(index);
			NetManager.send(306, bos.toByteArray(), new NetResponseHandler(this),
					"发送卸下精魄角色ID：" + playerId + " 部位：" + index, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tears the screen down, then applies every batch result still queued so the refines already
	 * paid for are recorded before the instance is dropped.
	 */
	@Override
	public void close() {
		screenActive = false;
		if (poolExpDisplay != null) {
			poolExpDisplay.releaseTexture();
			poolExpDisplay = null;
		}
		if (fragmentDisplay != null) {
			fragmentDisplay.releaseTexture();
			fragmentDisplay = null;
		}
		selectedItem = null;
		// Removal comes before recycle so the screen is no longer used while its textures are
		// freed.
		CityScene.getInstance().state = getGravity();
		instance.setRemoved(true);
		Spirit.clearCache();
		levelScrolling = false;
		recycle();
		TeachGuide.checkStep(1, 13);
		FunctionMenu.getInstance().setFunctionSelected(13, false);
		// Queued results are applied straight away, without the frame-paced replay draw uses.
		for (int i = 0; pendingRefineQueue != null && i < pendingRefineQueue.length; i++) {
			int[] arr = Tools.splitToInts(pendingRefineQueue[i], ",");
			if (arr[0] > 0) {
				handleRefineResult(arr, (short) 1209);
			}
		}
		pendingRefineQueue = null;
		FunctionMenu.needsRefresh = true;
		// Clearing the instance makes the next openScreen build a new one.
		instance = null;
	}

	/**
	 * Payload is the id of the spirit to upgrade.
	 */
	public void sendUpgrade(int spiritId) {
		try {
			awaitingServer = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(1205);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(spiritId);
			NetManager.send(1205, bos.toByteArray(), new NetResponseHandler(this), "发送精魄升级：" + spiritId, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payload is the exchange entry number as an int.
	 */
	public void sendExchangeFragment(int number) {
		try {
			awaitingServer = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(1206);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(number);
			NetManager.send(1206, bos.toByteArray(), new NetResponseHandler(this), "发送兑换碎片number：" + number, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has no payload beyond the session key; loadResources sends it when offlineMode is set.
	 */
	public void sendRequestList() {
		try {
			awaitingServer = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(1207);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			NetManager.send(1207, bos.toByteArray(), new NetResponseHandler(this), "发送精魄列表");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
