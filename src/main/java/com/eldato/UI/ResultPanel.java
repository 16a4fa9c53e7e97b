/*
 * Shows the end-of-battle result dialog as one shared instance drawn each frame with GL. show()
 * stores the team, battle data and result type and sets phase to 0. The next draw() loads textures
 * on layer 1034, builds the buttons, makes the battle-end calls while taking level snapshots, and
 * sets phase to the type. Later frames then draw the win (1), defeat (2) or three-star (3) layout.
 * Touches go to that type's buttons, whose listeners call handleButton() or close the panel;
 * close() releases textures and drops the instance, so the next show() builds a new one.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.Meridian;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.Task;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * 结算界面
 *
 */
public class ResultPanel extends Widget {

	/**
	 * Static, so it is shared across instances: 0 means resources still need loading, and after
	 * loading it equals type.
	 */
	private static byte phase;// 动画状态

	private CopyMap battleResult;

	/**
	 * Current panel, or null after close() or releaseMenu(); the return and revive listeners close
	 * through this field rather than their stored owner.
	 */
	static ResultPanel instance;

	private Button2 closeButton;// 关闭按钮
	private Button2 confirmButton;
	private Button2 repeatButton;// 关闭按钮
	private Button2 againButton;

	private Partner2[] monsters;


	private int type = -1; // 结算类型。1：胜利 2：失败 3：三星
	private int gap = 0; // 图标间隙

	// 结算面板
	private Texture2D menuBg;
	private Texture2D menuBg2;
	private Texture2D winBg;
	// 按钮
	private Texture2D btnIcon;
	private Texture2D btnPressIcon;
	private Texture2D closeIcon;
	private Texture2D repIcon;
	private Texture2D repPressIcon;
	private Texture2D closePressIcon;

	private Texture2D soulIcon;// 武魂图标
	private InventoryItem rewardItem;// 奖励物品
	private Texture2D itemIcon;
	private Texture2D moneyIcon;// 铜钱
	private Texture2D seeIcon;// 阅历
	private Texture2D goldIcon;// 金锭

	private Texture2D starIcon1, starIcon2;// 星星

	private float[] starScales;// 星星缩放倍率
	private float[] starStep;// 缩放步长
	/**
	 * Per-frame growth of each star's shrink step, and the cap on that step; set to 0.2 and 0.8
	 * when type 3 loads.
	 */
	private float fadeMax, fadeStep;
	private boolean[] starRevealed; // 星星是否全部显示
	private long revealTime;//显示时间

	private Paint textPaint;// 文字画笔

	private int textColor = 0xff000000;// 默认黑色文字

	private SpriteAnimation levelUpAnim;// 升级动画
	private boolean animPlaying;// 是否播放升级动画
	private SpriteAnimation flashAnim;// 星星闪光

	/**
	 * Set when rewards are processed; cleared once the level-up sound has played.
	 */
	private boolean rewardPending;
	/**
	 * Win experience drawn under each unit in the type 1 layout.
	 */
	private int expGain;


	private Texture2D[] unitIcons;
	private Texture2D[] rewardIcons;// 奖励图标
	/**
	 * Indices into monsters whose level rose during battle-end processing; null when none did.
	 */
	private int[] upgradedIndices;
	/**
	 * Each row's first entry is the reward kind; what the other entries hold depends on which init
	 * method filled it.
	 */
	private int[][] rewards;// 战斗奖励
	private String[] rewardTexts;// 奖励名称
	/**
	 * Filled from getGoldTotal() and drawn as the per-unit experience gain in the type 3 layout.
	 */
	private int secondaryExp;

	private ResultPanel(Context context) {
		super(context);
	}

	public static ResultPanel getInstance() {
		return instance;
	}

	/**
	 * Creates the instance on first use. Only when both monsters and battleResult are non-null
	 * does it replace the data and reset to phase 0; otherwise the existing panel comes back
	 * unchanged, and for a fresh instance type stays -1.
	 */
	public static ResultPanel show(Context context, Partner2[] monsters,
                                   CopyMap battleResult, int type) {
		if (instance == null)
			instance = new ResultPanel(context);
		if (monsters != null && battleResult != null) {
			instance.monsters = monsters;
			instance.battleResult = battleResult;
			instance.type = type;
			instance.resetState();
		}
		return instance;
	}

