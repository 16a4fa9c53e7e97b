/*
 * Singleton equipment awakening screen, built lazily: open() resets state, and the next draw()
 * runs init(), which loads textures, reads which stages are unlocked and builds one
 * ItemSelectPanel page per stage inside an ItemList scrolled sideways one page width at a time.
 * Swipes over the list start a scroll, and the onScroll callback then moves the selection and the
 * page dots. Each frame draws the background, list, buttons, the selected slot's details and
 * awaken button, the flash and any popup. sendAwakenRequest sets requesting and setPending sets
 * flashPlaying, and touches are swallowed while either flag is set.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.EquipSuit;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class EquipAwakenPanel extends Widget implements ScrollListener {
	private Texture2D bgRight;
	Texture2D bgLeft;
	Paint textPaint;
	Texture2D btnNormal;
	Texture2D btnPressed;
	private Texture2D pointDim;
	private Texture2D pointLit;
	/**
	 * One dot per unlocked stage page; selectSlot makes the dot at the selected index pointLit and
	 * every other one pointDim.
	 */
	private Texture2D[] pointMarks;
	/**
	 * Shared by open(), getInstance() and close(); release() nulls it, so the next open() builds a
	 * fresh panel.
	 */
	private static EquipAwakenPanel instance;
	/**
	 * 0 means init() must run on the next draw(); init() sets 1, after which draw() renders.
	 * requestInit() sets it back to 0.
	 */
	private byte state;
	int textColor = -1;
	int outlineColor = 0xff000000;
	/**
	 * Font height of textPaint, measured in loadImages; detail rows are spaced lineHeight + 4
	 * apart.
	 */
	int lineHeight;
	private Texture2D bgMain;
	private Texture2D bgCenter;
	Texture2D closeBtn;
	Texture2D closePressBtn;
	private Texture2D helpImage;
	private Texture2D helpPressImage;
	/**
	 * Backgrounds of the unlocked stage pages, copied from slotBg4 onward by loadOpenConditions;
	 * when no stage is unlocked it is not built, and the list stays empty.
	 */
	private Texture2D[] slotBgs;
	private Texture2D slotBg4;
	Texture2D emptySlot;
	Texture2D spareImage;
	private Texture2D slotBg5;
	private Texture2D slotBg6;
	private Texture2D slotBg7;
	private Texture2D slotBg8;
	private Texture2D slotBg9;
	private Texture2D slotBg10;
	private HelpButton helpButton;
	private Button2 closeButton;
	private ItemList scrollList;
	/**
	 * Page whose selected slot is shown in the detail view and gets the awaken button touches; it
	 * starts as the last page.
	 */
	ItemSelectPanel selectedSlot;
	private Texture2D btnNormalBox;
	private Texture2D btnPressedBox;

	/**
	 * Top-left corner of bgMain centered in the view; every position on the panel is an offset
	 * from it.
	 */
	private int originX;
	private int originY;
	/**
	 * Width of one wide glyph in textPaint; the label and value columns are charWidth*5+15 apart.
	 */
	private int charWidth;

	/**
	 * Moves the selection to page index. selectedSlot changes only if the list has that many
	 * children; otherwise the previous page stays selected while the dots still move.
	 */
	private void selectSlot(int index) {
		currentIndex = index;
		if (scrollList != null && currentIndex < scrollList.getChildCount()) {
			selectedSlot = (ItemSelectPanel) scrollList.getChild(currentIndex);
		}
		if (pointMarks != null) {
			for (int i = 0; i < pointMarks.length; i++) {
				if (index == i) {
					pointMarks[i] = pointLit;
				} else {
					pointMarks[i] = pointDim;
				}
			}
		}
	}

	private boolean scrolling = false;// 是否正在滚动不可以再滚动

	private boolean firstTouch = true;// 第一次触摸屏幕
	private int startX;
	private int startY;
	/**
	 * Cleared after one swipe and restored on ACTION_UP, so one gesture moves at most one page.
	 */
	private boolean canSwipe = true;
	/**
	 * Page index. A swipe changes it as soon as the scroll starts, and onScroll then applies it
	 * through selectSlot.
	 */
	private int currentIndex;
	/**
	 * Minimum horizontal travel in pixels before a move counts as a swipe.
	 */
	private int swipeThreshold = 20;

	private EquipAwakenPanel(Context context) {
		super(context);
	}

	/**
	 * Returns the singleton and creates it on the first call. requestInit makes the next draw
	 * reload textures and stages and rebuild the controls, even for a reused instance.
	 */
	public static EquipAwakenPanel open(Context context) {
		if (instance == null) {
			instance = new EquipAwakenPanel(context);
		}
		instance.requestInit();
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}

	static final String logTag = EquipAwakenPanel.class.getSimpleName() + " ";

	/**
	 * Builds message 308: the session key (an empty string if there is none), the role id written
	 * as 0 for the current role and as roleid otherwise, then the body position byte. requesting
	 * is set first, so touches are swallowed from then on. The handler is bound to the current
	 * page and dest. An IOException only prints its trace.
	 */
	void sendAwakenRequest(EquipSlotView dest, int roleid, int bodyPos) {
		try {
			requesting = true;
			ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(outBuf);
			dataOut.writeShort(308);
			dataOut.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			if (roleid == GameData.getInstance().roles[GameData.roleIndex]
					.getRoleId()) {
				dataOut.writeInt(0);
			} else {
				dataOut.writeInt(roleid);
			}
			dataOut.writeByte(bodyPos);
			NetResultHandler resultHandler = new NetResultHandler(this);
			resultHandler.bind(selectedSlot, dest);
			NetManager.send(308,
					outBuf.toByteArray(), resultHandler, "发送装备觉醒请求==》角色id："
							+ roleid + "==>位置：" + bodyPos, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private EquipSlotView pendingEquip;
	private boolean flashPlaying;

	/**
	 * Arms drawFlash: with animOn true, equip is shown in the center, and after two flash loops
	 * equip.sendEquip(tag) is called.
	 */
	void setPending(EquipSlotView equip, boolean animOn, String tag) {
		pendingEquip = equip;
		flashPlaying = animOn;
		pendingTag = tag;
	}

	/**
	 * Draws the detail view of slot. Nothing is drawn, not even the awaken button, unless slot,
	 * its equip and its tempEquip all exist. Labels sit in one column and values charWidth*5+15 to
	 * the right; with charWidth 15, for example, values start 90 px right of the labels.
	 */
	private void drawDetail(GL10 gl, EquipSlotView slot) {
		if (slot == null || slot.equip == null || slot.tempEquip == null) {
			return;
		}

		int baseX = originX + 590;// x
		int baseY = originY + 93;// y

		if (slot.tempEquip.getIconType() == 0) {
			slot.tempEquip.getIcon(imageLayer(), false).draw(gl, baseX, baseY, 3);
		} else if (slot.tempEquip.getIconType() == 1) {
			SpriteAnimation sa = slot.tempEquip.getIconAni(imageLayer(), false);
			sa.setPosition(baseX, baseY);
			// The animated icon steps every second frame.
			if (CityScene.frameCounter % 2 == 0) {
				sa.advance(true);
			}
			sa.draw(gl);
		}

		// 装备名称
		baseY += 67;
		GlDrawer.getInstance(gl).drawText4(gl, slot.tempEquip.getName(), baseX, baseY, slot.tempEquip.getNameColor(), outlineColor, 1, 3, textPaint, 255);

		// 穿戴等级
		baseX -= 67;
		baseY += 25;
		GlDrawer.getInstance(gl).drawText4(gl, "穿戴等级", baseX, baseY, slot.tempEquip.getNameColor(), outlineColor, 1, 20, textPaint, 255);

		// 穿戴等级数值
		baseX += charWidth*5+15;
		GlDrawer.getInstance(gl).drawText4(gl, String.valueOf(Equip.getEquipJob(slot.tempEquip.getEquipId())), baseX, baseY, slot.tempEquip.getNameColor(), outlineColor, 20, textPaint);

		// 强化等级
		baseX -= charWidth*5+15;
		baseY += lineHeight + 4;
		GlDrawer.getInstance(gl).drawText4(gl, "强化等级", baseX, baseY, slot.tempEquip.getNameColor(), outlineColor, 20, textPaint);

		//强化等级数值
		baseX += charWidth*5+15;
		GlDrawer.getInstance(gl).drawText4(gl, slot.tempEquip.getLevelString(), baseX, baseY, slot.tempEquip.getNameColor(), outlineColor, 20, textPaint);

		// 属性
		int[][] attrs = slot.equip.getAttrList();
		// Rows come from slot.attrs but are drawn only while equip.getAttrList() is non-null; each
		// row sits lineHeight + 4 below the one before, starting one row under the strength level.
		for (int i = 0; attrs != null && slot.attrs != null
				&& i < slot.attrs.length; ++i) {
			int rowY = baseY + (i + 1) * (lineHeight + 4);
			GlDrawer.getInstance(gl).drawText4(gl, Partner2.attrNames[slot.attrs[i][0]], baseX - (charWidth*5+15), rowY, slot.tempEquip.getNameColor(), outlineColor, 20, textPaint);

			GlDrawer.getInstance(gl).drawText4(gl, String.valueOf(slot.attrs[i][1]), baseX, rowY, slot.tempEquip.getNameColor(), outlineColor, 20, textPaint);
		}

		// 套装
		baseX -= (charWidth*5+15);
		baseY += (lineHeight + 4);
		// The suit line goes below all attribute rows, and only when there is at least one
		// attribute and a non-empty suit name; its piece count is shown out of 6.
		if (slot.attrs != null && slot.attrs.length >= 1 && slot.suitName != null && !slot.suitName.equals("")) {
			baseY += (lineHeight + 4) * slot.attrs.length;
			GlDrawer.getInstance(gl).drawText4(gl, slot.suitName + "(" + slot.suitValue
							+ "/" + 6 + ")", baseX, baseY, 0xffded120, outlineColor, 20, textPaint);
		}

		for (int i = 0; slot.suitProps != null && i < slot.suitProps.length; ++i) {
			baseY += (lineHeight + 4);
			// Bonus i needs 2*(i+1) pieces: 2, 4, then 6.
			String description = 2 * (i + 1)
					+ "件：" + EquipSuit.getAttrNames()[slot.suitProps[i][0]]
					+ "+" + slot.suitProps[i][1];
			// A bonus is highlighted once suitValue reaches its piece count; suitValue 4, for
			// example, lights the 2- and 4-piece lines. A fourth or later bonus always stays grey.
			if ((i == 2 && slot.suitValue >= 6) || (i == 1 && slot.suitValue >= 4) || (i == 0 && slot.suitValue >= 2)) {
				GlDrawer.getInstance(gl).drawText4(gl, description, baseX, baseY,  0xffded120, outlineColor, 20, textPaint);
			} else {
				GlDrawer.getInstance(gl).drawText4(gl, description, baseX, baseY, 0xff676664, outlineColor, 20, textPaint);
			}
		}

		baseX = originX + 540;// x
		baseY = originY + 360;// y
		// The awaken button uses the Box texture variants when the equip lacks the attributes it
		// needs.
		if (slot.equip != null && slot.equip.isEnoughAttr()) {
			slot.awakeButton.setFocusBackground(btnPressed);
			slot.awakeButton.setNormalBackground(btnNormal);
		} else {
			slot.awakeButton.setFocusBackground(btnPressedBox);
			slot.awakeButton.setNormalBackground(btnNormalBox);
		}
		slot.awakeButton.setPosition(baseX, baseY);
		slot.awakeButton.draw(gl);// 觉醒按钮
	}

	/**
	 * True when any equip of role_item is in strengthen group level, has level attrs, is grayed
	 * and has enough attributes; false for a null role or a null equips array.
	 */
	boolean hasAwakeningEquip(Partner2 role_item, int level) {
		boolean result = false;

		for (int i = 0; role_item != null && role_item.equips != null && i < role_item.equips.length; ++i) {
			if (role_item.equips[i] == null
					|| role_item.equips[i].getStrengthenGroup() != level
					|| role_item.equips[i].getLevelAttrs() == null
					|| !role_item.equips[i].isGrayed()
					|| !role_item.equips[i].isEnoughAttr()) {
				continue;
			}
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Rects are {x, y, w, h}. Only the vertical spans are intersected, and x and width come from
	 * src. Returns null when either rect is null or the spans don't overlap. For example, src y 50
	 * h 100 with dest y 63 h 325 gives y 63 h 87.
	 */
	private int[] intersectRect(int[] src, int[] dest) {
		int[] result = null;
		if (src != null && dest != null) {
			result = null;
			if (src[1] + src[3] > dest[1]
					&& src[1] < dest[1] + dest[3]) {
				int sy = src[1] > dest[1] ? src[1] : dest[1];
				int sh = src[1] + src[3] > dest[1] + dest[3] ? dest[1]
						+ dest[3] - sy : src[1] + src[3] - sy;
				result = new int[] { src[0], sy, src[2], sh };
			}
		}
		return result;
	}

	/**
	 * Built once, on first use: a band from originY + 63 to originY + 388, as wide as bgRight.
	 */
	int[] clipRect; // 清除范围

	/**
	 * Draws bgRight over the list at the selected slot's y, cut to the clipRect band. It is
	 * skipped while a page scroll runs.
	 */
	private void drawClip(GL10 gl) {
		if ((scrollList == null) || (scrolling == true)) {
			return;
		}

		if (selectedSlot != null && selectedSlot.getSelected() != null && bgRight != null) {
			if (clipRect == null) {
				clipRect = new int[] { originX 
						+ 458, originY + 63,
						bgRight.getWidth(), 325 };
			}

			int[] details = new int[] { originX 
					+ 458, selectedSlot.getSelected().getY(),
					bgRight.getWidth(), bgRight.getHeight() };
			details = intersectRect(details, clipRect);
			if (details != null) {
				GlDrawer.getInstance(gl).setClip(gl, details[0], details[1], details[2], details[3]);
				bgRight.draw(gl, details[0], selectedSlot.getSelected().getY(),
						20);
				GlDrawer.getInstance(gl).restoreClip(gl);
			}
		}
	}

	private String pendingTag;

	/**
	 * Like hasAwakeningEquip, but it only needs a grayed equip in group level, whatever its level
	 * attrs or attributes.
	 */
	final boolean hasEquipAtStage(Partner2 role_item, int level) {
		boolean result = false;
		for (int i = 0; role_item != null && role_item.equips != null
				&& i < role_item.equips.length; ++i) {
			if (role_item.equips[i] == null
					|| !role_item.equips[i].isGrayed()
					|| role_item.equips[i].getStrengthenGroup() != level) {
				continue;
			}
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Lays the dots out so the last one ends at originX + 434 - charWidth*9, left of the swipe
	 * tip. The total width is n dot widths plus 12 px per gap. For example, 3 dots 10 px wide take
	 * 54 px, so they start 54 px left of that edge and step 22 px.
	 */
	private void drawSlotMarks(GL10 gl) {

		if (pointMarks != null) {
			int nums = pointMarks.length;
			int betweenWidth = (nums - 1) * 12;
			int totalW = betweenWidth + nums * (pointDim.getWidth());
			for (int i = 0; i < pointMarks.length; ++i) {
				// **********************判断下显示几个点*********************************

				int x = 434 + originX - charWidth*9 - totalW
						+ (pointDim.getWidth() + 12) * i;
				int y = originY + 405;
				pointMarks[i].draw(gl, x, y, 6);
			}
		}
	}

	/**
	 * Set by collectEquips to the number of equips that passed the enough-attributes pass.
	 */
	int readyCount;

	/**
	 * Collects role_item's equips in group level that are grayed and have level attrs, in two
	 * passes: first those with enough attributes, then those without. readyCount is taken between
	 * the passes; equips A ready, B short and C ready, for example, give readyCount 2, with B
	 * added in the second pass. Returns null when no equip matches.
	 */
	final Equip[] collectEquips(Partner2 role_item, int level) {
		Equip[] result = null;

		for (int i = 0; role_item != null && role_item.equips != null
				&& i < role_item.equips.length; ++i) {
			// Every non-null equip is logged, whether it matches or not.
			if (role_item.equips[i] != null) {
				DebugLog.logVerbose(logTag, "role_item.equips[i]名字："
						+ role_item.equips[i].getName() + "==装备的编号："
						+ role_item.equips[i].getEquipId() + "==铸造阶段："
						+ role_item.equips[i].getStrengthenGroup() + "==是否可以铸造："
						+ role_item.equips[i].isGrayed());
				if (role_item.equips[i].getLevelAttrs() != null) {
					DebugLog.logVerbose(logTag, "==觉醒材料长度的：" + role_item.equips[i].getLevelAttrs().length);
				} else {
					DebugLog.logVerbose(logTag, "role_item.equips[i].getWikeUpNeedStuffArr()==null");
				}
			}
			if (role_item.equips[i] == null
					|| role_item.equips[i].getStrengthenGroup() != level
					|| !role_item.equips[i].isGrayed()
					|| role_item.equips[i].getLevelAttrs() == null
					|| !role_item.equips[i].isEnoughAttr()) {
				continue;
			}
			result = CommonUtils.append7(result, role_item.equips[i]);
		}

		if (result != null) {
			readyCount = result.length;
		} else {
			readyCount = 0;
		}

		for (int i = 0; role_item != null && role_item.equips != null
				&& i < role_item.equips.length; ++i) {
			if (role_item.equips[i] == null
					|| role_item.equips[i].getStrengthenGroup() != level
					|| !role_item.equips[i].isGrayed()
					|| role_item.equips[i].getLevelAttrs() == null
					|| role_item.equips[i].isEnoughAttr()) {
				continue;
			}
			result = CommonUtils.append7(result, role_item.equips[i]);
		}

		return result;
	}

	public static EquipAwakenPanel getInstance() {
		return instance;
	}

	private SpriteAnimation flashEffect;
	/**
	 * Completed flash cycles; it goes back to 0 when it reaches 2.
	 */
	private int flashLoops;

	/**
	 * While flashPlaying is set, draws bgCenter centered on bgMain with pendingEquip's icon and
	 * plays the flash over it. When the flash reaches its last frame for the second time, this
	 * calls sendEquip with pendingTag and clears flashPlaying.
	 */
	private void drawFlash(GL10 gl) {
		if (!flashPlaying || pendingEquip == null || pendingEquip.tempEquip == null) {
			return;
		}

		if (flashEffect == null) {
			flashEffect = CommonUtils.loadAnimation(null, "/sys/flash02.av",
					imageLayer(), false);
		}

		// Centers bgCenter on bgMain; a 600 px panel inside an 800 px background, for example,
		// gives xpos originX + 100.
		int xpos = originX + (bgMain.getWidth() - bgCenter.getWidth()) / 2;
		int ypos = originY + (bgMain.getHeight() - bgCenter.getHeight()) / 2;

		bgCenter.draw(gl, xpos, ypos, 20);

		int baseX = xpos + bgCenter.getWidth() / 2;// x
		int baseY = ypos + 93;// y
		if (pendingEquip.tempEquip.getIconType() == 0) {
			pendingEquip.tempEquip.getIcon(imageLayer(), false).draw(gl, baseX, baseY, 3);
		} else if (pendingEquip.tempEquip.getIconType() == 1) {
			SpriteAnimation sa = pendingEquip.tempEquip.getIconAni(imageLayer(), false);
			sa.setPosition(baseX, baseY);
			// The icon steps every third frame and the flash every second frame.
			if (CityScene.frameCounter % 3 == 0) {
				sa.advance(true);
			}
			sa.draw(gl);
		}

		if (flashEffect != null) {
			flashEffect.setPosition(baseX, baseY);
			if (CityScene.frameCounter % 2 == 0) {
				flashEffect.advance(true);
			}

			// This is checked after advancing, so reaching the last frame rewinds to 0 and counts
			// one loop.
			if (flashEffect.getFrame() == flashEffect.getCurrentFrameCount() - 1) {
				flashEffect.setFrame(0);
				flashLoops++;

				if (flashLoops >= 2) {
					flashLoops = 0;
					pendingEquip.sendEquip(pendingTag);
					flashPlaying = false;
				}
			}
			flashEffect.draw(gl);
		}

		// 装备名称
		baseY = ypos + 158;
		if (pendingEquip != null && pendingEquip.tempEquip != null) {
			GlDrawer.getInstance(gl).drawText4(gl, pendingEquip.tempEquip.getName(), baseX, baseY, pendingEquip.tempEquip.getNameColor(), outlineColor, 1, 3, textPaint, 255);
		}
	}

	/**
	 * The order matters: loadOpenConditions needs the stage textures and dots from loadImages, and
	 * createControls needs slotBgs from loadOpenConditions and the origin from loadImages.
	 */
	private void init() {
		// initialization
		loadImages();
		loadOpenConditions();

		// add components
		createControls();

		// update state
		state = 1;
	}

	private void loadImages() {
		// bgMain goes into the negated layer group, which is why recycle clears both signs.
		bgMain = ResourcePool.getTexture("/ui/zbjxbg01.png", -imageLayer());
		bgCenter = ResourcePool.getTexture("/ui/zbjxbg02.png", imageLayer());
		bgLeft = ResourcePool.getTexture("/ui/zbjxbg03l.png", imageLayer());
		bgRight = ResourcePool.getTexture("/ui/zbjxbg03r.png", imageLayer());
		closeBtn = ResourcePool.getTexture("/btn/menu_close.png",
				imageLayer());
		closePressBtn = ResourcePool.getTexture("/btn/menu_closepress.png",
				imageLayer());
		helpPressImage = ResourcePool.getTexture("/ui/menu_help02.png", imageLayer());
		helpImage = ResourcePool.getTexture("/ui/menu_help01.png", imageLayer());
		slotBg4 = ResourcePool.getTexture("/ui/zbjxbg04.png", imageLayer());
		slotBg5 = ResourcePool.getTexture("/ui/zbjxbg05.png", imageLayer());
		slotBg6 = ResourcePool.getTexture("/ui/zbjxbg06.png", imageLayer());
		slotBg7 = ResourcePool.getTexture("/ui/zbjxbg07.png", imageLayer());
		slotBg8 = ResourcePool.getTexture("/ui/zbjxbg08.png", imageLayer());
		slotBg9 = ResourcePool.getTexture("/ui/zbjxbg09.png", imageLayer());
		slotBg10 = ResourcePool.getTexture("/ui/zbjxbg10.png", imageLayer());
		emptySlot = ResourcePool.getTexture("/ui/menu_item_empty.png", imageLayer());

		btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", imageLayer());
		btnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png",imageLayer());
		btnNormalBox = ResourcePool.getTexture("/btn/menu_btn01.png",imageLayer(), true);
		btnPressedBox = ResourcePool.getTexture("/btn/menu_btn01press.png", imageLayer(), true);

		pointDim = ResourcePool.getTexture("/ui/menu_point02.png", imageLayer());
		pointLit = ResourcePool.getTexture("/ui/menu_point01.png", imageLayer());

		listBg = ResourcePool.getTexture("/ui/lcbg04.png", imageLayer());

		// If bgMain is missing, the origin keeps its previous value.
		if (bgMain != null) {
			originX = (GlDrawer.getViewWidth() - bgMain.getWidth()) / 2;
			originY = (GlDrawer.getViewHeight() - bgMain.getHeight()) / 2;
		}

		textPaint = Tools.createDefaultPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(15);
		textPaint.setFakeBoldText(true);
		textPaint.setColor(0xffffffff);
		lineHeight = Tools.getFontHeight(textPaint);
		charWidth = Tools.measureText(textPaint, "日");
	}

	private void createControls() {
		scrollList = new ItemList(getContext());
		scrollList.setPosition(originX + 25, originY + 42);
		scrollList.setSpacing(15);
		// 458 px wide and 370 px high; a page scroll moves by this width plus the 15 px spacing.
		scrollList.setSize(494 - 17 - 19, 370);
		scrollList.setEnableScroll(false);
		scrollList.setScrollPolicy(-1);
		scrollList.setOrientation(1);

		for (int i = 0; slotBgs != null && i < slotBgs.length; ++i) {
			// Page i shows stage i + 4, matching slotBg4 at index 0.
			ItemSelectPanel slot = new ItemSelectPanel(this, getContext(), i + 4, slotBgs[i]);
			scrollList.addChild(slot);
			// The panel starts on the last page, the same one whose dot loadOpenConditions lit and
			// whose index it set as currentIndex.
			if (i == slotBgs.length - 1) {
				selectedSlot = slot;
			}
		}
		scrollList.keepContentInView();

		closeButton = new Button2(getContext());
		closeButton.setFocusBackground(closePressBtn);
		closeButton.setNormalBackground(closeBtn);
		closeButton.setClickListener(new AwakenCloseListener(this));

		helpButton = new HelpButton(getContext());
		helpButton.setImage(helpPressImage);
		helpButton.setTouchExpanded(true);
		helpButton.setTouchListener(new AwakenHelpListener(this));
	}

	static int imageLayer() {
		return 1068;
	}

	/**
	 * Frees the instance's texture groups and drops the instance, so the next open() starts over.
	 */
	public static void release() {
		clearStatics();

		if (instance != null) {
			instance.recycle();
			instance = null;
		}
	}

	@Override
	public void recycle() {
		App.getInstance().getGameView().clearGroup(imageLayer());
		App.getInstance().getGameView().clearGroup(-imageLayer());
		App.getInstance().getGameView().releaseTextures(imageLayer());
		App.getInstance().getGameView().releaseTextures(-imageLayer());
	}

	private static void clearStatics() {
	}

	@Override
	public void onScroll(ItemList list, int index) {
		selectSlot(currentIndex);
		scrolling = false;
	}

	@Override
	public void draw(GL10 gl) {
		if (state == 0) {
			init();
		}

		if (state == 1) {
			bgMain.draw(gl, originX, originY, 20);
			if (scrollList != null) {
				scrollList.draw(gl);
			}
			drawClip(gl);

			// The close button sits at bgMain's top-right corner; the help button goes 50 px to
			// its left, offset down to center it in a 29 px band plus 3.
			int x = originX + bgMain.getWidth() - closeButton.getWidth2();
			int y = originY;
			closeButton.setPosition(x, y);
			closeButton.draw(gl);

			x -= 50;
			y +=(29 - helpButton.getHeight2()) / 2 + 3;// 扩大控制范围
			helpButton.setPosition(x, y);
			helpButton.draw(gl);

			helpImage.draw(gl, x + helpImage.getWidth() / 2, y,
					17);

			if (selectedSlot != null) {
				drawDetail(gl, selectedSlot.getSelected());
			}
			drawSlotMarks(gl);
			// The swipe tip shows only when there is more than one page; the paint color goes back
			// to white afterwards.
			if (pointMarks != null && pointMarks.length > 1) {
				int tipsx = 434 + originX;
				int tipsy = originY + 405;
				textPaint.setColor(0xffded120);
				GlDrawer.getInstance(gl).drawText5(gl, "左右滑动切换品阶",
						tipsx, tipsy, 10,
						textPaint);
				textPaint.setColor(0xffffffff);
			}

			drawFlash(gl);

			if (popupPanel != null) {
				popupPanel.draw(gl);
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean result = true;

		// Reset before dispatch, so a lift anywhere ends the gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			firstTouch = true;
			canSwipe = true;
		}

		if (requesting || flashPlaying) {
			result = true;
		} else if (popupPanel != null) {
			if (popupPanel.onTouchEvent2(event)) {
				result = true;
			} else {
				// The popup consumes touches even when it does not handle them, so it blocks every
				// control beneath it.
				result = true;
			}
		} else if (helpButton != null && helpButton.onTouchEvent2(event)) {
			result = true;
		} else if (closeButton != null && closeButton.onTouchEvent2(event)) {
			result = true;
		} else if (selectedSlot != null && selectedSlot.getSelected() != null
				&& selectedSlot.getSelected().equip != null
				&& selectedSlot.getSelected().tempEquip != null
				&& selectedSlot.getSelected().awakeButton != null
				&& selectedSlot.getSelected().awakeButton.onTouchEvent2(event)) {
			result = true;
		} else if (Tools.rectIntersects(scrollList.getX(),
						scrollList.getY(), scrollList.getWidth2(),
						scrollList.getHeight2(), (int) event.getX(),
						(int) event.getY(), 1, 1)) {
			scrollList.onTouchEvent2(event);
			scrollList.setEnableDrag(false);

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int endx = (int) event.getX();
				int endy = (int) event.getY();

				if (canSwipe == true && scrolling == false) { // 可以滑动
					if (firstTouch) {
						startX = endx;
						startY = endy;
						firstTouch = false;
					}

					// A swipe needs more than 20 px of horizontal travel, and more horizontal than
					// vertical travel. From (300,200) to (270,205), for example, dx is -30, which
					// moves to the next page.
					if (Math.abs(endx - startX) > swipeThreshold // 判断横向滑动
							&& Math.abs(endx - startX) > Math.abs(endy - startY)) {

						// A leftward swipe goes to the next page unless the last page is shown;
						// the scroll is one list width plus spacing, with this panel as the scroll
						// listener.
						if (endx < startX - swipeThreshold && pointMarks != null
								&& currentIndex!= pointMarks.length - 1) {
							scrollList	.scrollTo(scrollList.getScrollOffset()
											+ (scrollList
													.getWidth2() + scrollList.getSpacing()),
											50.0f, this);
							scrollList.setEnableDrag(false);
							currentIndex++;
							scrolling = true;
							canSwipe = false;// 执行过滑动
							return super.onTouchEvent2(event);
						} else if (endx > startX + swipeThreshold && currentIndex != 0) {
							scrollList
									.scrollTo(scrollList.getScrollOffset()
											- (scrollList.getWidth2() + scrollList.getSpacing()), 50.0f, this);
							currentIndex--;
							scrolling = true;
							canSwipe = false;// 执行过滑动
							return super.onTouchEvent2(event);
						}
					}
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				firstTouch = true;
				canSwipe = true;
				result = super.onTouchEvent2(event);
			}
		}

		return result;
	}

	@Override
	public void close() {
		// Marks the panel removed and stores getGravity() in FunctionMenu.sceneId before the
		// instance is released.
		instance.setRemoved(true);
		FunctionMenu.sceneId = getGravity();
		release();
	}

	public void requestInit() {
		state = 0;
	}

	boolean requesting;
	AwakenMenu popupPanel;
	Texture2D listBg;
	/**
	 * Each openfactor row pairs a stage number with a copy map id, and rows without exactly two
	 * columns are skipped. openIndex is the stage of the first row whose map is not passed, and
	 * the stages below it become pages. For example, openIndex 4 gives 3 pages (slotBg4 to
	 * slotBg6) and 3 dots with the last one lit. If every map is passed or the table is empty,
	 * openIndex stays 0 and no pages are built.
	 */
	public void loadOpenConditions() {
		String str_openfactor = Tools.readTextResource("/data/equipwikeup.txt");
		String[][] str_openfactor_1 = (String[][]) null;
		if (str_openfactor != null) {
			str_openfactor_1 = Tools.parseStringTable(str_openfactor,"openfactor:", "end", null, "\t");
		}
		int[] fuben_num = (int[]) null;
		int[] openfactor = (int[]) null;

		for (int i = 0; str_openfactor_1 != null && i < str_openfactor_1.length; ++i) {
			String[] resArr = str_openfactor_1[i];
			if (resArr != null && resArr.length == 2) {
				fuben_num = CommonUtils.appendInt(fuben_num,CommonUtils.parseInt(resArr[0]));
				openfactor = CommonUtils.appendInt(openfactor,CommonUtils.parseInt(resArr[1]));
			}
		}
		DebugLog.printStrings2D(str_openfactor_1,"副本的开放条件str_openfactor");

		int openIndex = 0;

		for (int i = 0; fuben_num != null && openfactor != null
				&& i < fuben_num.length && i < openfactor.length; ++i) {
			if (!CopyMap.isPassed(openfactor[i])) {
				openIndex = fuben_num[i];

				break;
			}
		}

		// 图片页面产生
		Texture2D[] All = new Texture2D[] { slotBg4, slotBg5, slotBg6,
											slotBg7, slotBg8, slotBg9, slotBg10 };
		// createNums must not exceed the 7 entries in All.
		int createNums = openIndex - 1;
		DebugLog.logVerbose(logTag, "int_openIndex"+ openIndex);
		if (createNums > 0) {
			slotBgs = new Texture2D[createNums];
			System.arraycopy(All, 0, slotBgs, 0, createNums);
			pointMarks = new Texture2D[createNums];
			for (int i = 0; pointMarks != null && i < pointMarks.length; ++i) {
				if (i == pointMarks.length - 1) {
					pointMarks[i] = pointLit;
					currentIndex = i;
				} else {
					pointMarks[i] = pointDim;
				}
			}
		}

	}

}
