/*
 * Runs a formation screen on a GL-drawn widget. The screen shows a partner card list, a list of
 * formations, a 3x3 slot grid for the current formation, and upgrade and help overlays chosen by
 * the state field. On the first frame the widget is shown, draw runs a one-time setup that loads
 * textures, buttons and lists, then paints the panel each frame. onTouchEvent2 sends touches to
 * the lists, the buttons or the drag logic according to state; a drag that is released sends a
 * remove or move request. Every request goes through NetManager with a FormationNetCallback bound
 * to this screen and sets requestPending, which makes onTouchEvent2 swallow every touch while it
 * is true.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

/**
 * Singleton widget: show creates it on first use, and recycle or destroy drop the reference so
 * that the next show builds a fresh one.
 */
public class FormationScreen extends Widget {
	/**
	 * Static, so it outlives the instance; the constructor replaces it only when an equipped
	 * formation exists, otherwise any earlier value is kept.
	 */
	static Formation currentFormation;// 当前的阵法
	public static FormationScreen instance;
	/**
	 * 0 means setup still pending, and draw returns early in that case; initOnce sets it to -1
	 * after building everything. It is static, so each new instance resets it to 0 in the
	 * constructor.
	 */
	private static byte initState;// 初始状态
	private Button2 useButton, discardButton;// 使用按钮、放弃按钮
	private Button2 upgradeButton, confirmButton;// 升级按钮，确定按钮
	Button2 closeButton;// 关闭按钮
	private HelpButton helpButton;// 阵法说明按钮
	Button2 upgradeCloseButton;// 升级界面关闭按钮
	Button2 helpCloseButton;// 阵法说明关闭按钮
	private Texture2D btnNormal, btnPressed;// 按钮未按下、按下状态
	private Texture2D btnRed, btnRedPress;// 红色按钮
	private Texture2D closeImage, closePressImage;// 关闭按钮的正常、按下状态
	private Texture2D[] checkImagesA, checkImagesB;// 阵法槽底图
	Texture2D[] checkImagesC;// 阵法槽底图
	Texture2D slotBg;// 阵法列表项背景
	Texture2D headerBg;
	private Texture2D panelBg;// 窗体背景
	private Texture2D goldIcon, spiritIcon;// 金币和灵气图标
	private Texture2D statBg;// 数据背景
	Texture2D selectedBg;// 选择过的阵法背景
	private Texture2D arrowImage;// 箭头（升级界面）
	private Texture2D upgradeBg, helpBg;// 升级、阵法说明的窗口
	private Texture2D[] helpImages;// 阵法说明
	private Texture2D usingLabel;// 使用中
	private Texture2D[] optImages;// 条件不满足和满足时的标记
	private Texture2D flashImage;// 闪动光环
	/**
	 * Maps grid index (left to right, top to bottom) to the slot number Formation uses; e.g. grid
	 * index 0 (top-left) is slot 3, index 2 (top-right) is slot 1, and index 8 (bottom-right) is
	 * slot 7.
	 */
	public static final int[] slotOrder = { 3, 2, 1, 6, 5, 4, 9, 8, 7 };
	Texture2D dragImage;
	private String[] attrTexts;// 属性类型的值和增量值
	private FormationCardView[] cardViews;
	/**
	 * Parallel to partners: partnerIcons[j] is the head image of partners[j], which findCardImage
	 * relies on.
	 */
	Texture2D[] partnerIcons;
	/**
	 * Opacity of the flashing ring on empty grid cells; drawSlots moves it by 5 for each ring
	 * drawn, so several empty cells in one frame advance it several steps.
	 */
	private int alpha = 255;
	private boolean alphaRising;
	/**
	 * Number of frames a nonzero flashTimer lasts before draw clears it; flashCount counts those
	 * frames.
	 */
	private int flashLimit = 24;
	private int flashCount = 0;

	private int panelY;
	int panelX;// 面板位置
	// 状态列表 state : 1 使用界面 2 升级界面 3 阵法说明界面
	int state;
	static int defaultIndex = 0;// 选中的阵法默认序号
	int dragIndex = -1;

	// 非0时数值闪动，闪动结束后归0
	public static int flashTimer = 0;
	boolean dragLocked;// 等于true时拒绝拖动， false 拖动
	boolean touching;// 拿起
	boolean dragging;// 正在拖动
	/**
	 * touchX and touchY also give the position at which draw paints dragImage; dragSlot and
	 * targetSlot are grid indexes, not slot numbers.
	 */
	int touchX, touchY, dragSlot = -1, targetSlot = -1;// touch初始x,y坐标，拖动前的源槽与目标槽
	private GLViewGroup touchHandler;
	Paint paint;// 画笔
	Partner2[] partners;
	Formation[] formations;
	Context context;
	private boolean levelLocked;// 等级锁
	ItemList cardList, slotList;// 卡牌列表，阵法列表
	private ItemList rewardList;// 阵法说明列表
	int[][] cardRects;// 卡牌
	int[][] slotRects;// 阵法列表项
	/**
	 * Top-left corner of each of the nine grid cells, rewritten by drawSlots on every frame;
	 * handleDragTouch hit-tests against the last drawn positions.
	 */
	int[][] gridRects;// 槽位左上角坐标
	int unusedCount;
	/**
	 * When set, the next draw rebuilds slotList before painting and then clears the flag.
	 */
	boolean refreshPending;// 需要重建阵法列表
	/**
	 * Set by every send method; while true, onTouchEvent2 consumes all input and the drag code
	 * sends no second request.
	 */
	boolean requestPending;// 请求中

	/**
	 * Each call also resets the number flash and marks the widget visible and not removed, so a
	 * hidden instance is reused with its lists intact.
	 */
	public static FormationScreen show(Context context) {
		if (instance == null) {
			instance = new FormationScreen(context);
		}
		FormationScreen.flashTimer = 0;
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}

	/**
	 * Reads the current role's partners and formations from GameData. The first equipped formation
	 * becomes currentFormation, and formations[defaultIndex] is used only when nothing is equipped
	 * and no earlier value survives.
	 */
	private FormationScreen(Context context) {
		super(context);
		this.context = context;
		partners = GameData.getInstance().roles;
		formations = GameData.getInstance().roles[GameData.roleIndex].formations;
		// 获取当前阵法
		for (int i = 0; formations != null && i < formations.length; i++) {
			if (formations[i].isEquipped()) {
				currentFormation = formations[i];
				break;
			}
		}
		// 设默认值
		if (currentFormation == null) {
			currentFormation = formations[defaultIndex];
		}
		initState = 0;
	}

	/**
	 * Runs checkPlacement with grid index j and partner index k, which may write to the formation,
	 * then turns its code into a dialog; result 1 (placed) shows nothing.
	 */
	void showPlaceMessage(int i, int j, int k) {
		int result = checkPlacement(j, k);
		String s = null;
		if (result == -2)
			s = "此位置不能放置人物";
		else if (result == 0)
			s = "主角不能被替换下阵";
		else if (result == -1)
			s = "阵法未开启";
		if (s != null) {
			DialogUtil.showMessage("提示", s, null);
		}
	}

	/**
	 * Payload: short 1002, the session key as modified UTF (empty when null), formation index
	 * byte, slot byte and the partner's role ID as an int. writeByte keeps only the low 8 bits.
	 * With a null partner nothing is sent and requestPending is left as it was.
	 */
	void sendSetFormation(int index, int pos, Partner2 partner) {
		try {
			if (partner != null) {
				requestPending = true;// 请求未完成
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				dataoutputstream.writeShort(1002);
				dataoutputstream.writeUTF(GameData.sessionKey == null ? "" : GameData.sessionKey);
				dataoutputstream.writeByte(index);// 传进来的阵型编号
				dataoutputstream.writeByte(pos);// 传进来的阵位位置
				dataoutputstream.writeInt(partner.getRoleId());// 人物ID
				DebugLog.logVerbose("阵型联网", "act =1002Lineup ID" + index + "RoleID = " + partner.getRoleId() + "位置 =" + pos);
				NetManager.send(1002, bytearrayoutputstream.toByteArray(), new FormationNetCallback(this),
						"发送阵型请求 act = 1002, 阵型编号 lineupNum = " + index + ",阵位位置 pos = " + pos + ", 人物ID roleID = "
								+ partner.getRoleId(), true);
			}
		} catch (IOException ex) {
			// An IOException here comes only from building the payload; it is printed and no
			// request is sent.
			ex.printStackTrace();
		}
	}