	/**
	 * Draws the shared level-up animation; when it reaches its last frame it rewinds and stops, so
	 * units drawn later in the same pass skip it.
	 */
	private void drawLevelUp(GL10 gl, int x, int y) {
		if (animPlaying && levelUpAnim != null) {
			levelUpAnim.drawAt(gl, x, y);
			if (levelUpAnim.getFrame() >= levelUpAnim.getCurrentFrameCount() - 1) {
				levelUpAnim.setFrame(0);
				animPlaying = false;
			}
		}
	}

	/**
	 * Loads the level-up animation onto the panel layer; where it is drawn is decided in
	 * drawRewardInfo, not from the index list.
	 */
	private void startLevelUpAnim(int[] indexes) {
		if (indexes == null)
			return;
		if (indexes == null)
			return;
		levelUpAnim = new SpriteAnimation();
		levelUpAnim.loadData("/sys/levelups.av", "pics", getLayer5());
		animPlaying = true;
	}

	/**
	 * Loads one head texture per partner in array order, so unitIcons indices match monsters
	 * indices; also stores the win experience.
	 */
	private void loadUnits(Partner2[] partners) {
		if (partners == null)
			return;
		this.unitIcons = new Texture2D[partners.length];
		for (int i = 0; i < partners.length; i++) {
			Partner2 p = partners[i];
			unitIcons[i] = p.loadHeadImage(getLayer5());
		}
		this.expGain = battleResult.getWinExp();
	}

	/**
	 * Clears and releases both the positive and the negative layer groups, a wider release than
	 * recycle(), then drops the instance.
	 */
	public static void releaseMenu() {
		App.getInstance().getGameView().clearGroup(getLayer5());
		App.getInstance().getGameView().clearGroup(-getLayer5());
		App.getInstance().getGameView().releaseTextures(getLayer5());
		App.getInstance().getGameView().releaseTextures(-getLayer5());
		instance = null;
	}

	/**
	 * Three empty slots 70 px apart are drawn unconditionally, and filled stars overlay them.
	 * Stars before the first unrevealed one draw at their final scale; the loop breaks after
	 * animating that one, so stars appear one at a time.
	 */
	private void drawWinStars(GL10 gl) {
		int sx = (GlDrawer.getViewWidth() - winBg.getWidth()) / 2 + 170, sy = (GlDrawer
				.getViewHeight() - winBg.getHeight()) / 2 + 325;
		// 空白星星
		starIcon2.drawPart(gl, 0, 0, starIcon2.getWidth(),
				starIcon2.getHeight(), 0, sx, sy, 3,
				255, 1.0, 1.0);
		starIcon2.drawPart(gl, 0, 0, starIcon2.getWidth(),
				starIcon2.getHeight(), 0, sx + 70, sy, 3,
				255, 1.0, 1.0);
		starIcon2.drawPart(gl, 0, 0, starIcon2.getWidth(),
				starIcon2.getHeight(), 0, sx + 140, sy, 3,
				255, 1.0, 1.0);
		// 显示星星
		if (battleResult.getStarRating() != 0) {
			for (byte b = 0; b < battleResult.getStarRating(); b++) {
				if (starRevealed[b]) {
					starIcon1.drawPart(
							gl,
							0,
							0,
							starIcon1.getWidth(),
							starIcon1.getHeight(),
							0,
							sx + b * 70,
							sy,
							3,
							255,
							starScales[b],
							starScales[b]);
					continue;
				}
				// Shrinks from 3x while the step grows by fadeStep up to fadeMax: 3.0, 2.8, 2.4,
				// 1.8, then 1.0 or clamped to it, at which point revealTime is recorded.
				if (starScales[b] > 1.0f) {//显示动画
					starScales[b] -= starStep[b];//缩放
					if (starScales[b] <= 1.0f) {
						starScales[b] = 1.0f;
						revealTime = System.currentTimeMillis();
					}
					starStep[b] += fadeStep;
					if (starStep[b] > fadeMax)
						starStep[b] = fadeMax;
				}
				// At final size the flash plays; 200 ms later the star is marked revealed, so the
				// next frame moves on to the following star.
				if (starScales[b] <= 1.0f) {
					flashAnim.setPosition(b * 70 + sx, sy);
					flashAnim.draw(gl);
					flashAnim.advance(true);
					if (System.currentTimeMillis() - revealTime > 200L) {//确保显示一个时间后
						starRevealed[b] = true;
						flashAnim.setFrame(0);
					}
				}
				starIcon1.drawPart(gl, 0, 0, starIcon1.getWidth(),
						starIcon1.getHeight(), 0, b * 70 + sx, sy, 3,
						255, starScales[b], starScales[b]);
				break;
			}
			// The tip depends only on the rating; a rating outside 1 to 3 draws an empty string.
			String tips = "";
			if (battleResult.getStarRating() == 1)
				tips = "这次赢得可不轻松哦";
			else if (battleResult.getStarRating() == 2)
				tips = "普普通通，但你能做得更好！";
			else if (battleResult.getStarRating() == 3)
				tips = "大杀四方 ！ 太棒了 ！ ";
			GlDrawer.getInstance(gl).drawText4(gl, tips, sx + 70, sy + 40,
					0xffffff00, textColor, 1, 0x11, textPaint);
		}
	}

