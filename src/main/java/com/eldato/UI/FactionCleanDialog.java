/*
 * Singleton dialog for faction cleaning. It shows a single sweep governed by a shared cooldown
 * timer, and a paid one-tap sweep for the rest of the day's sweeps. Static tables loaded from
 * factionclean.txt are parallel arrays looked up by faction level through levelKeys. show resets
 * initState so the next draw builds the widgets. The click listeners call sendSweepRequest, which
 * blocks touch input through requesting. close and recycle release the texture group and drop the
 * singleton so the next show starts fresh.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

public class FactionCleanDialog extends Widget
{
	final static String TAG = FactionCleanDialog.class.getSimpleName() + " ";
	/**
	 * Shared with the listeners and the cooldown callback; it is null whenever the dialog is
	 * closed.
	 */
	static FactionCleanDialog instance;
	
	/**
	 * 0 means the widgets are not yet built, and the next draw calls initWidgets. 1 means they are
	 * ready for drawing and touch.
	 */
	private byte initState;

	private Texture2D background;
	private Texture2D ybIcon;
	/** 关闭按钮图标 */
	private Texture2D closeIcon;
	/** 关闭按钮按下图标 */
	private Texture2D closePressIcon;
	/** 关闭按钮 */
	private Button2 closeButton;
	/** 单次 图标 */
	Texture2D singleBtnImage;
	/** 单次 按下图标 */
	Texture2D singleBtnPressImage;
	/**
	 * The "ready" textures load with an extra flag and are shown when an action is unavailable:
	 * sweeps are used up, the cooldown is running, or the VIP privilege is missing.
	 */
	Texture2D singleBtnReadyImage;
	Texture2D singleBtnReadyPressImage;
	/** 一键 图标 */
	private Texture2D allBtnImage;
	/** 一键 按下图标 */
	private Texture2D allBtnPressImage;
	Texture2D allBtnReadyImage;
	Texture2D allBtnReadyPressImage;
	/** 帮助按钮图标 */
	private Texture2D helpIcon;
	/** 帮助按钮按下图标 */
	private Texture2D helpPressIcon;
	/** 帮助按钮 */
	private HelpButton helpButton;
	/** 单次打扫 按钮 */
	Button2 singleButton;
	/** 一键打扫 按钮 */
	Button2 allButton;

	private Paint textPaint;

	/**
	 * levelKeys, requiredSweeps, vipLevels, rewardTable and keyCostTable hold one entry per data
	 * row, so a single levelKeys index reads matching values from all of them.
	 */
	private static byte[] levelKeys;

	private static byte[] requiredSweeps;

	/** “,”分隔的奖励数据，[1]为单次功勋，[2]为一键打扫额外功勋 */
	private static int[][] rewardTable;

	/** 一键打扫消耗，按已打扫次数取值 */
	private static int[][] keyCostTable;

	public static int vipLevels[];

	/**
	 * Texture group id used for every texture here; recycle releases both this group and its
	 * negative.
	 */
	public static int getLayer7()
	{
		return 1568;
	}

	/** 扫荡模式，0，单次扫荡，1，一键打扫 */
	int sweepMode;
	int currentLevel;

	/** 本地请求 */
	boolean requesting;

	public static void refreshInstance()
	{
		if (instance != null)
		{
			instance.recycle();
		}
	}

	public static void loadData()
	{
		// The table is parsed only once. If parsing yields no rows, levelKeys stays null and the
		// next call tries again.
		if (levelKeys != null)
		{
			return;
		}

		String[][] rows = Tools.parseStringTable(
				Tools.readTextResource("/data/factionclean.txt"),
				"factionclean:", "end", null, "\t");

		clearData();

		if (rows != null)
		{
			for (int i = 0; i < rows.length; i++)
			{
				// Columns in order are level, required sweeps, VIP level, comma-separated reward
				// list, and comma-separated cost list.
				levelKeys = Tools.appendByte(levelKeys,
						Tools.parseByte(rows[i][0]));
				requiredSweeps = Tools.appendByte(requiredSweeps,
						Tools.parseByte(rows[i][1]));
				vipLevels = Tools.appendInt(vipLevels,
						Tools.parseInt(rows[i][2]));
				rewardTable = Tools.appendIntRow(rewardTable,
						Tools.splitToInts(rows[i][3], ","));
				keyCostTable = Tools.appendIntRow(keyCostTable,
						Tools.splitToInts(rows[i][4], ","));
			}
		}
	}

	/** 初始化界面控件 */
	private void initWidgets()
	{
		// Widgets are built only once per instance, since background is still set when show resets
		// initState on a reused instance.
		if (background == null)
		{
			background = ResourcePool.getTexture("/ui/bpdsbg.png",
					getLayer7());
			setPosition((GlDrawer.getViewWidth() - background.getWidth()) / 2,
					(GlDrawer.getViewHeight() - background.getHeight()) / 2);
			setSize(background.getWidth(), background.getHeight());

			ybIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png",
					getLayer7());

			closeIcon = ResourcePool.getTexture("/btn/menu_close.png",
					getLayer7());
			closePressIcon = ResourcePool.getTexture("/btn/menu_closepress.png",
					getLayer7());
			closeButton = new Button2(getContext());
			closeButton
					.setNormalBackground(closeIcon);
			closeButton
					.setFocusBackground(closePressIcon);
			closeButton.setClickListener(new FactionCleanCloseListener(
					this));

			
			singleBtnReadyImage = ResourcePool.getTexture(
					"/btn/menu_btn01.png", getLayer7(), true);
			singleBtnReadyPressImage = ResourcePool.getTexture(
					"/btn/menu_btn01press.png", getLayer7(), true);
			
			singleBtnImage = ResourcePool.getTexture(
					"/btn/menu_btn01.png", getLayer7());
			singleBtnPressImage = ResourcePool.getTexture(
					"/btn/menu_btn01press.png", getLayer7());

			singleButton = new Button2(getContext());
			singleButton.setNormalBackground(singleBtnImage);
			singleButton.setFocusBackground(singleBtnPressImage);

			singleButton.setText("单次");
			singleButton.setClickListener(new FactionCleanSingleListener(this));


			allBtnReadyImage = ResourcePool.getTexture("/btn/menu_btn02.png",
					getLayer7(), true);
			allBtnReadyPressImage = ResourcePool.getTexture(
					"/btn/menu_btn02press.png", getLayer7(),true);
			
			allBtnImage = ResourcePool.getTexture("/btn/menu_btn02.png",
					getLayer7());
			allBtnPressImage = ResourcePool.getTexture(
					"/btn/menu_btn02press.png", getLayer7());

			allButton = new Button2(getContext());
			// Without VIP privilege 5, the one-tap button starts with the unavailable look.
			if (VipPayView.getVipPrivilege(5) != 0)
			{
				allButton.setNormalBackground(allBtnImage);
				allButton.setFocusBackground(allBtnPressImage);
			}
			else
			{
				allButton.setNormalBackground(allBtnReadyImage);
				allButton.setFocusBackground(allBtnReadyPressImage);
			}
			allButton.setText("一键打扫");
			allButton.setClickListener(new FactionCleanAllListener(this));

			helpIcon = ResourcePool.getTexture("/ui/menu_help01.png",
					getLayer7());
			helpPressIcon = ResourcePool.getTexture(
					"/ui/menu_help02.png", getLayer7());
			helpButton = new HelpButton(getContext());
			helpButton.setImage(helpPressIcon);
			helpButton.setPressEffect(true);
			helpButton.setTouchListener(new FactionCleanTouchListener(
					this));

			// 按已打扫次数和冷却状态切换按钮图标
			if (GameData.getInstance().roles[GameData.roleIndex].factionCleanCount >= getRequiredSweeps(currentLevel))
			{
				allButton.setNormalBackground(allBtnReadyImage);
				allButton.setFocusBackground(allBtnReadyPressImage);
				singleButton.setNormalBackground(singleBtnReadyImage);
				singleButton.setFocusBackground(singleBtnReadyPressImage);
			}
			else
			{
				if (GameData.getInstance().roles[GameData.roleIndex].sweepEndTime
						- GameData.getServerTime() > 0)
				{
					singleButton.setNormalBackground(singleBtnReadyImage);
					singleButton.setFocusBackground(singleBtnReadyPressImage);
				}
			}

		}

		initState = 1;
	}

	private static void clearData()
	{
		levelKeys = null;
		requiredSweeps = null;
		rewardTable = null;
		keyCostTable = null;
	}

	private FactionCleanDialog(Context context)
	{
		super(context);

		textPaint = Tools.createPaint(Paint.Style.FILL,
				15.0F);
		textPaint.setFakeBoldText(true);
	}

		/**
		 * The timer is kept in GameData so the listeners and draw can see it. The first call
		 * creates and registers it, and later calls restart it with the new duration. Nothing
		 * happens once the day's sweeps for the faction level are used.
		 */
		public static void startCooldown(long duration)
		{
			if (GameData.getInstance() != null)
			{
				if (GameData.getInstance().roles[GameData.roleIndex].factionCleanCount < getRequiredSweeps(GameData
						.getInstance().roles[GameData.roleIndex].faction.level))
				{
					if (GameData.getInstance().cleanTimer == null)
					{
						GameData.getInstance().cleanTimer = new CountdownTimer(
								Objects.requireNonNull(TimerManager.getInstance()), duration,
								new FactionCleanCooldownListener());
						TimerManager.getInstance().addTimer(
								GameData.getInstance().cleanTimer);
					}
					else
					{
						GameData.getInstance().cleanTimer.restart(duration);
					}
				}
			}
		}

	public static FactionCleanDialog show(Context context)
	{
		if (instance == null)
		{
			// An existing instance is reused, while currentLevel is re-read from the faction on
			// every show.
			instance = new FactionCleanDialog(context);
		}

		instance.setRemoved(false);
		instance.setVisible(true);
		instance.currentLevel = GameData.getInstance().roles[GameData.roleIndex].faction.level;
		instance.initState = 0;
		return instance;
	}

	/**
	 * Returns 0 for a level missing from levelKeys, so every count check then treats sweeps as
	 * used up.
	 */
	static int getRequiredSweeps(int currentLevel)
	{
		int result = 0;
		int keyIndex = CommonUtils.indexOfByte(levelKeys, currentLevel);
		if (keyIndex >= 0)
		{
			result = requiredSweeps[keyIndex];
		}
		return result;
	}

	/**
	 * curNum is the number of sweeps still remaining, so the index max - curNum equals the sweeps
	 * already done. For example, with 10 required and 7 remaining, it reads cost index 3. An index
	 * past the row's end gives 0.
	 */
	final int getKeyCost(int customLevel, int curNum)
	{
		int result = 0;
		int keyIndex = CommonUtils.indexOfByte(levelKeys, customLevel);
		if (keyIndex >= 0)
		{
			int[] breakCaves = keyCostTable[keyIndex];
			int maxCaveNum = getRequiredSweeps(customLevel);
			if (breakCaves != null && maxCaveNum - curNum < breakCaves.length)
			{
				result = breakCaves[maxCaveNum - curNum];
			}
		}
		return result;
	}

	/** 该等级的奖励数据 */
	final int[] getRewardInfo(int mode)
	{
		int keyIndex = CommonUtils.indexOfByte(levelKeys, mode);
		if (keyIndex >= 0)
		{
			return rewardTable[keyIndex];
		}
		return null;
	}

	final int getVipLevel(int customLevel)
	{
		int result = 0;
		int keyIndex = CommonUtils.indexOfByte(levelKeys, customLevel);
		if (keyIndex >= 0)
		{
			result = vipLevels[keyIndex];
		}
		return result;
	}

	public static FactionCleanDialog getInstance()
	{
		return instance;
	}

	public void sendSweepRequest(int mode) {
		try {
			// Set before sending so onTouchEvent2 ignores input meanwhile; within this method,
			// only the IOException path clears it.
			requesting = true;
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(byteStream);
			// The payload begins with the same number passed as the request id below, then the
			// session key (an empty string when null), then the mode byte.
			ds.writeShort(1922);

			ds.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");

			// 模式
			ds.writeByte(mode);

			String finfo = "发送帮派打扫" + mode;
			NetManager.sendRequest(1922,
					byteStream.toByteArray(),
					new FactionCleanNetListener(this), finfo, false, true);
		} catch (IOException e) {
			requesting = false;
			e.printStackTrace();
		}
	}

	@Override
	public void draw(GL10 gl)
	{
		if (!isShown())
		{
			return;
		}

		// Widgets are built lazily on the draw thread, where a GL context is available for the
		// textures.
		if (initState == 0)
		{
			initWidgets();
		}

		if (initState == 1)
		{
			if (background != null)
			{
				background.draw(gl, getX(), getY(), 20);
				textPaint.setColor(0xffd39f39);
				GlDrawer
						.getInstance(gl)
						.drawText5(
								gl,
								"帮派打扫",
								getX() + background.getWidth() / 2, getY()+17,
								3,
								textPaint);
				textPaint.setColor(0xffefdd35);
				GameData.getInstance().goldLabel.draw(gl,getX()+92,getY()+17,3);
				textPaint.setColor(0xffffffff);
			}

			if (closeButton != null)
			{
				closeButton.setPosition(getX() + getWidth2()
						- closeButton.getWidth2(), getY());
				closeButton.draw(gl);
				
				// The help button sits 20 pixels left of the close button and 3 pixels higher.
				int helpBtnX = closeButton.getX() - 20 - helpButton.getWidth2();
				int helpBtnY = closeButton.getY() - 3;
				helpIcon.draw(gl, 
						helpBtnX,
						helpBtnY, 20);
				helpButton.setPosition(helpBtnX, helpBtnY);
				helpButton.draw(gl);
			}

			int buttonX = getX() + 340;
			int buttonY = getY() + 90;
			singleButton.setPosition(buttonX, buttonY);
			singleButton.draw(gl);

			textPaint.setColor(0xffefdd35);
			allButton.setPosition(buttonX - 20, buttonY + 131);
			allButton.draw(gl);

			// Reward, count, cooldown and cost text are drawn only while sweeps remain for
			// currentLevel.
			if (GameData.getInstance().roles[GameData.roleIndex].factionCleanCount < getRequiredSweeps(currentLevel))
			{
				GlDrawer
						.getInstance(gl)
						.drawText5(gl,
								"奖励"
										+ getRewardInfo(currentLevel)[1]
										+ "功勋",
								singleButton.getX() + singleButton.getWidth2() / 2,
								singleButton.getY() - 10,
								33, textPaint);

				int remainSweeps = getRequiredSweeps(currentLevel)
						- GameData.getInstance().roles[GameData.roleIndex].factionCleanCount;
				// A missing or finished timer shows the remaining count; a running one shows its
				// countdown instead.
				if (GameData.getInstance().cleanTimer == null
						|| GameData.getInstance().cleanTimer.isFinished())
				{

					GlDrawer
							.getInstance(gl)
							.drawText5(
									gl,
									"今日剩余次数："
											+ remainSweeps,
									singleButton.getX() + singleButton.getWidth2()
											/ 2, singleButton.getY()
											+ singleButton.getHeight2() + 10,
									17,
									textPaint);
				}
				else
				{
					GlDrawer
							.getInstance(gl)
							.drawText5(
									gl,
									"冷却时间："
											+ GameData.getInstance().cleanTimer
													.getTimeText(0),
									singleButton.getX() + singleButton.getWidth2()
											/ 2, singleButton.getY()
											+ singleButton.getHeight2() + 10,
									17,
									textPaint);
				}

				GlDrawer
						.getInstance(gl)
						.drawText5(
								gl,
								"奖励"
										+ (getRewardInfo(currentLevel)[1]
												* remainSweeps + getRewardInfo(currentLevel)[2])
										+ "功勋",
								allButton.getX() + allButton.getWidth2() / 2,
								allButton.getY() - 10,
								33, textPaint);

				int cost = getKeyCost(currentLevel, getRequiredSweeps(currentLevel) - GameData.getInstance().roles[GameData.roleIndex].factionCleanCount);
				GlDrawer
						.getInstance(gl)
						.drawText5(
								gl,
								"消耗",
								allButton.getX() + 25,
								allButton.getY() + allButton.getHeight2() + 10,
								20, textPaint);
				ybIcon.draw(gl, allButton.getX() + 60, allButton.getY() + allButton.getHeight2() + 10, 20);
				GlDrawer
						.getInstance(gl)
						.drawText5(
								gl,
								cost + "",
								allButton.getX() + ybIcon.getWidth() + 63,
								allButton.getY() + allButton.getHeight2() + 10,
								20, textPaint);
			}

		}

	}

	@Override
	public boolean onTouchEvent2(MotionEvent event)
	{
		// While shown, every touch is consumed, even one outside the buttons, so nothing beneath
		// the dialog receives it.
		boolean handled = true;
		if (!isShown())
		{
			return false;
		}

		// 请求中不处理；否则依次交给各按钮，先处理者截获
		if (requesting)
		{

		}
		else if (closeButton != null && closeButton.onTouchEvent2(event))
		{
		}
		else if (helpButton != null && helpButton.onTouchEvent2(event))
		{
		}
		else if (initState == 1)
		{
			if (singleButton != null && singleButton.onTouchEvent2(event))
			{

			}
			else if (allButton != null && allButton.onTouchEvent2(event))
			{

			}
		}

		return handled;
	}

	@Override
	public void recycle()
	{
		// Releases and clears both the positive and negative texture groups, then drops the
		// singleton so the next show builds a new dialog.
		App.getInstance().getGameView().releaseTextures(getLayer7());
		App.getInstance().getGameView().releaseTextures(-getLayer7());
		App.getInstance().getGameView().clearGroup(getLayer7());
		App.getInstance().getGameView().clearGroup(-getLayer7());
		instance = null;
	}

	@Override
	public void close()
	{
		singleButton = null;
		allButton = null;

		instance.setRemoved(true);
		// Returns the guild activity screen to panel state 1 and sets lastState to -10 before
		// releasing this dialog's resources.
		GuildActivityScreen.getSharedInstance().panelState = 1;
		GuildActivityScreen.getSharedInstance().lastState = -10;
		recycle();

	}

}