	/**
	 * Builds "<name>已退出<formation name>" by prefixing the name of each partner whose role ID
	 * matches the slot, shows it, then empties the slot by writing -1. index is a grid index,
	 * translated through slotOrder.
	 */
	final void removeHeroFromSlot(Formation formation, int index) {
		if (formation != null) {
			String s = "已退出" + formation.getName();
			int i = formation.getSlotValue(slotOrder[index]);
			for (int j = 0; j < partners.length; j++) {
				if (partners[j].getRoleId() == i) {
					s = partners[j].name + s;
				}
			}
			DialogUtil.showMessage("提示", s, null);
			formation.assignSlot(-1, slotOrder[index]);

		}
	}

	/**
	 * Reads the occupants of grid cells i and j but writes them into the cells held in targetSlot
	 * and dragSlot, so the call swaps the two only when i equals dragSlot and j equals targetSlot.
	 */
	void swapSlots(Formation formation, int i, int j) {
		int k = formation.getSlotValue(slotOrder[i]);
		int l = formation.getSlotValue(slotOrder[j]);
		formation.assignSlot(k, slotOrder[targetSlot]);
		formation.assignSlot(l, slotOrder[dragSlot]);

	}

	/**
	 * 把人物放到当前阵法的槽位上。
	 * 
	 * @return 1 已放置，0 主角所在位置，-1 阵法未开启，-2 此位置不能放置人物
	 */
	private int checkPlacement(int i, int j) {
		// Slot values follow the codes used across this screen: -2 blocked, -1 empty, 0 the lead's
		// code, other values role IDs. A formation is open only when getBasePrice() is at most
		// partners[0]'s level. An empty or partner-held slot is overwritten locally without a
		// network call; e.g. a slot holding role 57 gets partner j's ID and the result is 1, while
		// a slot holding 0 keeps it and returns 0.
		int ret = 0;
		int k = currentFormation.getSlotValue(slotOrder[i]);
		int l = partners[j].getRoleId();// 人物ID
		if (currentFormation.getBasePrice() <= partners[0].getLevel()) {// 检查等级
			if (k >= -1) {
				if (k != 0) {
					currentFormation.assignSlot(l, slotOrder[i]);
					ret = 1;
				}
			} else {
				ret = -2;
			}
		} else {
			ret = -1;// 阵法未开启
		}
		return ret;

	}

	/**
	 * For every formation of the current role, clears the first grid cell, in slotOrder order,
	 * whose value equals role ID i; at most one cell per formation is changed. It works on
	 * GameData directly, so it needs no instance.
	 */
	public static void clearFormationSlot(int i) {
		for (int j = 0; j < GameData.getInstance().roles[GameData.roleIndex].formations.length; j++) {
			for (int k = 0; k < slotOrder.length; k++) {
				if (GameData.getInstance().roles[GameData.roleIndex].formations[j].getSlotValue(slotOrder[k]) == i) {
					GameData.getInstance().roles[GameData.roleIndex].formations[j].assignSlot(-1, slotOrder[k]);
					break;
				}
			}
		}
	}

	/**
	 * Payload: short 1003, session key, formation ID byte, source slot number byte and target slot
	 * number byte. Callers pass slot numbers already translated through slotOrder.
	 */
	private void sendMoveSlot(int i, int j, int k) {
		try {
			requestPending = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(1003);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeByte(i);
			dataoutputstream.writeByte(j);// 原位置
			dataoutputstream.writeByte(k);// 目标位置
			NetManager.send(1003, bytearrayoutputstream.toByteArray(), new FormationNetCallback(this),
					"发送阵型请求 act = 1003, 阵型编号 lineupNum = " + i + ", 原位置 posF = " + j + ", 目标位置 posT = " + k, true);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();

		}
	}

	/**
	 * Centres helpBg on the view and draws the title, the close button and the reward list, which
	 * is built on first use. When buildRewardList has set levelLocked, a red centred notice
	 * replaces the list.
	 */
	private void drawHelpPanel(GL10 gl) {
		int helpX = (GlDrawer.getViewWidth() - helpBg.getWidth()) / 2;
		int helpY = (GlDrawer.getViewHeight() - helpBg.getHeight()) / 2;
		if (helpBg == null) {
			helpBg = ResourcePool.getTexture("/ui/menu_bg33.png", this.getScreenId());
		}
		helpBg.drawPart(gl, 0, 0, helpBg.getWidth(), helpBg.getHeight(), 0, helpX, helpY, 20, 255, 1.0D, 1.0D);// 左上角对齐
		int closeX = helpX + helpBg.getWidth() - closeImage.getWidth();
		int closeY = helpY;// 关闭按钮位置
		paint.setColor(0xffeec310);
		paint.setTextSize(16f);
		paint.setFakeBoldText(false);
		GlDrawer.getInstance(gl).drawText4(gl, "阵法说明", helpX + helpBg.getWidth() / 2, helpY + 17, Color.YELLOW, Color.BLACK, 1,
				3, paint);
		paint.setTextSize(14f);
		paint.setFakeBoldText(true);
		paint.setTypeface(Tools.getBoldTypeface());
		paint.setColor(Color.WHITE);
		helpCloseButton.setPosition(closeX, closeY);
		helpCloseButton.setText("");
		helpCloseButton.draw(gl);
		if (rewardList == null) {
			// Built here rather than in initOnce, so levelLocked reflects the lead's level at the
			// time the help panel is first opened.
			buildRewardList();
		}
		if (rewardList != null) {
			if(!levelLocked) {
				paint.setColor(Color.WHITE);
				rewardList.draw(gl);//绘制阵法说明列表
			} else {//等级未达到条件
				paint.setColor(0xffe7000c);
				 int width = GlDrawer.getViewWidth();
				 int height = GlDrawer.getViewHeight();
				 int x = width / 2;
				 int y = height / 2;
				 paint.setTextSize(25);
				 GlDrawer.getInstance(gl).drawText5(gl, "等级未达到阵法开启条件，继续努力", x, y, 3, paint);
				 // Restores the 14px size that the rest of the screen's text expects.
				 paint.setTextSize(14);
			}
		}
	}

	/**
	 * Raw MotionEvent actions are compared: 0 is ACTION_DOWN, 2 ACTION_MOVE and 1 ACTION_UP. A
	 * press on an occupied cell marks the drag source, a move attaches that partner's icon to the
	 * finger, and a release either removes the partner or moves it to another cell. The method
	 * always returns true.
	 */
	private boolean handleDragTouch(MotionEvent event) {
		// Touches right of this boundary belong to the formation list column (buildSlotList places
		// the list at the same offset), so any drag in progress is cancelled there.
		if (panelBg == null || event.getX() > panelX + panelBg.getWidth() - 9 - (slotBg.getWidth() + 23)) {
			touching = false;
			dragSlot = -1;
			dragImage = null;
			dragging = false;
			return true;
		}
		if (gridRects == null || dragLocked) {
			return true;
		}
		if (event.getAction() == 0) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			// Every cell is hit-tested with the size of checkImagesC[0]; only a cell holding a
			// value of 0 or more becomes the source, so empty (-1) and blocked (-2) cells never
			// start a drag.
			for (int k = 0; k < slotOrder.length; k++) {
				if (gridRects[k][0] <= touchX && touchX <= gridRects[k][0] + checkImagesC[0].getWidth()
						&& gridRects[k][1] <= touchY && touchY <= gridRects[k][1] + checkImagesC[0].getHeight()) {
					// 按下的槽位上有人物时记为拖动源
					if (currentFormation.getSlotValue(slotOrder[k]) >= 0) {
						dragSlot = k;// 获取阵法位（源）
						touching = true;
					}
				}
			}
		}