	/**
	 * 绘制获得奖励
	 * 
	 */
	private void drawRewardInfo(GL10 gl, int x, int exp) {
		// Nothing is drawn until loadUnits has filled the heads.
		if (unitIcons == null)
			return;
		// Set on every call because the phase 1 and phase 3 draws change the shared paint colour
		// afterwards.
		textPaint.setColor(0xff2ec636);//颜色
		for (byte b = 1; b < unitIcons.length + 1; b++) {
			int index = b - 1;
			// A linear search of upgradedIndices decides whether this unit gets the level-up
			// animation.
			boolean up = false;// 单位是否升级
			if (upgradedIndices != null)
				for (int i = 0; i < upgradedIndices.length; i++) 
					if (index == upgradedIndices[i]) {
						up = true;
						break;
					}
			Texture2D head = unitIcons[index];
			if (head == null)
				continue;
			// 居中显示
			int x1 = x + head.getWidth() / 2, y1 = closeButton.getY()
					+ closeButton.getHeight2() + head.getHeight() / 2;
			// Column is b % 3 and row is b / 3 with b starting at 1: for three units, b = 1 and 2
			// land in columns 1 and 2 of row 0, and b = 3 in column 0 of row 1.
			int row = b / 3;
			int x2 = x1 + b % 3 * (head.getWidth() + 3), y2 = y1
					+ row * (head.getHeight() + 29);
			head.draw(gl, x2, y2, 3);
			// 绘制升级动画
			if (up)
				drawLevelUp(gl, x2, y2);
			// 满级时绘制不同文字
			int y3 = y2 + head.getHeight() / 2 + 11;
			// Only the first slot checks the current role's next-level experience; a value of 0
			// shows the max-level text instead of the gain.
			if(GameData.getInstance().roles[GameData.roleIndex]
					.getNextExp()== 0 && b == 1)
			{
				GlDrawer.getInstance(gl).drawText5(gl, "已达满级", x2,
						y3, 3, textPaint);
			}
			else{
				GlDrawer.getInstance(gl).drawText5(gl, "经验 + " + exp, x2,
					y3, 3, textPaint);
			}
		}
	}

	/**
	 * 重置状态
	 * 
	 */
	private void resetState() {
		// Clears the per-battle results and sets phase 0, so the next draw() reloads everything.
		instance.expGain = 0;
		instance.secondaryExp = 0;
		instance.rewards = null;
		instance.upgradedIndices = null;
		instance.setRemoved(false);
		instance.setVisible(true);
		phase = 0;
	}

	/**
	 * 获取当前绘制层
	 * 
	 */
	private static int getLayer5() {
		// Fixed layer id for all panel textures; its negation is a second group released by
		// recycle() and releaseMenu().
		return 1034;
	}

	/**
	 * 加载资源图片数据
	 * 
	 */
	private void loadResources() {
		// Textures load first because initButtons() hands them to the buttons.
		int l = getLayer5();
		//按钮资源
		closeIcon = ResourcePool.getTexture("/btn/menu_close.png", l);
		closePressIcon = ResourcePool
				.getTexture("/btn/menu_closepress.png", l);
		repIcon = ResourcePool.getTexture("/btn/menu_btn_repup.png", l);
		repPressIcon = ResourcePool.getTexture("/btn/menu_btn_reppress.png", l);
		btnIcon = ResourcePool.getTexture("/btn/menu_btn01.png", l);
		btnPressIcon = ResourcePool.getTexture("/btn/menu_btn01press.png", l);
		//奖励物品资源
		soulIcon = ResourcePool.getTexture("/ui/soul_icon.png", l);
		moneyIcon = ResourcePool.getTexture("/ui/battleovermoney.png", l);
		goldIcon = ResourcePool.getTexture("/ui/battleovergold.png", l);
		seeIcon = ResourcePool.getTexture("/ui/battleoversee.png", l);
		//背景资源
		menuBg = ResourcePool.getTexture("/ui/menu_bg43.png", l);
		// One paint is shared by all panel text; size 15 is the baseline that the defeat layout
		// restores after drawing at 22.
		textPaint = Tools.createDefaultPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(15);
		textPaint.setFakeBoldText(true);
		textPaint.setColor(0xffffffff);
		initButtons();
		loadUnits(monsters);
		//不同界面资源
		if (type == 1) {
			initWinState();
		} else if (type == 2){
			menuBg2 = ResourcePool.getTexture("/ui/menu_bg44.png", l);
		} else if (type == 3) {
			winBg = ResourcePool.getTexture("/ui/menu_bg45.png", l);
			starIcon1 = ResourcePool.getTexture("/ui/menu_win_star01.png", l);
			starIcon2 = ResourcePool.getTexture("/ui/menu_win_star02.png", l);
			fadeStep = 0.2f;
			fadeMax = 0.8f;
			flashAnim = new SpriteAnimation();
			flashAnim.loadData("/sys/flash01.av", "pics", 1);
			initStars();
			initRewardState();
		}
		// Moving phase off 0 stops further reloads; a type outside 1 to 3 loads no layout data and
		// matches no draw branch.
		phase = (byte) type;
	}

	/**
	 * One slot per earned star, each starting at 3x scale with a step of 0.2.
	 */
	private void initStars() {
		starScales = new float[battleResult.getStarRating()];
		starStep = new float[battleResult.getStarRating()];
		starRevealed = new boolean[battleResult.getStarRating()];
		for (byte b = 0; b < battleResult.getStarRating(); b++) {
			starScales[b] = 3.0f;//初始x3倍
			starStep[b] = 0.2f;
			starRevealed[b] = false;
		}
	}

	/**
	 * 初始化奖品
	 * 
	 */
	private void initWinState() {
		// During auto movement, reward processing, level checks and task updates are all skipped,
		// and rewards stays null.
		if(CityScene.getInstance().autoMove)
			return;
			instance.rewards = null;
			rewardPending = true; // 待播放升级音效
			rewards = battleResult.getWinItems();//获取获得的奖励
			// Difficulty 1 or 2 advances a different task progress entry; other difficulties
			// advance none.
			if(1 == battleResult.getDifficulty())
			{
				Task.updateProgress(6, 0);
			}
			else if(2 == battleResult.getDifficulty())
			{
				Task.updateProgress(7, 0);
			}
			// 战斗结束后升级
			int[] oldLevels = new int[monsters.length];
			for (int i = 0; i < monsters.length; i++)
				oldLevels[i] = monsters[i].getLevel();
			// Called between the two level snapshots so that any level it grants is detected; its
			// return value is not used.
			battleResult.isBattleWon();//调用胜利接口
			//战斗结束后等级提升
			int[] levels = new int[monsters.length];
			for (int j = 0; j < monsters.length; j++)
				levels[j] = monsters[j].getLevel();
			upgradedIndices = null;//重置队列
			// Example: levels 10 and 12 before, 11 and 12 after, give upgradedIndices = {0}.
			for (int k = 0; k < monsters.length; k++)
				if (levels[k] > oldLevels[k])
					upgradedIndices = Tools.appendInt(upgradedIndices, k);//插入数组
			levelUpAnim = null;//重置动画
			if (upgradedIndices != null)
				startLevelUpAnim(upgradedIndices);
			if (rewards != null && rewards.length > 0) {
				rewardIcons = new Texture2D[rewards.length];
				rewardTexts = new String[rewards.length];
				for (int i = 0; i < rewards.length; i++) {
					InventoryItem item;
					// Kind 1 rows pass entries 1 and 2 to an InventoryItem and show entry 2 as the
					// count; kind 2 rows show entry 1 as the soul amount. Other kinds leave null
					// entries, which draw() skips.
					if (rewards[i][0] == 1) {//第一种奖励类型
						item = new InventoryItem(2,
								rewards[i][1], rewards[i][2]);
						rewardIcons[i] = ResourcePool.getTexture(
								item.getIconName(), getLayer5());
						rewardTexts[i] = item.getName() + " x " + rewards[i][2];
					} else if (rewards[i][0] == 2) {//第二种奖励类型
						rewardIcons[i] = soulIcon;
						rewardTexts[i] = "武魂  x " + rewards[i][1];
						// The Meridian notification fires only when the function menu has no sub
						// ids for 7.
						if(FunctionMenu
								.getInstance().getFunctionSubIds(
										7) == null)
						Meridian.notifyActivatable();
					}
				}
			}
	}