		if (event.getAction() == 2) {
			if (touching & !dragLocked && dragSlot != -1) {
				int i1 = (int) event.getX();
				int j1 = (int) event.getY();
				if (gridRects[dragSlot][0] <= i1 || i1 <= gridRects[dragSlot][0] + checkImagesC[0].getWidth()
						|| gridRects[dragSlot][1] <= j1 || j1 <= gridRects[dragSlot][1] + checkImagesC[0].getHeight()) {
					int l = currentFormation.getSlotValue(slotOrder[dragSlot]);// 获取源槽位的值
					// The icon is looked up once per drag; later move events only update the
					// position.
					if (l >= 0 && dragImage == null) {
						dragImage = findCardImage(l);
						dragging = true;
					}
				}
				touchX = (int) event.getX();
				// The dragged icon is drawn 30 pixels above the finger; the release branch reads
				// the finger position from the event.
				touchY = (int) event.getY() - 30;
			}
		}
		// 抬起时
		if (event.getAction() == 1 && touching & !dragLocked && dragSlot != -1) {
			dragImage = null;
			dragging = false;
			int i1 = touchX;
			int k1 = (int) event.getY();
			// panelX + 163 is the grid's left edge (drawSlots starts there), so a drop left of the
			// grid asks the server to take the partner out of the formation.
			if (i1 < panelX + 163) {
				int i = currentFormation.getSlotValue(slotOrder[dragSlot]);
				// The lead is refused both by its own role ID and by the value 0.
				if (i == partners[0].getRoleId()) {
					DialogUtil.showMessage("提示", "主角不能退出阵法", null);
				} else if (i == 0) {
					DialogUtil.showMessage("提示", "主角不能退出阵法", null);
				} else {
					dragImage = null;
					if (!requestPending) {
						sendDeploy(currentFormation.getFormationId(), slotOrder[dragSlot]);
					} else {
						// With a request already pending, the drop is dropped and the source
						// forgotten.
						dragSlot = -1;
					}
				}
			} else if (panelX + 163 <= i1 && i1 <= panelX + 163 + 3 * (checkImagesC[0].getWidth() + 5)) {
				for (int j2 = 0; j2 < slotOrder.length; j2++) {
					if (gridRects[j2][0] <= i1 && i1 <= gridRects[j2][0] + checkImagesC[0].getWidth()
							&& gridRects[j2][1] <= k1 && k1 <= gridRects[j2][1] + checkImagesC[0].getHeight()) {
						targetSlot = j2;
						int i2 = currentFormation.getSlotValue(slotOrder[j2]);// 获取目标槽位的值
						// A blocked target is refused; an empty or occupied target produces a move
						// request, and a drop back on the source cell sends nothing.
						if (-2 == i2) {
							DialogUtil.showMessage("提示", "此位置不能放置人物", null);
						} else if (-1 <= i2) {
							dragImage = null;
							if (dragSlot != targetSlot && !requestPending) {
								sendMoveSlot(currentFormation.getFormationId(), slotOrder[dragSlot], slotOrder[targetSlot]);
							}
						}
					}
				}
			} else {
				dragSlot = -1;
			}
			// Touch tracking ends on every release; touchX and touchY of -1 also stop the next
			// press from reusing stale coordinates.
			touching = false;
			touchX = -1;
			touchY = -1;
		}
		return true;

	}

	/**
	 * Payload: short 1004, session key, formation ID byte and slot number byte; handleDragTouch
	 * uses it to take a dragged partner out of the formation.
	 */
	private void sendDeploy(int i, int j) {
		try {
			requestPending = true;// 请求中不可点击
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);// 用来写字节放到内存中
			dataoutputstream.writeShort(1004);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");// userId
			dataoutputstream.writeByte(i);// 阵型编号lineupNum
			dataoutputstream.writeByte(j);// 阵位位置pos

			NetManager.send(1004, bytearrayoutputstream.toByteArray(), new FormationNetCallback(this),
					"发送阵型请求 act = 1004，阵型编号  lineupNum = " + i + ", 阵位的位置 pos = " + j, true);

		} catch (IOException ioexception) {
			ioexception.printStackTrace();

		}
	}
	/**
	 * Delegates to Formation.equip with the role currently selected in GameData.
	 */
	void applyFormation(Formation formation) {
		formation.equip(GameData.getInstance().roles[GameData.roleIndex]);
	}
	/**
	 * Draws the upgrade overlay centred on the view: name and level with the next level (or red
	 * "Lv --" at the cap), up to three army rows of current and next bonus, the three upgrade
	 * conditions on the right and the confirm and discard buttons at the bottom.
	 */
	private void drawUpgradePanel(GL10 gl) {
		int x = (GlDrawer.getViewWidth() - upgradeBg.getWidth()) / 2;
		int y = (GlDrawer.getViewHeight() - upgradeBg.getHeight()) / 2;
		if (upgradeBg == null) {
			upgradeBg = ResourcePool.getTexture("/ui/menu_bg32.png", this.getScreenId());
		}
		upgradeBg.drawPart(gl, 0, 0, upgradeBg.getWidth(), upgradeBg.getHeight(), 0, x, y, 20, 255, 1.0D, 1.0D);

		int titleX = x + upgradeBg.getWidth() / 2;
		int titleY = y + 17;// 标题坐标
		// 标题
		paint.setColor(0xffe1c42a);
		paint.setFakeBoldText(true);
		paint.setTextSize(20f);
		GlDrawer.getInstance(gl).drawText4(gl, "阵法升级", titleX, titleY, 0xffe1c42a, Color.BLACK, 1, 3, paint);
		paint.setTextSize(14f);
		paint.setTypeface(Tools.getBoldTypeface());
		paint.setColor(Color.WHITE);
		// 关闭按钮
		int closeX = x + upgradeBg.getWidth() - closeImage.getWidth();
		int closeY = y;
		upgradeCloseButton.setPosition(closeX, closeY);
		upgradeCloseButton.setText("");
		upgradeCloseButton.draw(gl);
		// 第一条：阵法名称和等级
		int row1Y = titleY + 65;
		GlDrawer.getInstance(gl).drawText5(gl, currentFormation.getName(), x + 50, row1Y, 20, paint);
		GlDrawer.getInstance(gl).drawText5(gl, "Lv" + currentFormation.getLevel(), x + 166, row1Y, 20, paint);
		arrowImage.drawPart(gl, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, (x + 215), row1Y, 20, 255,
				1.0D, 1.0D);
		if (currentFormation.getLevel() < currentFormation.getLevelCap()) {
			GlDrawer.getInstance(gl).drawText5(gl, "Lv" + (currentFormation.getLevel() + 1), (x + 248), row1Y, 20, paint);
		} else {
			paint.setColor(0xffe7000c);
			GlDrawer.getInstance(gl).drawText5(gl, "Lv --", (x + 248), row1Y, 20, paint);
			paint.setColor(Color.WHITE);
		}
		// 第二条前军
		int row2Y = row1Y;
		// getSlotLayout returns 1 when the right grid column is fully blocked, which hides this
		// row.
		if (getSlotLayout(currentFormation) != 1) {// 前军未开放时不显示
			row2Y += (Tools.getFontHeight(paint) + 15);
			GlDrawer.getInstance(gl).drawText5(gl, "前军", x + 50, row2Y, 20, paint);
			int typeX = x + 95;
			int valueX = x + 166;
			int arrowX = x + 215;
			int row2NextX = x + 248;
			// Index 0 is the attribute name and index 1 the bonus value, as split by getAttrParts.
			attrTexts = getAttrParts(currentFormation, 1, false);
			if (attrTexts != null) {// 当前加成文字（例如攻击）和加成值
				GlDrawer.getInstance(gl).drawText5(gl, "" + attrTexts[0], typeX, row2Y, 20, paint);
				GlDrawer.getInstance(gl).drawText5(gl, "+" + attrTexts[1], valueX, row2Y, 20, paint);
			}
			arrowImage.drawPart(gl, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, (arrowX), row2Y, 20, 255,
					1.0D, 1.0D);
			if (currentFormation.getLevel() < currentFormation.getLevelCap()) {
				attrTexts = getAttrParts(currentFormation, 1, true);
				if (attrTexts != null) {
					GlDrawer.getInstance(gl).drawText5(gl, "+" + attrTexts[1], (row2NextX), row2Y, 20, paint);
				}
			} else {
				paint.setColor(0xffe7000c);
				GlDrawer.getInstance(gl).drawText5(gl, " --", (row2NextX), row2Y, 20, paint);
				paint.setColor(Color.WHITE);
			}
		}
		// 第三条中军
		if (getSlotLayout(currentFormation) != 2) {
			row2Y += (Tools.getFontHeight(paint) + 15);
			GlDrawer.getInstance(gl).drawText5(gl, "中军", x + 50, row2Y, 20, paint);
			int typeX = x + 95;
			int valueX = x + 166;
			int arrowX = x + 215;
			int row2NextX = x + 248;
			attrTexts = getAttrParts(currentFormation, 2, false);
			if (attrTexts != null) {// 当前加成文字（例如攻击）和加成值
				GlDrawer.getInstance(gl).drawText5(gl, "" + attrTexts[0], (typeX), row2Y, 20, paint);
				GlDrawer.getInstance(gl).drawText5(gl, "+" + attrTexts[1], (valueX), row2Y, 20, paint);
			}
			arrowImage.drawPart(gl, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, (arrowX), row2Y, 20, 255,
					1.0D, 1.0D);
			if (currentFormation.getLevel() < currentFormation.getLevelCap()) {
				attrTexts = getAttrParts(currentFormation, 2, true);
				if (attrTexts != null) {
					GlDrawer.getInstance(gl).drawText5(gl, "+" + attrTexts[1], (row2NextX), row2Y, 20, paint);
				}
			} else {
				paint.setColor(0xffe7000c);
				GlDrawer.getInstance(gl).drawText5(gl, " --", (row2NextX), row2Y, 20, paint);
				paint.setColor(Color.WHITE);
			}
		}
		// 第四条后军
		if (getSlotLayout(currentFormation) != 3) {
			row2Y += (Tools.getFontHeight(paint) + 15);
			GlDrawer.getInstance(gl).drawText5(gl, "后军", x + 50, row2Y, 20, paint);
			int typeX = x + 95;
			int valueX = x + 166;
			int arrowX = x + 215;
			int row2NextX = x + 248;
			attrTexts = getAttrParts(currentFormation, 3, false);
			if (attrTexts != null) {// 当前加成文字（例如攻击）和加成值
				GlDrawer.getInstance(gl).drawText5(gl, "" + attrTexts[0], (typeX), row2Y, 20, paint);
				GlDrawer.getInstance(gl).drawText5(gl, "+" + attrTexts[1], (valueX), row2Y, 20, paint);
			}
			arrowImage.drawPart(gl, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, (arrowX), row2Y, 20, 255,
					1.0D, 1.0D);
			if (currentFormation.getLevel() < currentFormation.getLevelCap()) {
				attrTexts = getAttrParts(currentFormation, 3, true);
				if (attrTexts != null) {
					GlDrawer.getInstance(gl).drawText5(gl, "+" + attrTexts[1], (row2NextX), row2Y, 20, paint);
				}
			} else {
				paint.setColor(0xffe7000c);
				GlDrawer.getInstance(gl).drawText5(gl, " --", (row2NextX), row2Y, 20, paint);
				paint.setColor(Color.WHITE);
			}
		}
		// 条件
		int rightX = x + 333;// 升级条件面板右侧
		paint.setColor(0xffe1c42a);
		// 标题名升级条件
		GlDrawer.getInstance(gl).drawText4(gl, "升级条件", rightX, row1Y, 0xffe1c42a, Color.BLACK, 1, 20, paint, 255);
		int row3Y = row1Y + (Tools.getFontHeight(paint) + 15);
		Texture2D optImage;
		// Each condition shows optImages[1] in white when met and optImages[0] in red otherwise;
		// at the level cap every condition is drawn as unmet and its value as "--".
		if (partners[0].getLevel() >= currentFormation.getAttack()
				&& currentFormation.getLevel() < currentFormation.getLevelCap()) {
			optImage = optImages[1];
			paint.setColor(Color.WHITE);
		} else {
			optImage = optImages[0];
			paint.setColor(0xffe7000c);
		}
		optImage.drawPart(gl, 0, 0, optImage.getWidth(), optImage.getHeight(), 0, (rightX), row3Y, 20, 255, 1.0D, 1.0D);
		if (currentFormation.getLevel() < currentFormation.getLevelCap()) {
			GlDrawer.getInstance(gl).drawText5(gl, "等级  " + currentFormation.getAttack(),
					optImage.getWidth() + rightX + 10, row3Y + optImage.getHeight(), 36, paint);
		} else {
			GlDrawer.getInstance(gl).drawText5(gl, "等级   --", (optImage.getWidth() + rightX + 10),
					row3Y + optImage.getHeight(), 36, paint);
		}
		// Compares GameData.getReadValue() with getDefense(); the icon drawn beside this value is
		// goldIcon.
		if (GameData.getInstance().getReadValue() >= currentFormation.getDefense()
				&& currentFormation.getLevel() < currentFormation.getLevelCap()) {
			optImage = optImages[1];
			paint.setColor(Color.WHITE);
		} else {
			optImage = optImages[0];
			paint.setColor(0xffe7000c);
		}
		int row4Y = row3Y + (optImage.getHeight() + 10);
		optImage.drawPart(gl, 0, 0, optImage.getWidth(), optImage.getHeight(), 0, (rightX), row4Y, 20, 255, 1.0D, 1.0D);
		goldIcon.drawPart(gl, 0, 0, goldIcon.getWidth(), goldIcon.getHeight(), 0, (optImage.getWidth() + rightX + 10),
				row4Y + optImage.getHeight(), 36, 255, 1.0D, 1.0D);
		if (currentFormation.getLevel() < currentFormation.getLevelCap()) {
			GlDrawer.getInstance(gl).drawText5(gl, "" + currentFormation.getDefense(),
					optImage.getWidth() + rightX + spiritIcon.getWidth() + 20, row4Y + optImage.getHeight(), 36, paint);
		} else {
			GlDrawer.getInstance(gl).drawText5(gl, "  --", (optImage.getWidth() + rightX + spiritIcon.getWidth() + 20),
					row4Y + optImage.getHeight(), 36, paint);
		}

		// Compares GameData.getMoney() with getHealth(); the icon drawn beside this value is
		// spiritIcon.
		if (GameData.getInstance().getMoney() >= currentFormation.getHealth()
				&& currentFormation.getLevel() < currentFormation.getLevelCap()) {
			optImage = optImages[1];
			paint.setColor(Color.WHITE);
		} else {
			optImage = optImages[0];
			paint.setColor(0xffe7000c);
		}
		int row5Y = row4Y + (optImage.getHeight() + 10);
		optImage.drawPart(gl, 0, 0, optImage.getWidth(), optImage.getHeight(), 0, (rightX), row5Y, 20, 255, 1.0D, 1.0D);
		spiritIcon.drawPart(gl, 0, 0, spiritIcon.getWidth(), spiritIcon.getHeight(), 0,
				(optImage.getWidth() + rightX + 10), row5Y, 20, 255, 1.0D, 1.0D);
		if (currentFormation.getLevel() < currentFormation.getLevelCap()) {
			GlDrawer.getInstance(gl).drawText5(gl, "" + currentFormation.getHealth(),
					optImage.getWidth() + rightX + 10 + goldIcon.getWidth() + 10, row5Y + optImage.getHeight(), 36, paint);
		} else {
			GlDrawer.getInstance(gl).drawText5(gl, "  --",
					(optImage.getWidth() + rightX + 10 + goldIcon.getWidth() + 10), row5Y + optImage.getHeight(), 36,
					paint);
		}
		// 确定、放弃按钮
		if (confirmButton != null && discardButton != null) {
			// Both buttons sit 16 pixels above the panel's bottom edge; discard starts 130 pixels
			// right of confirm's right edge.
			confirmButton.setPosition(x + 82, upgradeBg.getHeight() + y - (btnNormal.getHeight() + 16));
			discardButton.setPosition(btnNormal.getWidth() + x + 82 + 130,
					upgradeBg.getHeight() + y - (btnNormal.getHeight() + 16));
			confirmButton.draw(gl);
			discardButton.draw(gl);
		}

	}

	/**
	 * Owner tag for every texture this screen loads; the negated value tags generated text
	 * textures such as usingLabel, and recycle releases both.
	 */
	public static int getScreenId() {
		return 1005;
	}

	/**
	 * Linear search from role ID to partner index to icon; returns null before buildCardList has
	 * run or when no partner has that ID, e.g. for -1.
	 */
	private Texture2D findCardImage(int i) {
		if (partners != null && partnerIcons != null)
			for (int j = 0; j < partners.length; j++) {
				if (partners[j].getRoleId() == i) {
					return partnerIcons[j];
				}
			}
		return null;
	}

	/**
	 * Finds the formation by reference in the current role's list and sends its ID; if it is not
	 * found, ID 0 is sent. A null formation sends nothing and leaves requestPending unchanged.
	 */
	void sendLineupSelect(Formation formation) {
		int i = 0;
		if (formation != null) {
			for (int j = 0; j < GameData.getInstance().roles[GameData.roleIndex].formations.length; j++) {
				// 一个一个遍历是否有一样的阵法，有的话取其编号
				if (GameData.getInstance().roles[GameData.roleIndex].formations[j] == formation) {
					i = GameData.getInstance().roles[GameData.roleIndex].formations[j].getFormationId();
					break;
				}
			}
			try {
				requestPending = true;// 请求未完成
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				dataoutputstream.writeShort(1001);
				dataoutputstream.writeUTF(GameData.sessionKey == null ? "" : GameData.sessionKey);// 将一个字符串以标记长度进行编码
				dataoutputstream.writeByte(i);
				DebugLog.logVerbose("阵型联网", "act =1001Lineup ID" + i);
				NetManager.send(1001, bytearrayoutputstream.toByteArray(), new FormationNetCallback(this), true);
			} catch (IOException ioexception) {
				ioexception.printStackTrace();

			}
		}
	}

	/**
	 * Lays the nine cells out from panelX + 163, panelY + 44, records each corner in gridRects,
	 * and draws the cell background, a partner icon or flashing ring, and the bonus text.
	 */
	private void drawSlots(GL10 gl) {// x,y坐标
		int x = panelX + 163;
		int y = panelY + 44;
		int col = x;
		int row = y;
		for (int i = 0; i < slotOrder.length; i++) {
			int k = currentFormation.getSlotValue(slotOrder[i]);// -2 不能放置，-1 空位
			Texture2D slotImage = null;
			Texture2D slotOverlay = null;
			Texture2D iconImage = null;
			// On an open formation the texture index is 1 for blocked cells and 0 otherwise; on a
			// locked formation every cell uses index 1 and the use button is hidden.
			if (currentFormation.getBasePrice() <= partners[0].getLevel()) {
				// 放阵法位
				if (i == 0 || i == 3 || i == 6) {
					if (k == -2) {
						slotImage = checkImagesC[1];
					} else {
						slotImage = checkImagesC[0];
					}
				} else if (i == 1 || i == 4 || i == 7) {
					if (k == -2) {
						slotImage = checkImagesB[1];
					} else {
						slotImage = checkImagesB[0];
					}
				} else if (i == 2 || i == 5 || i == 8) {
					if (k == -2) {
						slotImage = checkImagesA[1];
					} else {
						slotImage = checkImagesA[0];
					}
				}

				// A cell holding a known partner (or 0) shows an icon; an empty cell or an unknown
				// ID shows the flashing ring instead.
				if (-2 != k) {
					if (isValidPartner(k)) {
						iconImage = findCardImage(k);
					} else {
						slotOverlay = flashImage;
					}
				}
				if (useButton != null) {
					useButton.setVisible(true);
				}
			} else {
				if (i == 0 || i == 3 || i == 6) {
					slotImage = checkImagesC[1];
				} else if (i == 1 || i == 4 || i == 7) {
					slotImage = checkImagesB[1];
				} else if (i == 2 || i == 5 || i == 8) {
					slotImage = checkImagesA[1];
				}
				if (useButton != null) {
					useButton.setVisible(false);
				}
			}
			// 画背景阵法槽，每三格换一行
			if (i == 3 || i == 6) {
				row = y + (checkImagesC[0].getHeight() + 5) * i / 3;
				col = x;
			}
			gridRects[i][0] = col;
			gridRects[i][1] = row;
			slotImage.drawPart(gl, 0, 0, slotImage.getWidth(), slotImage.getHeight(), 0, col, row, 20, 255, 1.0D, 1.0D);

			if (slotOverlay != null) {// 阵法凹槽位置的光环
				slotOverlay.drawPart(gl, 0, 0, slotOverlay.getWidth(), slotOverlay.getHeight(), 0, col, row, 20, alpha,
						1.0D, 1.0D);
				// Bounces alpha between roughly 15 and 255 in steps of 5.
				if (alphaRising) {
					alpha += 5;
					if (alpha >= 255) {
						alphaRising = false;
					}
				} else {
					alpha -= 5;
					if (alpha <= 15) {
						alphaRising = true;
					}
				}
			}
			if (iconImage != null) {//绘制卡牌
				iconImage.drawPart(gl, 0, 0, iconImage.getWidth(), iconImage.getHeight(), 0, col + slotImage.getWidth() / 2,
						row + 10, 17, 255, 1.0D, 1.0D);
			}
			// 显示阵法加成信息
			if (currentFormation.getBasePrice() <= partners[0].getLevel()) {
				// 设置文字层，用作加成值，显示在背景图片下侧
				if (currentFormation.getSlotValue(slotOrder[i]) > -1) {
					paint.setColor(0xffe9f442);
					GlDrawer.getInstance(gl).drawText5(gl, "" + currentFormation.describeBonus(slotOrder[i], false),
							col + slotImage.getWidth() / 2, row + slotImage.getHeight() - 5, 33, paint);
				} else if (currentFormation.getSlotValue(slotOrder[i]) == -1) {
					paint.setColor(0xffd1d670);
					GlDrawer.getInstance(gl).drawText4(gl, "" + currentFormation.describeBonus(slotOrder[i], false),
							col + slotImage.getWidth() / 2, row + slotImage.getHeight() - 5, 0xffd1d670, Color.BLACK, 1,
							33, paint, 255);
				}
			}
			// 增加x坐标
			col += slotImage.getWidth() + 5;
		}
	}

	/**
	 * Payload: short 1005, session key and a single byte argument i.
	 */
	void sendUpgradeTask(int i) {
		try {
			requestPending = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(1005);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeByte(i);
			NetManager.send(1005, bytearrayoutputstream.toByteArray(), new FormationNetCallback(this),
					"发送阵型请求 act = 1005， 升级任务的编号 lineupNum = " + i, true);

		} catch (IOException ioexception) {
			ioexception.printStackTrace();

		}
	}

	/**
	 * Runs Formation.upgrade(false) and shows whatever Formation.lastMessage holds afterwards,
	 * whichever way the call returned; no dialog when it is null.
	 */
	void showUpgradeTip(Formation formation) {
		String s;
		if (formation.upgrade(false)) {
			s = Formation.lastMessage;
		} else {
			s = Formation.lastMessage;
		}
		if (s != null) {
			DialogUtil.showSized("提示", s, null, 12);
		}
	}

	/**
	 * Only drops the singleton reference; textures stay loaded until recycle runs.
	 */
	public static void destroy() {
		if (instance != null) {
			instance = null;
		}

	}

	/**
	 * Runs once, guarded by cardList. An icon and a card view are made for each partner, but the
	 * lead (index 0) is never added to the list; its view still sets the list size of one card
	 * width plus 10 by four card heights plus two spacings.
	 */
	private void buildCardList() {
		if (partners == null || cardList != null) {
			return;
		}
		paint.setColor(Color.WHITE);
		cardList = new ItemList(context);
		cardViews = new FormationCardView[partners.length];
		cardRects = (int[][]) Array.newInstance(int.class, new int[] { partners.length, 2 });
		partnerIcons = new Texture2D[partners.length];
		for (int i = 0; i < partners.length; i++) {
			partnerIcons[i] = partners[i].loadHeadImage(getScreenId());
			cardViews[i] = new FormationCardView(this, context, partners[i], i);
			if (i != 0) {
				cardList.addChild(cardViews[i]);
			}
		}
		cardList.setPosition(getX() + 5, getY() + 40);
		cardList.setSpacing(10);
		cardList.setSpacing(10);
		cardList.setSize(cardViews[0].getWidth2() + 10, cardViews[0].getHeight2() * 4 + (cardList.getSpacing() * 2));
		cardList.setOrientation(0);
		cardList.setScrollPolicy(0);
	}

	/**
	 * Unlike the other builders, it rebuilds on every call, which is how refreshPending refreshes
	 * the list; gridRects is recreated too and refilled by the drawSlots call later in the same
	 * frame.
	 */
	private void buildSlotList() {
		slotList = new ItemList(context);
		if (formations == null)
			return;
		paint.setColor(Color.WHITE);
		slotList = new ItemList(context);
		// 创建二维数组
		slotRects = (int[][]) Array.newInstance(int.class, new int[] { formations.length, 2 });
		gridRects = (int[][]) Array.newInstance(int.class, new int[] { slotOrder.length, 2 });
		for (int i = 0; i < formations.length; i++) {
			FormationSlotView slotView = new FormationSlotView(this, context, formations[i], i);
			slotList.addChild(slotView);
		}
		slotList.setSpacing(5);
		slotList.setSize(slotBg.getWidth() + 10, 5 * slotBg.getHeight() + slotList.getSpacing() * 4 + 4);
		// Right-aligns the list: the panel's right edge minus 9 minus the item width plus 23, the
		// same boundary handleDragTouch uses to stop drags.
		int x = panelX + panelBg.getWidth() - 9 - (slotBg.getWidth() + 22 + 1);
		// Bottom-aligns five rows with four gaps, 30 pixels above the panel's bottom edge.
		int y = panelY + panelBg.getHeight() - 30 - (slotBg.getHeight() * 5 + slotList.getSpacing() * 4);
		slotList.setPosition(x, y);
		slotList.setOrientation(0);
		slotList.setScrollPolicy(0);

	}

	/**
	 * Builds once. If the first formation is still locked by level, only its view is listed,
	 * levelLocked is set and the method returns before position and size are applied; otherwise
	 * each open formation gets a row in a 398x235 box centred on the view.
	 */
	private void buildRewardList() {
		if (formations == null || rewardList != null) {
			return;
		}
		paint.setColor(Color.WHITE);
		rewardList = new ItemList(context);
		GiftItemView giftView[] = new GiftItemView[formations.length];
		int width = GlDrawer.getViewWidth();// 屏幕宽
		int height = GlDrawer.getViewHeight();// 屏幕高
		final int x = (width - 398) / 2;
		final int y = (height - 235) / 2;
		for (int i = 0; i < formations.length; i++) {
			if(formations[0].getBasePrice() > partners[0].getLevel()){
                giftView[0] = new GiftItemView(this, context, formations[0]);
                rewardList.addChild(giftView[0]);
                levelLocked = true;
                return;
			}
			levelLocked = false;
			giftView[i] = new GiftItemView(this, context, formations[i]);
			if(formations[i].getBasePrice() <= partners[0].getLevel()){
	            rewardList.addChild(giftView[i]);
			}
        }
		rewardList.setPosition(x, y);
		rewardList.setSize(398, 235);
		rewardList.setOrientation(0);
		rewardList.setScrollPolicy(0);
		rewardList.setSpacing(3);
	}

	/**
	 * Order matters: textures first, because panelBg sets the panel position; then the lead is
	 * placed; then buttons need their textures and the lists need panelX, panelY and slotBg. Once
	 * initState is -1 every later call returns at once.
	 */
	private void initOnce() {
		if (initState < 0)
			return;
		loadImages();
		panelX = (GlDrawer.getViewWidth() - panelBg.getWidth()) / 2;
		panelY = (GlDrawer.getViewHeight() - panelBg.getHeight()) / 2;
		setPosition(panelX, panelY);
		setSize(panelBg.getWidth(), panelBg.getHeight());
		attrTexts = new String[2];
		placeDefaultPartner();
		initButtons();
		buildSlotList();// 阵法列表
		buildCardList();// 卡牌列表
		initState = -1;
		state = 1;

	}

	/**
	 * Creates the labelled and image buttons from the loaded textures and attaches a listener
	 * object bound to this screen to each one, then queues touchHandler on the game view.
	 */
	private void initButtons() {
		useButton = CommonUtils.createLabelAt(context, useButton, "使用", btnNormal, btnPressed);
		upgradeButton = CommonUtils.createLabelAt(context, useButton, "升级", btnNormal, btnPressed);
		confirmButton = CommonUtils.createLabelAt(context, useButton, "确定", btnNormal, btnPressed);
		discardButton = CommonUtils.createLabelAt(context, discardButton, "放弃", btnRed, btnRedPress);
		closeButton = CommonUtils.createLabelAt(context, closeButton, "", closeImage, closePressImage);
		upgradeCloseButton = CommonUtils.createLabelAt(context, upgradeCloseButton, "", closeImage, closePressImage);
		helpCloseButton = CommonUtils.createLabelAt(context, helpCloseButton, "", closeImage, closePressImage);
		helpButton = new HelpButton(context);
		// The button is drawn with helpImages[1] but sized from helpImages[0], which draw paints
		// separately just behind it.
		helpButton.setImage(helpImages[1]);
		helpButton.setSize(helpImages[0].getWidth(), helpImages[0].getHeight());
		helpButton.setClickListener(new ShowStateListener(this));
		helpCloseButton.setClickListener(new HidePanelListener(this));
		upgradeCloseButton.setClickListener(new HideSubPanelListener(this));
		closeButton.setClickListener(new CloseListener(this));
		useButton.setClickListener(new UpgradeListener(this));
		upgradeButton.setClickListener(new ShowUpgradePanelListener(this));
		confirmButton.setClickListener(new ConfirmUpgradeListener(this));
		discardButton.setClickListener(new CancelUpgradeListener(this));
		App.getInstance().getGameView().queueRunnable(touchHandler);
	}

	/**
	 * Returns 3, 2 or 1 when the left, middle or right grid column is fully blocked (-2), checked
	 * in that order, so only the first fully blocked column is reported; e.g. a formation with
	 * both outer columns blocked returns 3. Returns 0 when no column is fully blocked.
	 */
	public int getSlotLayout(Formation formation) {
		int i = 0;
		if (formation.getSlotValue(slotOrder[6]) == -2 && formation.getSlotValue(slotOrder[3]) == -2
				&& formation.getSlotValue(slotOrder[0]) == -2)// 后军未开放
			i = 3;
		else if (
		// 中军未开放
		formation.getSlotValue(slotOrder[7]) == -2 && formation.getSlotValue(slotOrder[4]) == -2
				&& formation.getSlotValue(slotOrder[1]) == -2) {
			i = 2;
		} else if (formation.getSlotValue(slotOrder[8]) == -2 && formation.getSlotValue(slotOrder[5]) == -2
				&& formation.getSlotValue(slotOrder[2]) == -2)// 前军未开放
			i = 1;
		else
			i = 0;
		return i;
	}

	/**
	 * Each frame: finish setup, rebuild the slot list if flagged, then paint the panel, buttons,
	 * currency values, lists, grid, dragged icon and finally the overlay for state 2 or 3, so
	 * overlays sit on top.
	 */
	@Override
	public void draw(GL10 gl) {
		if (!isShown())
			return;
		initOnce();
		if (initState >= 0) {
			return;
		}
		if (refreshPending) {
			buildSlotList();
			refreshPending = false;
		}
		if (usingLabel == null) {
			usingLabel = GlDrawer.createStrokedText("使用中", Color.RED, Color.BLACK, 1, 255, paint,
					-this.getScreenId());
		}
		if (panelBg == null) {
			panelBg = ResourcePool.getTexture("/ui/menu_bg29new.png", this.getScreenId());
		}
		panelBg.drawPart(gl, 0, 0, panelBg.getWidth(), panelBg.getHeight(), 0, panelX, panelY, 20, 255, 1.0D, 1.0D);
		// 显示使用按钮
		int useBtnX = panelX + panelBg.getWidth() - 41
				- btnNormal.getWidth();
		int useBtnY = panelY + 92;
		useButton.setPosition(useBtnX, useBtnY);
		// An equipped formation shows the red "使用中" label centred where the use button would be.
		if (!currentFormation.isEquipped()) {
			useButton.draw(gl);
		} else {
			paint.setColor(0xffe7000c);
			if (usingLabel != null) {
				usingLabel.draw(gl, useBtnX + btnNormal.getWidth() / 2, useBtnY + btnNormal.getHeight() / 2, 3);
			}
			paint.setColor(Color.WHITE);
		}
		// 升级按钮
		if (upgradeButton != null && currentFormation.getBasePrice() <= partners[0].getLevel()
				&& currentFormation.getLevel() < currentFormation.getLevelCap()) {
			upgradeButton.setVisible(true);
			upgradeButton.setPosition(useBtnX, useBtnY + useButton.getHeight2() + 15);
			upgradeButton.draw(gl);
		} else if (upgradeButton != null && currentFormation.getLevel() >= currentFormation.getLevelCap()) {
			upgradeButton.setVisible(false);
			paint.setColor(0xffe7000c);
	
				String sabc = "该阵型";
				GlDrawer.getInstance(gl).drawText4(gl, sabc , useBtnX + btnNormal.getWidth() / 2,
						useBtnY + btnNormal.getHeight() + 15, 0xffe7000c, Color.BLACK, 1, 17, paint);
				int textHeight = Tools.getFontHeight(paint);// 字符串高度
				sabc = "已达顶级";
				GlDrawer.getInstance(gl).drawText4(gl, sabc , useBtnX + btnNormal.getWidth() / 2,
						useBtnY + btnNormal.getHeight() + 15 + textHeight + 5, 0xffe7000c, Color.BLACK, 1, 17, paint);
			paint.setColor(Color.WHITE);
		}
		// 阵法名称和等级
		int nameX = panelX + panelBg.getWidth() - 41
				- btnNormal.getWidth() / 2;
		int nameY = useBtnY - 15;
		if (currentFormation != null && currentFormation.getBasePrice() <= partners[0].getLevel()) {
			paint.setColor(Color.WHITE);
			String name = currentFormation.getName() + " Lv" + currentFormation.getLevel() ;
			GlDrawer.getInstance(gl).drawText5(gl, name, nameX, nameY, 33, paint);

		}
		// 显示灵气和金币
		int goldX = panelX + 78;
		int goldY = panelY + 18;
		goldIcon.drawPart(gl, 0, 0, goldIcon.getWidth(), goldIcon.getHeight(), 0, goldX, goldY, 6, 255,
				1.0D, 1.0D);
		int statX = goldX + (goldIcon.getWidth() + 8);
		statBg.drawPart(gl, 0, 0, statBg.getWidth(), statBg.getHeight(), 0, statX, goldY, 6, 255,
				1.0D, 1.0D);
		int goldValueX = statX + statBg.getWidth() / 2;
		// 金币
		int color = Color.YELLOW;
		// While flashTimer is nonzero, both values take the colour from CommonUtils.pickColor;
		// after flashLimit frames the counter and timer both go back to 0.
		if (FormationScreen.flashTimer != 0) {
			flashCount++;
			color = CommonUtils.pickColor(Color.YELLOW, FormationScreen.flashTimer);
			if (flashCount >= flashLimit) {
				flashCount = 0;
				FormationScreen.flashTimer = 0;
			}
		}
		paint.setColor(color);
		// The value drawn next to goldIcon is getReadValue(); the one next to spiritIcon is
		// getMoney().
		GlDrawer.getInstance(gl).drawText5(gl,
				"" + CommonUtils.formatShortNumber((long) GameData.getInstance().getReadValue()), goldValueX, goldY,
				3, paint);
		int spiritX = goldValueX + (statBg.getWidth() / 2 + 10);
		spiritIcon.drawPart(gl, 0, 0, spiritIcon.getWidth(), spiritIcon.getHeight(), 0, spiritX, goldY, 6,
				255, 1.0D, 1.0D);
		statBg.drawPart(gl, 0, 0, statBg.getWidth(), statBg.getHeight(), 0, spiritX + (spiritIcon.getWidth() + 8), goldY,
				6, 255, 1.0D, 1.0D);// 灵气背景
		int spiritValueX = spiritX + (spiritIcon.getWidth() + 8) + statBg.getWidth() / 2;// 灵气值X
		// 灵气
		paint.setColor(color);
		GlDrawer.getInstance(gl).drawText5(gl,
				"" + CommonUtils.formatShortNumber((long) GameData.getInstance().getMoney()), spiritValueX, goldY,
				3, paint);
		// 关闭按钮和阵法说明按钮
		int closeX = panelX + panelBg.getWidth() - closeImage.getWidth();
		int closeY = panelY;
		closeButton.setPosition(closeX, closeY);
		closeButton.setText("");
		closeButton.draw(gl);
		int helpX = closeX - 20;
		int helpY = goldY;
		helpImages[0].drawPart(gl, 0, 0, helpImages[0].getWidth(), helpImages[0].getHeight(), 0, helpX - 1, helpY,
				10, 255, 1.0D, 1.0D);
		helpButton.setPosition(helpX - helpButton.getWidth2(), helpY - 20);
		helpButton.draw(gl);
		if (cardList != null) {
			cardList.draw(gl);
		}
		if (slotList != null) {
			slotList.draw(gl);
		}
		// The grid is drawn after the lists so gridRects is current, and dragImage after the grid
		// so the dragged icon stays on top.
		drawSlots(gl);
		if (dragImage != null) {
			dragImage.drawPart(gl, 0, 0, dragImage.getWidth(), dragImage.getHeight(), 0, touchX, touchY, 3, 255,
					1.0D, 1.0D);
		}
		if (state == 2) {
			drawUpgradePanel(gl);
		}
		if (state == 3) {
			drawHelpPanel(gl);
		}
	}

	/**
	 * 0 counts as valid, -1 and -2 never do, and any other value must match a partner's role ID.
	 */
	public boolean isValidPartner(int i) {
		boolean ret = false;
		if (i == 0)
			ret = true;
		else if (i == -1 || i == -2) {
			ret = false;
		} else {
			for (int i1 = 0; i1 < partners.length; i1++) {
				if (i == partners[i1].getRoleId()) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Only runs while FunctionMenu.sceneId is 5. Inside the panel, state 1 tries the card list,
	 * the slot list (only for points inside its rectangle), close, use and upgrade in that order,
	 * and falls back to drag handling; the help button is tried only when none of the earlier ones
	 * took the event.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {

		if (requestPending)
			return true;
		if (!isShown() || FunctionMenu.sceneId != 5)
			return false;
		if (panelX <= event.getX() && event.getX() <= panelX + getWidth2()
				&& panelY <= event.getY() && event.getY() <= panelY + getHeight2()) {
			if (state == 1) {
				if (cardList != null && cardList.onTouchEvent2(event)) {
					return true;
				}
				if (slotList != null && Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0,
						slotList.getX(), slotList.getY(), slotList.getWidth2(), slotList.getHeight2())
						&& slotList.onTouchEvent2(event)) {
					return true;
				} else if (closeButton != null && closeButton.onTouchEvent2(event)) {
					return true;
				}
				else if (useButton != null && useButton.onTouchEvent2(event)) {
					return true;
				}
				// 升级按钮
				else if (upgradeButton != null && upgradeButton.isShown() && currentFormation.getBasePrice() <= partners[0]
						.getLevel() && upgradeButton.onTouchEvent2(event)) {
					return true;
				}
				// 拖动阵法槽位
				else {
					handleDragTouch(event);
				}
				if (helpButton != null && helpButton.onTouchEvent2(event)) {
					return true;
				}
			}
			if (state == 2) {
				if (upgradeCloseButton != null && upgradeCloseButton.onTouchEvent2(event)) {
					return true;
				}
				if (confirmButton != null && confirmButton.onTouchEvent2(event)) {
					return true;
				}
				if (discardButton != null && discardButton.onTouchEvent2(event)) {
					return true;
				}
			}
			if (state == 3) {
				if (rewardList != null && rewardList.onTouchEvent2(event)) {
					return true;
				}
				if (helpCloseButton != null && helpCloseButton.onTouchEvent2(event)) {
					return true;
				}
			}
		} else {
			// 消除拿起状态
			if (dragImage != null) {
				dragImage = null;
			}
			if (touching) {
				touching = false;
			}
			if (dragLocked) {
				dragLocked = false;
			}
			dragIndex = -1;
			dragSlot = -1;
			return false;
		}
		return true;
	}

	/** 按 "+" 拆分属性名和加成值，totalIndex 为 1 前军、2 中军、3 后军 */
	public String[] getAttrParts(Formation formation, int totalIndex, boolean onNextLevel) {
		Pattern getKey = Pattern.compile("[+]");// + 符号
		// 前军
		if (totalIndex == 1) {
			if (!formation.describeBonus(1, onNextLevel).equals("")) {
				return getKey.split(formation.describeBonus(1, onNextLevel));
			}
			if (!formation.describeBonus(4, onNextLevel).equals("")) {
				return getKey.split(formation.describeBonus(4, onNextLevel));
			}
			if (!formation.describeBonus(7, onNextLevel).equals("")) {
				return getKey.split(formation.describeBonus(7, onNextLevel));
			}
		} else if (totalIndex == 2) {// 中军
			if (!formation.describeBonus(2, onNextLevel).equals("")) {
				return getKey.split(formation.describeBonus(2, onNextLevel));
			}
			if (!formation.describeBonus(5, onNextLevel).equals("")) {
				return getKey.split(formation.describeBonus(5, onNextLevel));
			}
			if (!formation.describeBonus(8, onNextLevel).equals("")) {
				return getKey.split(formation.describeBonus(8, onNextLevel));
			}
		} else if (totalIndex == 3) {// 后军
			if (!formation.describeBonus(3, onNextLevel).equals("")) {
				return getKey.split(formation.describeBonus(3, onNextLevel));
			}
			if (!formation.describeBonus(9, onNextLevel).equals("")) {
				return getKey.split(formation.describeBonus(9, onNextLevel));
			}
			if (!formation.describeBonus(6, onNextLevel).equals("")) {
				return getKey.split(formation.describeBonus(6, onNextLevel));
			}
		}

		return null;
	}

	/**
	 * Releases textures under both the positive and the negated screen ID and drops the singleton,
	 * so the next show builds a new screen.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTextures(FormationScreen.getScreenId());
		App.getInstance().getGameView().releaseTextures(-FormationScreen.getScreenId());
		instance = null;
	}

	/**
	 * setRemoved is called through instance, which recycle sets to null, so it must come before
	 * recycle; the scene ID is restored from getGravity before the guide step and menu selection
	 * are updated.
	 */
	@Override
	public void close() {
		instance.setRemoved(true);// 隐藏，删除
		FunctionMenu.sceneId = this.getGravity();
		recycle();
		TeachGuide.checkStep(1, 5);// 引导
		FunctionMenu.getInstance().setFunctionSelected(5, false);
	}

	/**
	 * 加载此窗口的一些图片
	 **/
	public void loadImages() {
		btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", this.getScreenId());
		btnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", this.getScreenId());
		btnRed = ResourcePool.getTexture("/btn/menu_btn04r.png", this.getScreenId());
		btnRedPress = ResourcePool.getTexture("/btn/menu_btn04rpress.png", this.getScreenId());
		closeImage = ResourcePool.getTexture("/btn/menu_close.png", this.getScreenId());
		closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", this.getScreenId());
		checkImagesA = new Texture2D[2];
		checkImagesA[0] = ResourcePool.getTexture("/ui/menu_fmt_check01.png", this.getScreenId());
		checkImagesA[1] = ResourcePool.getTexture("/ui/menu_fmt_check02.png", this.getScreenId());
		checkImagesB = new Texture2D[2];
		checkImagesB[0] = ResourcePool.getTexture("/ui/menu_fmt_check03.png", this.getScreenId());
		checkImagesB[1] = ResourcePool.getTexture("/ui/menu_fmt_check04.png", this.getScreenId());
		checkImagesC = new Texture2D[2];
		checkImagesC[0] = ResourcePool.getTexture("/ui/menu_fmt_check05.png", this.getScreenId());
		checkImagesC[1] = ResourcePool.getTexture("/ui/menu_fmt_check06.png", this.getScreenId());
		slotBg = ResourcePool.getTexture("/ui/menu_bg31.png", this.getScreenId());
		headerBg = ResourcePool.getTexture("/ui/menu_bg30.png", this.getScreenId());
		helpImages = new Texture2D[2];
		helpImages[0] = ResourcePool.getTexture("/ui/menu_help02.png", this.getScreenId());
		helpImages[1] = ResourcePool.getTexture("/ui/menu_help01.png", this.getScreenId());
		if (panelBg == null) {
			panelBg = ResourcePool.getTexture("/ui/menu_bg29new.png", this.getScreenId());
		}
		goldIcon = ResourcePool.getTexture("/ui/menu_icon_yuel.png", this.getScreenId());
		spiritIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", this.getScreenId());
		statBg = ResourcePool.getTexture("/ui/menu_databg.png", this.getScreenId());
		selectedBg = ResourcePool.getTexture("/ui/menu_lnp_slted.png", this.getScreenId());
		arrowImage = ResourcePool.getTexture("/ui/menu_dataup02.png", this.getScreenId());
		if (upgradeBg == null) {
			upgradeBg = ResourcePool.getTexture("/ui/menu_bg32.png", this.getScreenId());
		}
		if (helpBg == null) {
			helpBg = ResourcePool.getTexture("/ui/menu_bg33.png", this.getScreenId());
		}
		optImages = new Texture2D[2];
		optImages[0] = ResourcePool.getTexture("/ui/menu_opt02.png", this.getScreenId());
		optImages[1] = ResourcePool.getTexture("/ui/menu_opt01.png", this.getScreenId());
		flashImage = ResourcePool.getTexture("/ui/menu_fmt_checkflash.png", this.getScreenId());
		paint = Tools.createDefaultPaint();
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setTextSize(14f);

	}

	/**
	 * Puts the lead's role ID into the first empty (-1) slot of each qualifying formation that
	 * does not already hold it, at most once per formation. Slot numbers 1 to 9 are scanned
	 * directly, not through slotOrder.
	 */
	public void placeDefaultPartner() {
		Formation forma[] = GameData.getInstance().roles[GameData.roleIndex].formations;// 将formations存到forma中
		for (int i = 0; i < forma.length; i++) {
			if (forma[i].getBasePrice() <= partners[0].getLevel() && !forma[i].hasSlot(partners[0].getRoleId())) {
				DebugLog.logVerbose("阵型", " 阵型" + i);
				// Through slotOrder, slot 1 is the top-right grid cell; e.g. with slots 1 and 2
				// blocked and slot 3 empty, the lead lands in the top-left cell.
				for (int j = 1; j <= 9; j++) {
					if (forma[i].getSlotValue(j) == -1) {
						forma[i].assignSlot(partners[0].getRoleId(), j);
						break;
					}
				}
			}
		}
		return;
	}

}