	/**
	 * 初始化奖品
	 * 
	 */
	private void initRewardState() {
		if(CityScene.getInstance().autoMove)
			return;
		// The gold total is stored as the experience figure drawn per unit in the three-star
		// layout.
		secondaryExp = battleResult.getGoldTotal();
		instance.rewards = null;
		rewardPending = true;
		// 升级
		int[] oldLevels = new int[monsters.length];
		for (int i = 0; i < monsters.length; i++)
			oldLevels[i] = monsters[i].getLevel();
		// Awards are read before giveAwards() hands them out, and levels are snapshotted around
		// that call to find which units levelled up.
		rewards = battleResult.getAwards();
		battleResult.giveAwards();//发放奖励
		int[] levels = new int[monsters.length];
		for (int j = 0; j < monsters.length; j++)
			levels[j] = monsters[j].getLevel();
		upgradedIndices = null;
		for (int k = 0; k < monsters.length; k++)
			if (levels[k] > oldLevels[k])
				upgradedIndices = Tools.appendInt(upgradedIndices, k);
		levelUpAnim = null;
		if (upgradedIndices != null)
			startLevelUpAnim(upgradedIndices);
		// 其他奖励
		if (rewards != null)
			for (int i = 0; i < rewards.length; i++)
				if (rewards[i][0] == 4) {
					// Only the first kind-4 row becomes the displayed item; its entries 1 and 2
					// build the InventoryItem.
					rewardItem = new InventoryItem(
							1, rewards[i][1],
							rewards[i][2]);
					itemIcon = ResourcePool.getTexture(
							rewardItem.getIconName(), getLayer5());
					break;
				}
	}

	/**
	 * 初始化按钮
	 * 
	 */
	private void initButtons() {
		// 关闭按钮
		if (closeButton == null) {
			// Buttons are created once per instance; the close and confirm listeners both call
			// handleButton().
			closeButton = new Button2(getContext());
			closeButton.setFocusBackground(closePressIcon);
			closeButton.setNormalBackground(closeIcon);
			closeButton.setText("");
			closeButton.setClickListener(new CloseClickListener2(this));
		}
		if (confirmButton == null) {
			confirmButton = new Button2(getContext());
			confirmButton.setFocusBackground(btnPressIcon);
			confirmButton.setNormalBackground(btnIcon);
			confirmButton.setText("确定");
			confirmButton.setClickListener(new ConfirmClickListener(this));
		}
		if (repeatButton == null) {
			repeatButton = new Button2(getContext());
			repeatButton.setFocusBackground(repPressIcon);
			repeatButton.setNormalBackground(repIcon);
			repeatButton.setText("");
			repeatButton.setClickListener(new ReturnClickListener(this));
		}
		if (againButton == null) {
			againButton = new Button2(getContext());
			againButton.setFocusBackground(btnPressIcon);
			againButton.setNormalBackground(btnIcon);
			againButton.setText("再战");
			// Hidden until the defeat layout shows it; it leads into the revive path.
			againButton.setVisible(false);
			againButton.setClickListener(new ReviveClickListener(this));
		}
	}

	/**
	 * 关闭按钮点击事件处理
	 * 
	 */
	final void handleButton() {
		// Win and defeat report the type to the city scene; type 3 removes the scroll and returns
		// to the city. All three close the panel, and other types do nothing.
		if (type == 1) {
			CityScene.getInstance().onBattleResult(type);//战斗结束事件		
			instance.close();
		} else if (type == 2) {
			CityScene.getInstance().onBattleResult(type);
			instance.close();
		} else if (type == 3) {
			battleResult.removeScroll();
			CityScene.getInstance().returnToCity();
			instance.close();
		}
	}

	@Override
	public void draw(GL10 gl) {
		// The first frame after show() loads resources, then falls through to draw the chosen
		// layout in the same call.
		if (phase == 0)
			loadResources();
		if (phase == 1 && menuBg != null) {
			int x = (GlDrawer.getViewWidth() - menuBg.getWidth()) / 2, y = (GlDrawer
					.getViewHeight() - menuBg.getHeight()) / 2;
			// 绘制背景
			menuBg.draw(gl, x, y, 20);
			//关闭按钮
			int tx = x + menuBg.getWidth() - closeButton.getWidth2(), ty = y;
			closeButton.setPosition(tx, ty);
			closeButton.draw(gl);
			//绘制奖励信息
			drawRewardInfo(gl, x + 10, expGain);
			if (rewardIcons != null && rewardIcons.length > 0
					&& rewardTexts != null) {
				// With gap 0 this is the close button's bottom plus 212.
				int ty2 = closeButton.getY() + closeButton.getHeight2() + gap
						/ 2 + gap + (29 + gap / 2) + 11 + 172;
				// The row starts one icon width in; icons are spaced at width + 21, each with its
				// name centred 11 px below.
				int tx2 = x + rewardIcons[0].getWidth();//右侧
				textPaint.setColor(0xfffffefb);
				for (byte b = 0; b < rewardIcons.length; b++) {
					if (rewardIcons[b] == null)
						continue;
					rewardIcons[b].draw(gl, tx2 + b //奖励图标
							* (rewardIcons[b].getWidth() + 21), ty2, 20);
					GlDrawer.getInstance(gl).drawText5(gl, rewardTexts[b],//奖励名称
							tx2 + b * (rewardIcons[b].getWidth() + 21)//右侧
									+ rewardIcons[b].getWidth() / 2, ty2//高度
									+ rewardIcons[b].getHeight() + 11, 3,
							textPaint);
				}
			}
			// 返回按钮
			int tx3 = x + menuBg.getWidth() - repeatButton.getWidth2() - 9, ty3 = y
					+ menuBg.getHeight() - repeatButton.getHeight2() - 7;
			// The return button sits 9 px from the right and 7 px from the bottom; confirm is
			// centred on the same row.
			repeatButton.setPosition(tx3, ty3);
			repeatButton.setVisible(true);
			repeatButton.draw(gl);
			// 确认按钮
			int tx4 = x + menuBg.getWidth() / 2 - confirmButton.getWidth2()
					/ 2, ty4 = ty3;
			confirmButton.setPosition(tx4, ty4);
			confirmButton.setVisible(true);
			confirmButton.draw(gl);
		} else if (phase == 2 && menuBg2 != null) {
			int x = (GlDrawer.getViewWidth() - menuBg2.getWidth()) / 2, y = (GlDrawer
					.getViewHeight() - menuBg2.getHeight()) / 2;
			// 绘制背景
			menuBg2.draw(gl, x, y, 20);
			int tx = x + menuBg2.getWidth() - closeButton.getWidth2(), ty = y;
			closeButton.setPosition(tx, ty);
			closeButton.draw(gl);
			// 文字
			int tx1 = x + menuBg2.getWidth() / 2, ty1 = y
					+ menuBg2.getHeight() / 2 - 22;
			// Size is raised to 22 for the two defeat lines and set back to 15 because the paint
			// is shared.
			textPaint.setTextSize(22);
			GlDrawer.getInstance(gl).drawText5(gl,
					"真遗憾，您战败了，您可以强化一下经脉", tx1, ty1, 3, textPaint);
			GlDrawer.getInstance(gl).drawText5(gl,
					"、精魄、装备，或换种阵型再来挑战吧！", tx1, ty1 + Tools.getFontHeight(textPaint),
					3, textPaint);
			textPaint.setTextSize(15);
			// 按钮
			tx = x + menuBg2.getWidth() / 2 - confirmButton.getWidth2() / 2;
			ty = y + menuBg2.getHeight() - confirmButton.getHeight2() - 15;
			// Fight-again is on the left, confirm centred and return on the right, all 15 px above
			// the bottom edge.
			confirmButton.setPosition(tx, ty);
			confirmButton.setVisible(true);
			confirmButton.draw(gl);
			againButton.setPosition(x + 29, ty);
			againButton.setVisible(true);
			againButton.draw(gl);
			tx = x + menuBg2.getWidth() - repeatButton.getWidth2() - 29;
			repeatButton.setPosition(tx, ty);
			repeatButton.setVisible(true);
			repeatButton.draw(gl);
		} else if (phase == 3 && winBg != null) {
			// 绘制背景
			int x = (GlDrawer.getViewWidth() - winBg.getWidth()) / 2, y = (GlDrawer
					.getViewHeight() - winBg.getHeight()) / 2;
			winBg.draw(gl, x, y, 20);
			int tx = x + winBg.getWidth() - closeButton.getWidth2(), ty = y;
			closeButton.setPosition(tx, ty);
			closeButton.draw(gl);
			// 绘制经验加成
			drawRewardInfo(gl, x + 23, secondaryExp);
			// 绘制星级
			drawWinStars(gl);
			// Kinds 1 to 3 are currencies showing entry 1 as the amount; kind 4 shows the item
			// built in initRewardState(). Row i is offset by (icon height + 3) * i, starting right
			// of the screen centre.
			String t;
			if (rewards != null) {
				t = "";
				int x1 = 0, y1 = 0;
				textPaint.setColor(0xfffffefb);
				y1 = closeButton.getY() + closeButton.getHeight2() + 7;
				x1 = GlDrawer.getViewWidth() / 2 + moneyIcon.getWidth() + 3;
				for (int i = 0; i < rewards.length; i++) {
					t = "";
					Texture2D icon = null;
					if (rewards[i][0] == 1) {
						icon = moneyIcon;
						t = "铜钱 + " + rewards[i][1];
					} else if (rewards[i][0] == 2) {
						icon = seeIcon;
						t = "阅历 + " + rewards[i][1];
					} else if (rewards[i][0] == 3) {
						icon = goldIcon;
						t = "金锭 + " + rewards[i][1];
					} else if (rewards[i][0] == 4) {
						icon = itemIcon;
						t = rewardItem.getName();
					}
					if (icon != null)
						icon.draw(gl, x1, y1 + (icon.getHeight() + 3) * i, 20);
					int y2 = closeButton.getY() + closeButton.getHeight2()
							+ moneyIcon.getHeight() / 2 +  7;
					if (!CommonUtils.isNullOrEmpty(t))
						GlDrawer.getInstance(gl).drawText5(gl, t,
								x1 + icon.getWidth() + 5, y2 + (icon.getHeight() + 3) * i, 6, textPaint);
				}
			}
			// Confirm is anchored 163 px from the right and 79 px from the bottom, shifted right
			// by 8 after centring.
			int tx2 = x + winBg.getWidth() - 163, ty2 = y
					+ winBg.getHeight() - 79;
			confirmButton.setPosition(tx2 - confirmButton.getWidth2() / 2 + 8, ty2);
			confirmButton.draw(gl);
		}
		// Advances the level-up animation on every third city frame. The sound plays once, only
		// while the scene is dirty and rewards are pending, and both flags are then cleared.
		if (levelUpAnim != null && animPlaying) {//播放动画
			if (CityScene.getInstance().dirty && rewardPending) {//播放音效
				CityScene.getInstance().dirty = false;
				App.getInstance().playSound(GameData.levelUpSound,
						100, 1);
				rewardPending = false;
			}
			if (CityScene.frameCounter % 3 == 0)
				levelUpAnim.advance(true);
		}
	}

	@Override
	public void recycle() {
		// Releases only the negative-layer textures; releaseMenu() also releases the positive
		// layer.
		App.getInstance().getGameView().releaseTextures(-getLayer5());
		menuBg = null;
		menuBg2 = null;
		winBg = null;
		starScales = null;
		starStep = null;
		starRevealed = null;
	}

	@Override
	public void close() {
		// Stores the gravity as the function menu's scene id before recycling; afterwards
		// getInstance() returns null.
		instance.setRemoved(true);
		FunctionMenu.sceneId = getGravity();
		recycle();
		instance = null;
	}

	@Override
	public boolean onTouchEvent2(MotionEvent e) {
		// Hidden panels ignore touches; a shown panel consumes every event, whether or not a
		// button takes it.
		if (!isShown())
			return false;
		// The button sets match the layouts: repeat on types 1 and 2, again only on type 2, close
		// and confirm on all three.
		if (type == 1) {
			closeButton.onTouchEvent2(e);
			confirmButton.onTouchEvent2(e);
			repeatButton.onTouchEvent2(e);
		} else if (type == 2) {
			closeButton.onTouchEvent2(e);
			confirmButton.onTouchEvent2(e);
			repeatButton.onTouchEvent2(e);
			againButton.onTouchEvent2(e);
		} else if (type == 3) {
			closeButton.onTouchEvent2(e);
			confirmButton.onTouchEvent2(e);
		}
		return true;
	}
}
