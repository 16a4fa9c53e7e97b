/*
 * Runs a prize wheel screen: a grid of item cards where a highlight lands on one item, reveals it
 * and grants its reward. Everything is loaded lazily on the first draw, which calls loadResources
 * while state is 0. The start button sends a play request through NetManager. draw takes
 * BuyRequest entries from pendingQueue one at a time while busy is false, and on each frame steps
 * a timed state machine (idle, spinning, stopping, reveal, doubled-reward effect, finishing).
 * Costs, free plays and reward counts are read from and written to the shared GameData. One
 * instance is shared through obtain, getInstance and release.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.SpriteData;
import com.eldato.graphics.Texture2D;
import com.eldato.util.SoundPlayer;
import com.eldato.util.SoundPlayer2;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class TreasureHuntScreen extends Widget implements ClickListener {

	boolean enabled3 = true;

	/**
	 * Rows of the "data:" section of cornucopia.txt, split on tabs. Columns used here: 0 numeric
	 * id, 1 name, 2 icon file, 3 highlight side, 4 "x,y" offset, 5 quality, 6 reward spec ("0"
	 * means no reward), 8 card label.
	 */
	String[][] itemData;

	/**
	 * Rows of the "quality:" section, indexed by an item's quality value. Column 2 is a text
	 * colour and column 3 is a reward sound file.
	 */
	String[][] qualityData;

	private Texture2D bgTexture;

	private Texture2D effectTexture;
	private Texture2D helpTexture;

	/**
	 * Screen position of the pulsing help image, and also of the help button placed over it.
	 */
	private int[] titlePos;

	int currentStep;

	int totalSteps;

	int selectedIndex;

	Paint paint;

	/**
	 * One card per itemData row, in the same order, so a card index and a row index are the same
	 * number.
	 */
	private LabelView[] frontCards;

	/**
	 * Dimmed copies of the cards at alpha 150, drawn for every item that is not highlighted.
	 */
	private LabelView[] backCards;

	private GLViewGroup touchHandler;

	/**
	 * Alpha of the help image. It moves by 10 per frame between 0 and 255, and fadeDown holds the
	 * direction.
	 */
	private int fadeAlpha;

	private boolean fadeDown;

	SpriteAnimation spinAnim;

	public SoundPlayer bgMusic;

	/**
	 * When true, the reward is granted twice over in applyReward and the reveal goes through the
	 * x2 effect state (5).
	 */
	boolean useGold;

	/**
	 * True while a multi-play series started from the quick toggle is running. It stays true until
	 * playCount reaches fiveCount.
	 */
	boolean playing;

	// 0 = not loaded, 1 = idle, 2 = spinning, 3 = stopping, 4 = reveal,
	// 5 = double reward effect, 6 = finishing
	public int state;

	private String ownerId;

	ArrayList recentList;

	ArrayList rankingList;

	private long lastSlotTime;

	private long lastRefreshTime;

	private static TreasureHuntScreen instance;

	/**
	 * Two-phase timer shared by states 3, 5 and 6. A value of 0 means not armed: the first frame
	 * that checks it stores the current time, and a later frame past the delay moves the state on
	 * and resets it to 0.
	 */
	private long stateTimer;

	/**
	 * Static, so the choice survives release and a new instance. While true, a paid single play
	 * asks for confirmation before the request is sent.
	 */
	static boolean confirmSinglePlay = true;

	static boolean confirmFivePlay = true;

	Button2 backButton;

	Button2 startButton;
	private Button2 helpButton;

	private SoundPlayer2 soundPool;

	private int moveSoundId;

	private int[] rewardSoundIds;

	private long lastStepTime;

	private float scale;

	private boolean shaking;

	private int shakeFrames;

	private int shakeOffset;

	private SpriteAnimation leftAnim;

	private SpriteAnimation rightAnim;

	TextButton autoPlayToggle;

	TextButton quickPlayToggle;

	/**
	 * Number of plays in a quick series. The same figure appears in the prompt and is the bound
	 * that ends playing.
	 */
	int fiveCount = 5;

	/**
	 * Requests taken from pendingQueue since the current series began. handle resets it before a
	 * quick series.
	 */
	int playCount;

	int quickCount;

	int goldAmount;

	/**
	 * Set when draw takes a request and cleared at the end of state 6, so only one reveal is
	 * animated at a time.
	 */
	boolean busy;

	/**
	 * Holds BuyRequest objects. While busy is false, draw takes the head with poll, so requests
	 * are animated in arrival order.
	 */
	LinkedList pendingQueue = new LinkedList();

	private Object lock;
	/**
	 * fivePlayCost result, frozen while a series runs, because freePlays changes after each play.
	 */
	private int costCache;

	private TreasureHuntScreen(Context context) {
		super(context);
	}

	// Gold cost of a paid play for the given play counter: 20 below -10, else 10.
	int delayFor(int index) {
		return index < -10 ? 20 : 10;
	}

	/**
	 * Builds the instance on the first call. Later calls only make the existing one visible again
	 * and keep its state and resources, so a caller that needs fresh data must also call restart.
	 */
	public static TreasureHuntScreen obtain(Context context) {
		if (instance == null) {
			instance = new TreasureHuntScreen(context);
			instance.lock = new Object();
		} else {
			instance.setRemoved(false);
			instance.setVisible(true);
		}
		return instance;
	}

	/**
	 * Frees the three textures this screen holds and drops the singleton, so the next obtain
	 * builds a new screen with state 0.
	 */
	public static void release() {
		if (instance != null) {
			App.getInstance().getGameView().releaseTexture(
					instance.bgTexture);
			App.getInstance().getGameView().releaseTexture(
					instance.effectTexture);
			App.getInstance().getGameView().releaseTexture(
					instance.helpTexture);
			instance = null;
		}
	}

	/**
	 * Adds a won item to the recent list, by default at the end, or at the front when atFront is
	 * set. itemId is matched against the parsed id column, not used as a row index. An id of 0 or
	 * less, or one missing from the table, is ignored.
	 */
	final void addRecent(int itemId, boolean selected, boolean atFront) {
		ItemEntry entry = new ItemEntry(this);
		entry.count = itemId;
		if (entry.count <= 0
				|| CommonUtils.indexOfParsedColumn(this.itemData, 0,
						entry.count) < 0) {
			return;
		}

		entry.selected = selected;
		if (this.recentList == null) {
			this.recentList = new ArrayList();
		}

		if (atFront) {
			this.recentList.add(0, entry);
		} else {
			this.recentList.add(entry);
		}

	}

	/**
	 * Adds an entry to the ranking list. itemId is one-based and is used directly as row itemId -
	 * 1, so itemId 1 reads row 0. Unsorted entries are simply appended.
	 */
	final void addRanking(String name, int itemId, boolean selected, boolean sorted) {
		ItemEntry entry = new ItemEntry(this);
		entry.name = name;
		entry.count = itemId;
		entry.selected = selected;
		if (this.rankingList == null) {
			this.rankingList = new ArrayList();
		}

		// Items of quality 2 or lower never enter a sorted ranking. Quality 4 goes to the top. Any
		// other quality goes ahead of the first existing entry whose quality is below 4.
		if (sorted) {
			int quality = Tools.parseInt(this.itemData[itemId - 1][5]);
			if (quality <= 2) {
				return;
			}

			if (quality == 4) {
				this.rankingList.add(0, entry);
			} else {
				if (this.rankingList == null) {
					return;
				}

				// Example: existing qualities [4, 4, 3] and a new quality 3 entry. Rows 0 and 1
				// are 4, so the new entry goes in at index 2, ahead of the old quality 3 entry.
				if (this.rankingList.size() > 0) {
					for (int i = 0; i < this.rankingList.size(); ++i) {
						int otherQuality = Tools
								.parseInt(this.itemData[((ItemEntry) this.rankingList
										.get(i)).count - 1][5]);
						DebugLog.logDebugCall("", "addRanking", "" + i + ""
								+ otherQuality);
						if (otherQuality < 4) {
							this.rankingList.add(i, entry);
							return;
						}
					}

				}
			}
		} else {
			this.rankingList.add(entry);
		}

	}

	/**
	 * reward is "type,amount", for example "2,50". With useGold set the amount is doubled, so 100
	 * is added through addGoldIngot. Types 6 and 8 change GameData fields directly rather than
	 * through add methods, and type 5 also re-enables the auto toggle, since it adds to the count
	 * that toggle depends on.
	 */
	private void applyReward(String quality, String reward) {
		int[] values = Tools.splitToInts(reward, ",");
		if (values[0] == 1) {
			GameData gameData = GameData.getInstance();
			int amount = values[1];
			gameData.addMoney(1101, 1, (this.useGold ? 2 : 1) * amount);
		} else if (values[0] == 2) {
			GameData gameData = GameData.getInstance();
			int amount = values[1];
			gameData.addGoldIngot(1101, 1, (this.useGold ? 2 : 1) * amount);
		} else if (values[0] == 3) {
			GameData gameData = GameData.getInstance();
			int amount = values[1];
			gameData.addReadValue(1101, 1, (this.useGold ? 2 : 1) * amount);
		} else if (values[0] == 4) {
			GameData gameData = GameData.getInstance();
			int amount = values[1];
			gameData.addReputation(1101, 1, (this.useGold ? 2 : 1) * amount);
		} else if (values[0] == 5) {
			GameData gameData = GameData.getInstance();
			int amount = values[1];
			gameData.addDoubleLotteryCount(1101, 1, (this.useGold ? 2 : 1) * amount);
			this.autoPlayToggle.setEnabled(true);
		} else if (values[0] == 6) {
			GameData gameData = GameData.getInstance();
			int freePlays = gameData.freePlays;
			int amount = values[1];
			gameData.freePlays = (this.useGold ? 2 : 1) * amount + freePlays;
		} else if (values[0] == 8) {
			GameData gameData = GameData.getInstance();
			int bonusCount = gameData.bonusCount;
			int amount = values[1];
			gameData.bonusCount = (this.useGold ? 2 : 1) * amount + bonusCount;
		} else if (values[0] == 9) {
			GameData gameData = GameData.getInstance();
			int amount = values[1];
			gameData.addPower(1101, 1, (this.useGold ? 2 : 1) * amount);
		} else if (values[0] == 10) {
			GameData gameData = GameData.getInstance();
			int amount = values[1];
			gameData.addPartnerUpStuff(1101, 1, 1, (this.useGold ? 2 : 1) * amount);
		}

		// Every granted reward counts once toward live progress slot 1. A quality of 2 or more
		// also counts toward slot 2.
		LiveAndChallengeData.addLiveProgress((byte) 7, 1, 1, true);
		if (Tools.parseInt(quality) >= 2) {
			LiveAndChallengeData.addLiveProgress((byte) 7, 1, 2, true);
		}

	}

	public static TreasureHuntScreen getInstance() {
		return instance;
	}

	/**
	 * Draws up to ten ranking rows, 42 px apart, with the player name at x 18 and the item name 19
	 * px lower at x 195, coloured by quality.
	 */
	private void drawRanking(GL10 gl) {
		this.paint.setTextSize(18.0F);
		if (this.rankingList != null && this.rankingList.size() > 0) {
			for (int i = 0; i < this.rankingList.size() && i < 10; ++i) {
				ItemEntry entry = (ItemEntry) this.rankingList.get(i);
				this.paint.setColor(-1);
				this.paint.setFakeBoldText(true);
				GlDrawer.getInstance(gl).drawText5(gl, "" + entry.name + "", 18,
						57 + i * 42, 20, this.paint);
				int quality = Tools.parseInt(this.itemData[entry.count - 1][5]);
				// The colour is parsed as a long and then cast to int. A stored value above
				// Integer.MAX_VALUE therefore still parses, and the cast keeps its low 32 bits as
				// the ARGB int Paint expects.
				int color = (int) Tools.parseLong(this.qualityData[quality][2]);
				this.paint.setColor(color);
				String itemName = this.itemData[entry.count - 1][1];
				String suffix = "";
				if (entry.selected) {
					suffix = "";
				}

				GlDrawer.getInstance(gl).drawText5(gl,
						itemName + suffix, 195, 57 + i * 42 + 19, 24,
						this.paint);
			}

		}
	}

	/**
	 * Draws up to five recent wins in one column at x 604, starting at y 109 and 35 px apart. Each
	 * row is looked up by parsed id, the same way addRecent checked it.
	 */
	private void drawRecent(GL10 gl) {
		byte anchor = 20;
		byte top = 109;
		this.paint.setTextSize(18.0F);
		if (this.recentList != null && this.recentList.size() > 0) {
			this.paint.setFakeBoldText(true);

			for (int i = 0; i < this.recentList.size() && i < 5; ++i) {
				ItemEntry entry = (ItemEntry) this.recentList.get(i);
				if (entry.count > 0) {
					int row = CommonUtils.indexOfParsedColumn(this.itemData, 0,
							entry.count);
					if (row >= 0) {
						int quality = Tools
								.parseInt(this.itemData[row][5]);
						int color = (int) Tools.parseLong(this.qualityData[quality][2]);
						this.paint.setColor(color);
						String itemName = this.itemData[row][1];
						String suffix = "";
						if (entry.selected) {
							suffix = "";
						}

						GlDrawer.getInstance(gl).drawText5(gl,
								itemName + suffix, 604, top
										+ i * 35, anchor, this.paint);
					}
				}
			}

		}
	}

	public static int getResourceId() {
		return 1029;
	}

	/**
	 * Builds the whole screen while the load bar moves from 20 to 100 percent. It sets state 1 and
	 * then sends the two list requests. draw calls it only while state is 0, so it runs again only
	 * after restart.
	 */
	private void loadResources() {
		App.getInstance().getLoadView().showLoadBar((ResultCallback) null);
		App.getInstance().getLoadView().setLoadingPercent(20);
		App.getInstance().getLoadView().setLoadNote("\u52a0\u8f7d\u805a\u5b9d\u76c6\u8d44\u6e90\u4e2d");
		this.bgTexture = ResourcePool.getTexture("",
				getResourceId());

		// The screen takes the size of its background texture.
		this.setSize(this.bgTexture.getWidth(),
				this.bgTexture.getHeight());

		this.titlePos = new int[] { 539, 23 };
		this.paint = Tools.createDefaultPaint();
		this.touchHandler = new GLViewGroup(this.getContext());
		this.recentList = new ArrayList();
		this.rankingList = new ArrayList();

		// The current role's name is the name that addRanking records for this player's own wins.
		this.ownerId = GameData.getInstance().roles[GameData
				.getInstance().roleIndex].name;
		this.leftAnim = new SpriteAnimation();
		this.leftAnim.loadData("", "pics", getResourceId());
		this.rightAnim = new SpriteAnimation();
		this.rightAnim.loadData("", "pics", getResourceId());
		this.spinAnim = new SpriteAnimation();
		this.spinAnim.loadData("", "pics", getResourceId());
		// The table is parsed only once per instance and kept across restarts.
		if (this.itemData == null) {
			String text = Tools.readTextResource("/data/cornucopia.txt");
			this.itemData = Tools.parseStringTable(text, "data:", "end",
					null, "\t");
			this.qualityData = Tools.parseStringTable(text, "quality:", "end",
					null, "\t");
		}

		if (CityScene.cfgSoundEnabled) {
			this.bgMusic = new SoundPlayer();
			this.bgMusic.load("");
		}

		// rewardSoundIds has five slots filled from quality rows 0 to 4, and draw indexes it by
		// quality. Quality values therefore have to stay within 0 to 4 whenever reward sounds are
		// on.
		if (CityScene.cfgMusicEnabled) {
			this.soundPool = new SoundPlayer2(10);
			this.moveSoundId = this.soundPool.load("/music/quality_move.mp3");
			this.rewardSoundIds = new int[5];

			for (int i = 0; i < this.rewardSoundIds.length; ++i) {
				this.rewardSoundIds[i] = this.soundPool.load("/music/"
						+ this.qualityData[i][3]);
			}
		}

		App.getInstance().getLoadView().setLoadingPercent(40);
		// Both card arrays are sized to the table, which keeps card and row indexes aligned.
		this.frontCards = new LabelView[this.itemData.length];
		this.backCards = new LabelView[this.itemData.length];

		for (int i = 0; i < this.itemData.length; ++i) {
			this.frontCards[i] = new LabelView(this);
			this.backCards[i] = new LabelView(this);
			// A .png icon gets a plain front texture and a back texture built from the same bitmap
			// at alpha 150. Other icon files are loaded as sprite animations, and the back one is
			// built with the same 150 value.
			if (this.itemData[i][2].endsWith(".png")) {
				this.frontCards[i].setImage(ResourcePool
						.getTexture("/beticon/" + this.itemData[i][2],
								getResourceId()));
				this.backCards[i].setImage(ResourcePool.getTexture(
						"/beticon/" + this.itemData[i][2],
						getResourceId(), true));
				Bitmap bitmap = Tools.loadBitmap("/beticon/"
						+ this.itemData[i][2]);
				bitmap = Tools.applyAlpha(bitmap, 150);
				this.backCards[i].setImage(GlDrawer
						.newTexture(bitmap));
			} else if (this.itemData[i][2].endsWith("")) {
				SpriteAnimation animation = new SpriteAnimation();
				animation.loadData("/beticon/" + this.itemData[i][2], "pics",
						getResourceId());
				this.frontCards[i].setAnimation(animation);
				animation = new SpriteAnimation();
				SpriteData spriteData = new SpriteData();
				spriteData.loadFile("/beticon/" + this.itemData[i][2], "pics");
				spriteData.loadParts("pics", null, null,
						null, null, 150, false, false,
						getResourceId());
				animation.setData(spriteData);
				this.backCards[i].setAnimation(animation);
			}

			// Column 4 holds the card offset as "x,y", added to the screen origin. For example,
			// "120,80" with the screen at (0,0) puts the card at (120,80).
			int[] position = Tools.splitToInts(this.itemData[i][4], ",");
			this.frontCards[i].setPosition(this.getX() + position[0], this.getY() + position[1]);
			this.backCards[i].setPosition(this.getX() + position[0], this.getY() + position[1]);
			this.frontCards[i].fontLevel = Tools.parseByte(this.itemData[i][5]);
			this.backCards[i].fontLevel = Tools.parseByte(this.itemData[i][5]);
			this.frontCards[i].label = this.itemData[i][8];
			this.backCards[i].label = this.itemData[i][8];
			this.backCards[i].alpha = 150;
		}

		App.getInstance().getLoadView().setLoadingPercent(60);
		this.effectTexture = ResourcePool.getTexture("/beticon/jbp_x2.png",
				getResourceId());
		if (this.helpTexture == null) {
			this.helpTexture = ResourcePool
					.getTexture("/ui/menu_help02.png", 2);
		}

		if (this.helpButton == null) {
			this.helpButton = new Button2(this.getContext());
			this.helpButton.setNormalBackground(ResourcePool.getTexture(
					"/ui/menu_help01.png", 2));
			this.helpButton.setPosition(this.titlePos[0], this.titlePos[1]);
			this.helpButton.setClickListener(this);
		}

		if (this.backButton == null) {
			this.backButton = new Button2(this.getContext());
			this.backButton.setNormalBackground(ResourcePool.getTexture(
					"/btn/menu_btn_rtn.png", 2));
			this.backButton.setFocusBackground(ResourcePool.getTexture(
					"/btn/menu_btn_rtnpress.png", 2));
			this.backButton.setPosition(this.getX() + 731, this.getY() + 17);
		}

		this.backButton.setClickListener(this);
		if (this.startButton == null) {
			this.startButton = new Button2(this.getContext());
			this.startButton.setText("");
			this.startButton.setNormalBackground(ResourcePool.getTexture(
					"/btn/menu_btn01.png", 2));
			this.startButton.setFocusBackground(ResourcePool.getTexture("", 2));
			this.startButton.setDisabledBackground(ResourcePool.getTexture(
					"/btn/menu_btn01.png", 2, true));
			this.startButton.setPosition(this.getX() + 629, this.getY() + 402);
		}

		this.startButton.setClickListener(this);
		this.startButton.setEnabled(false);
		App.getInstance().getLoadView().setLoadingPercent(80);
		if (this.autoPlayToggle == null) {
			this.autoPlayToggle = new TextButton(this.getContext());
			this.autoPlayToggle.setBackground(ResourcePool.getTexture(
					"/ui/menu_opt02.png", 2));
			this.autoPlayToggle.setIcon(ResourcePool.getTexture(
					"/ui/menu_opt01.png", 2));
			this.autoPlayToggle.setPosition(this.getX() + 580, this.getY() + 332);
			this.autoPlayToggle.setText("");
			this.autoPlayToggle.setEnabledColor(-14044147);
		}

		if (this.quickPlayToggle == null) {
			this.quickPlayToggle = new TextButton(this.getContext());
			this.quickPlayToggle.setBackground(ResourcePool.getTexture(
					"/ui/menu_opt02.png", 2));
			this.quickPlayToggle.setIcon(ResourcePool.getTexture(
					"/ui/menu_opt01.png", 2));
			this.quickPlayToggle.setPosition(this.getX() + 580, this.getY() + 365);
			this.quickPlayToggle.setText("");
			this.quickPlayToggle.setEnabledColor(-16125709);
		}

		// The auto toggle is usable only while the double-lottery count is positive. When the
		// count is zero it is also unchecked, so a stale check cannot set useGold.
		if (GameData.getInstance().getDoubleLotteryCount() <= 0L) {
			this.autoPlayToggle.setEnabled(false);
			this.autoPlayToggle.setChecked(false);
		} else {
			this.autoPlayToggle.setEnabled(true);
		}

		this.touchHandler.addView(this.backButton);
		this.touchHandler.addView(this.startButton);
		this.touchHandler.addView(this.autoPlayToggle);
		this.touchHandler.addView(this.quickPlayToggle);
		this.touchHandler.addView(this.helpButton);
		App.getInstance().getLoadView().setLoadingPercent(100);
		this.selectedIndex = 0;
		this.currentStep = 0;
		this.totalSteps = 0;
		// The start button is enabled only when a free play remains or getGoldHammer covers the
		// next single cost.
		if (this.canPlay()) {
			this.startButton.setEnabled(true);
		} else {
			this.startButton.setEnabled(false);
		}

		this.backButton.setEnabled(true);
		this.backButton.setPressed(false);
		if (GameData.getInstance().getDoubleLotteryCount() <= 0L) {
			this.autoPlayToggle.setEnabled(false);
			this.autoPlayToggle.setChecked(false);
		} else {
			this.autoPlayToggle.setEnabled(true);
		}

		if (CityScene.cfgSoundEnabled) {
			this.bgMusic.play(true);
		}

		this.state = 1;

		// Both requests share one ShopResponseHandler2. Each packet is a short message id, the
		// session key as UTF (empty when null) and a one-byte count.
		try {
			ShopResponseHandler2 handler = new ShopResponseHandler2(this);
			// recentList was replaced with an empty list a few lines above, so the recent request
			// is sent on every load.
			if (this.recentList == null || this.recentList.size() == 0) {
				ByteArrayOutputStream recentBytes = new ByteArrayOutputStream();
				DataOutputStream recentOut = new DataOutputStream(recentBytes);
				recentOut.writeShort(1102);
				recentOut.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
				recentOut.writeByte(5);
				NetManager.send(1102, recentBytes.toByteArray(), handler);
			}

			ByteArrayOutputStream rankingBytes = new ByteArrayOutputStream();
			DataOutputStream rankingOut = new DataOutputStream(rankingBytes);
			rankingOut.writeShort(1103);
			String userID = GameData.sessionKey;
			if(userID==null)
			{
				userID ="";
			}
			rankingOut.writeUTF(userID);
			// Asks for ten ranking rows, matching the ten rows drawRanking shows.
			rankingOut.writeByte(10);
			NetManager.send(1103, rankingBytes.toByteArray(), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once free plays run out, freePlays keeps going down past 0 and counts paid plays, so
	 * freePlays - 1 is the number of the next paid play. Example: freePlays -10 gives
	 * delayFor(-11) = 20, so 20 is needed.
	 */
	final boolean canPlay() {
		boolean allowed = true;
		if (GameData.getInstance().freePlays > 0) {
			DebugLog.logDebugCall("", "allowPlay",
					"" + GameData.getInstance().freePlays);
		} else {
			int cost = this.delayFor(GameData.getInstance().freePlays - 1);
			DebugLog.logDebugCall("", "allowPlay",
					"" + -(GameData.getInstance().freePlays - 1)
					+ "" + cost + ""
					+ GameData.getInstance().getGoldHammer());
			if (GameData.getInstance().getGoldHammer() < cost) {
				allowed = false;
			}
		}

		return allowed;
	}

	/**
	 * Cost of five plays in a row, where the remaining free plays cost nothing. Example: freePlays
	 * 3 gives lastPlay -2, and the cost is delayFor(-1) + delayFor(-2) = 20. With 5 or more free
	 * plays the loop never runs and the cost is 0.
	 */
	private int fivePlayCost() {
		int cost;
		if (GameData.getInstance().freePlays > 0) {
			DebugLog.logDebugCall("", "allowFivePlay",
					"" + GameData.getInstance().freePlays);
			int lastPlay = GameData.getInstance().freePlays - 5;
			cost = 0;
			for (int play = -1; play >= lastPlay; play--) {
				cost = this.delayFor(play) + cost;
			}
			DebugLog.logDebugCall("", "allowFivePlay",
					String.valueOf(-lastPlay) + "" + cost
					+ "" + GameData.getInstance().getGoldHammer());
			return cost;
		}

		DebugLog.logDebugCall("", "allowFivePlay",
				"" + -GameData.getInstance().freePlays + "");
		// With no free plays, the next five paid play numbers are summed. Example: freePlays -8
		// covers -9 to -13, giving 10 + 10 + 20 + 20 + 20 = 80.
		int freePlays = GameData.getInstance().freePlays;
		cost = 0;
		for (int play = 1; play <= 5; play++) {
			cost = this.delayFor(freePlays - play) + cost;
		}
		DebugLog.logDebugCall("", "allowFivePlay",
				"" + cost + ""
				+ GameData.getInstance().getGoldHammer());
		return cost;
	}

	/**
	 * Called on every frame. It loads on the first frame, takes a queued request, advances and
	 * draws the current state, then draws the cost text, both lists and the two counters. The
	 * whole frame is shifted by shakeOffset, and the shift is undone at the end.
	 */
	@Override
	public void draw(GL10 gl) {

		// The offset alternates between 0 and 5 on each shaking frame. Eight frames starting from
		// 0 give 5,0,5,0,5,0,5,0, so the shake ends with no offset.
		if (this.shaking && this.shakeFrames > 0) {
			this.shakeOffset = 5 - this.shakeOffset;
			--this.shakeFrames;
		}

		gl.glTranslatef(0.0F, this.shakeOffset, 0.0F);
		if (this.state == 0) {
			DebugLog.logVerbose("", "");
			this.loadResources();
			DebugLog.logVerbose("", "");
		}

		this.bgTexture.draw(gl, this.getX(), this.getY(), 20);
		this.helpTexture.drawPart(gl, 0, 0, this.helpTexture.getWidth(),
				this.helpTexture.getHeight(), 0, this.titlePos[0],
				this.titlePos[1], 20, this.fadeAlpha,
				1.0D, 1.0D);
		// Moves the help image alpha up and down by 10 per frame, clamping to 0 or 255 and then
		// reversing direction.
		if (this.fadeDown) {
			this.fadeAlpha -= 10;
			if (this.fadeAlpha < 0) {
				this.fadeAlpha = 0;
				this.fadeDown = false;
			}
		} else {
			this.fadeAlpha += 10;
			if (this.fadeAlpha > 255) {
				this.fadeAlpha = 255;
				this.fadeDown = true;
			}
		}

		this.touchHandler.draw(gl);
		// Takes one request only when no reveal is in progress. It goes straight to state 3, bumps
		// playCount and spends the doubling count when the request asked for it.
		if (!this.busy && this.pendingQueue.peek() != null) {
			BuyRequest request = (BuyRequest) this.pendingQueue.poll();
			this.selectedIndex = request.index;
			this.useGold = request.autoBuy;
			this.state = 3;
			this.busy = true;
			this.spinAnim.setFrame(0);
			++this.playCount;
			if (request.autoBuy) {
				GameData.getInstance().addDoubleLotteryCount(0, 1, -1);
			}

			// Each play lowers freePlays. Once it is at 0 or below, the play is charged at the
			// new, lower play number. Example: from 0 it becomes -1 and 10 is deducted, which
			// matches what canPlay checked.
			if (GameData.getInstance().freePlays > 0) {
				--GameData.getInstance().freePlays;
			} else {
				--GameData.getInstance().freePlays;
				int cost = this.delayFor(GameData.getInstance().freePlays);
				GameData.getInstance().addGoldIngot(
						1101, 1, -cost);
			}

			if (GameData.getInstance().getDoubleLotteryCount() <= 0L) {
				this.autoPlayToggle.setChecked(false);
				this.autoPlayToggle.setEnabled(false);
			}
		}

		// Idle: all front cards are shown, and their animations restart at most every 100 ms.
		if (this.state == 1) {
			for (int i = 0; this.frontCards != null
					&& i < this.frontCards.length; ++i) {
				this.frontCards[i].draw(gl);
			}

			if (System.currentTimeMillis() - this.lastRefreshTime > 100L) {
				for (int i = 0; this.frontCards != null
						&& i < this.frontCards.length; ++i) {
					this.frontCards[i].startAnimation();
				}

				this.lastRefreshTime = System.currentTimeMillis();
			}
		} else if (this.state == 2 || this.state == 3) {
			// Spinning and stopping: only the highlighted item shows its front card, and the rest
			// show the dimmed copies.
			for (int i = 0; this.frontCards != null
					&& i < this.frontCards.length; ++i) {
				if (i == this.selectedIndex) {
					this.frontCards[i].draw(gl);
				} else {
					this.backCards[i].draw(gl);
				}
			}

			// Column 3 chooses the left (0) or right (1) highlight animation. It is drawn at the
			// item's column 4 offset, and any other value draws none.
			String positionText = this.itemData[this.selectedIndex][4];
			int side = Tools.parseInt(this.itemData[this.selectedIndex][3]);
			int[] position = Tools.splitToInts(positionText, ",");
			if (side == 0) {
				this.leftAnim.drawAt(gl, this.getX() + position[0], this.getY() + position[1]);
			} else if (side == 1) {
				this.rightAnim.drawAt(gl, this.getX() + position[0], this.getY() + position[1]);
			}

			// Each step moves the highlight one item on. The last five steps wait 400 ms instead
			// of 80 ms, so the highlight slows down before it stops.
			if (this.state == 2) {
				if (this.currentStep < this.totalSteps) {
					int stepDelay;
					if (this.currentStep < this.totalSteps - 5) {
						stepDelay = 80;
					} else {
						stepDelay = 400;
					}

					if (System.currentTimeMillis() - this.lastStepTime > stepDelay) {
						++this.selectedIndex;
						++this.currentStep;
						if (CityScene.cfgMusicEnabled) {
							this.soundPool.playWithLoop(this.moveSoundId, 500, 1);
						}

						// Wraps back to the first item after the last row.
						if (this.selectedIndex > this.itemData.length - 1) {
							this.selectedIndex = 0;
						}

						this.lastStepTime = System.currentTimeMillis();
					}
				} else {
					this.state = 3;
				}
			} else if (this.state == 3 && System.currentTimeMillis() - this.stateTimer > 1000L) {
				// The first frame in state 3 only arms the timer, so the stop is held for a full
				// second before the reveal. An item whose reward is "0" plays the first reward
				// sound; any other item plays the sound for its quality.
				if (this.stateTimer > 0L) {
					this.state = 4;
					if (CityScene.cfgMusicEnabled) {
						if (this.itemData[this.selectedIndex][6].equals("0")) {
							this.soundPool.play(this.rewardSoundIds[0], 1);
						} else {
							this.soundPool.play(
									this.rewardSoundIds[Tools.parseInt(this.itemData[this.selectedIndex][5])], 1);
						}
					}

					this.stateTimer = 0L;
				} else {
					this.stateTimer = System.currentTimeMillis();
				}
			}

			// Both highlight animations and all cards advance at most once every 100 ms.
			if (System.currentTimeMillis() - this.lastRefreshTime > 100L) {
				this.leftAnim.advance(true);
				this.rightAnim.advance(true);

				for (int i = 0; this.frontCards != null
						&& i < this.frontCards.length; ++i) {
					this.frontCards[i].startAnimation();
					this.backCards[i].startAnimation();
				}

				this.lastRefreshTime = System.currentTimeMillis();
			}
		} else if (this.state == 4 || this.state == 5 || this.state == 6) {
			// Reveal states: state 4 draws every card through drawWithOffset, and states 5 and 6
			// use plain draw. The won card and the spin animation are drawn at the fixed centre
			// (395, 241), with the name below in its quality colour.
			for (int i = 0; this.frontCards != null
					&& i < this.frontCards.length; ++i) {
				LabelView card;
				if (i == this.selectedIndex) {
					card = this.frontCards[i];
					if (this.state == 4) {
						card.drawWithOffset(gl, 0, 0);
					} else {
						card.draw(gl);
					}
				} else {
					card = this.backCards[i];
					if (this.state == 4) {
						card.drawWithOffset(gl, 0, 0);
					} else {
						card.draw(gl);
					}
				}
			}

			LabelView selectedCard = this.frontCards[this.selectedIndex];
			selectedCard.drawAt(gl, this.getX() + 395, this.getY() + 241);
			this.spinAnim.drawAt(gl, this.getX() + 395, this.getY() + 241);
			int quality = Tools.parseInt(this.itemData[this.selectedIndex][5]);
			int color = (int) Tools.parseLong(this.qualityData[quality][2]);
			this.paint.setColor(color);
			this.paint.setFakeBoldText(true);
			GlDrawer.getInstance(gl).drawText5(gl,
					this.itemData[this.selectedIndex][1], this.getX() + 397, this.getY() + 292, 3, this.paint);
			// The centre card has its own 100 ms throttle, which reuses lastStepTime because no
			// stepping happens in these states.
			if (System.currentTimeMillis() - this.lastStepTime > 100L) {
				selectedCard.startAnimation();
				this.lastStepTime = System.currentTimeMillis();
			}

			if (System.currentTimeMillis() - this.lastRefreshTime > 100L) {
				for (int i = 0; this.frontCards != null
						&& i < this.frontCards.length; ++i) {
					this.frontCards[i].startAnimation();
					this.backCards[i].startAnimation();
				}

				this.lastRefreshTime = System.currentTimeMillis();
			}

			// The spin animation moves one frame every 200 ms. When it is on its last frame, the
			// reward is granted once and the state leaves 4, so nothing is granted twice.
			if (this.state == 4) {
				if (System.currentTimeMillis() - this.lastSlotTime > 200L) {
					if (this.spinAnim.getFrame() == this.spinAnim.getCurrentFrameCount() - 1) {
						// addRecent and addRanking get the one-based id selectedIndex + 1. A
						// reward of "0" grants nothing but still counts one live-progress step.
						if (!this.itemData[this.selectedIndex][6].equals("0")) {
							this.addRecent(this.selectedIndex + 1,
									this.useGold, true);
							this.addRanking(this.ownerId, this.selectedIndex + 1, this.useGold, true);
							this.applyReward(this.itemData[this.selectedIndex][5], this.itemData[this.selectedIndex][6]);
							if (this.useGold) {
								this.scale = 4.0F;
								this.state = 5;
							} else {
								this.state = 6;
							}
						} else {
							LiveAndChallengeData.addLiveProgress((byte) 7, 1, 1, true);
							this.state = 6;
						}
					}

					// The frame is advanced after the last-frame check, so the check sees the
					// frame that was just drawn.
					this.spinAnim.advance(false);
					this.lastSlotTime = System.currentTimeMillis();
				}
			} else if (this.state == 5) {
				// On the first frame scale is still 4.0 from state 4, so the x2 image is drawn
				// large once. The same frame starts an eight-frame shake and sets scale to 1 for
				// the frames after it.
				this.effectTexture.drawScaled(gl, this.getX() + 463, this.getY() + 240, 3, 255, this.scale, this.scale);
				if (!this.shaking) {
					this.shaking = true;
					this.shakeFrames = 8;
					this.scale = 1.0F;
				} else if (System.currentTimeMillis() - this.stateTimer > 2000L) {
					// After the shake starts, the timer is armed and the image stays up for two
					// more seconds before finishing.
					if (this.stateTimer > 0L) {
						this.shaking = false;
						this.state = 6;
						this.stateTimer = 0L;
					} else {
						this.stateTimer = System.currentTimeMillis();
					}
				}
			} else if (this.state == 6 && System.currentTimeMillis() - this.stateTimer > 100L) {
				// Finishing waits 100 ms and then returns to idle. Clearing busy last lets the
				// next queued request start on a later frame.
				if (this.stateTimer > 0L) {
					this.state = 1;
					// useGold is kept across a series. It is cleared only once no series is
					// running and no doubling count remains.
					if (!this.playing && GameData.getInstance().getDoubleLotteryCount() <= 0L) {
						this.useGold = false;
					}

					if (this.playCount >= this.fiveCount) {
						this.playing = false;
					}

					// Controls stay disabled until the series is over, so a multi-play series
					// cannot be interrupted or started again.
					if (!this.playing) {
						if (this.canPlay()) {
							this.startButton.setEnabled(true);
						} else {
							this.startButton.setEnabled(false);
						}

						this.backButton.setEnabled(true);
						this.autoPlayToggle.setEnabled4(true);
						this.quickPlayToggle.setEnabled4(true);
					}

					this.stateTimer = 0L;
					this.busy = false;
				} else {
					this.stateTimer = System.currentTimeMillis();
				}
			}
		}

		this.paint.setFakeBoldText(true);
		this.paint.setColor(-256);
		// In quick mode the five-play cost is shown. While a series runs, the cached value stays
		// fixed instead of falling as each play spends freePlays.
		if (this.quickPlayToggle.isChecked()) {
			if (!this.playing) {
				this.costCache = this.fivePlayCost();
			}

			GlDrawer.getInstance(gl).drawText5(gl, "" + this.costCache + "", 680, 454, 17, this.paint);
		} else if (GameData.getInstance().freePlays > 0) {
			String freeText = "\u4eca\u65e5\u8fd8\u5269\u514d\u8d39\u6dd8\u5b9d\u6b21\u6570" + GameData.getInstance().freePlays + "";
			GlDrawer.getInstance(gl).drawText5(gl, freeText, 680, 454, 17, this.paint);
		} else {
			// Without free plays, the shown cost is the next single paid play, the same figure
			// canPlay checks.
			int cost = this.delayFor(GameData.getInstance().freePlays - 1);
			GlDrawer.getInstance(gl).drawText5(gl, "" + cost + "", 680, 454, 17, this.paint);
		}

		this.drawRecent(gl);
		this.drawRanking(gl);
		this.paint.setFakeBoldText(true);
		this.paint.setColor(-1);
		GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(GameData.getInstance().getDoubleLotteryCount()), getX() + 627, getY() + 306, 17, this.paint);
		this.paint.setColor(-256);
		GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(GameData.getInstance().getGoldHammer()), getX() + 738, getY() + 306, 17, this.paint);
		this.autoPlayToggle.draw(gl);
		this.paint.setFakeBoldText(false);
		// Undoes the shake translation so that later drawing is not shifted.
		gl.glTranslatef(0.0F, -this.shakeOffset, 0.0F);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		return this.touchHandler.onTouchEvent2(event);
	}

	/**
	 * Handles button clicks. Back works only in the idle state. Start either asks for confirmation
	 * or sends message 1101 with the session key and a doubling flag. Help shows help entry 18. It
	 * always returns true, so the click counts as handled.
	 */
	@Override
	public boolean handle(Widget widget) {
		if (widget == this.backButton) {
			if (this.state == 1) {
				this.close();
				this.recycle();
				this.setRemoved(true);
				FunctionMenu.sceneId = this.getGravity();
				App.getInstance().playPendingMusic();
			}
		} else if (widget == this.startButton && this.startButton.isEnabled()) {
			// Quick mode checks the whole five-play cost against getGoldHammer before sending
			// anything.
			if (this.quickPlayToggle.isChecked()) {
				if (GameData.getInstance().getGoldHammer() >= this.fivePlayCost()) {
					// Skips the prompt once confirmFivePlay is false, then locks all four controls
					// for the series.
					if (!confirmFivePlay) {
						this.startButton.setEnabled(false);
						this.backButton.setEnabled(false);
						this.autoPlayToggle.setEnabled4(false);
						this.quickPlayToggle.setEnabled4(false);
						this.useGold = false;
						// Doubling applies only when the toggle is checked and a count remains.
						// goldAmount keeps that count as it stood at the start.
						if (GameData.getInstance().getDoubleLotteryCount() > 0L
								&& this.autoPlayToggle.isChecked()) {
							this.useGold = true;
							this.goldAmount = (int) GameData.getInstance()
									.getDoubleLotteryCount();
						} else {
							this.goldAmount = 0;
						}

						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						DataOutputStream out = new DataOutputStream(bytes);
						try {
							out.writeShort(1101);
							out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
							out.writeByte(this.useGold ? 1 : 0);
							// The counters are reset and playing is set before the send, so that
							// playCount counts from zero toward fiveCount.
							this.quickCount = 0;
							this.playCount = 0;
							this.playing = true;
							NetManager.send(1101,
									bytes.toByteArray(),
									new TreasureBuyCallback(this,
											this.useGold), true);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						DialogUtil.showConfirm("",
								"" + this.fiveCount + "\u6b21\u5feb\u901f\u6dd8\u5b9d\u9700\u8981"
										+ this.fivePlayCost() + "\u91d1\u952d|\u662f\u5426\u786e\u5b9a\uff1f", "",
								new ExtendedSubmitCallback(this), null,
								new FivePlayConfirmCallback(this), 0, 0);
					}
				} else {
					DialogUtil.showMessage("", "\u91d1\u952d\u4e0d\u591f\u8fde\u7eed\u6dd8\u5b9d" + this.fiveCount + "", null, 12);
				}
			} else if (this.canPlay()) {
				// Free plays never prompt. Paid plays prompt while confirmSinglePlay is set.
				if (GameData.getInstance().freePlays <= 0
						&& confirmSinglePlay) {
					DialogUtil.showConfirm("",
							"" + this.delayFor(GameData.getInstance().freePlays - 1)
									+ "\u91d1\u952d\u8fdb\u884c\u6dd8\u5b9d|\u662f\u5426\u786e\u5b9a\uff1f", "",
							new SubmitCallback(this),
							null,
							new SinglePlayConfirmCallback(this), 0, 0);
				} else {
					// A single play locks start, back and the auto toggle until state 6 re-enables
					// them.
					this.startButton.setEnabled(false);
					this.backButton.setEnabled(false);
					this.autoPlayToggle.setEnabled4(false);
					this.useGold = false;
					if (GameData.getInstance()
							.getDoubleLotteryCount() > 0L
							&& this.autoPlayToggle.isChecked()) {
						this.useGold = true;
					}

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);
					try {
						out.writeShort(1101);
						out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
						out.writeByte(this.useGold ? 1 : 0);
						NetManager.send(1101,
								bytes.toByteArray(), new ShopResponseHandler2(this), true);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				DialogUtil.showMessage("", "\u91d1\u952d\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6dd8\u5b9d\uff01", null, 12);
			}
		} else if (widget == this.helpButton) {
			App.getInstance()
					.getGameView()
					.showHelp(GameData.getInstance().getHelpTitle(18),
							GameData.getInstance().getHelpText(18));
		}

		return true;
	}

	/**
	 * Drops the touch handler and both lists and frees resource group 1029. loadResources must run
	 * again, through restart, before the next draw.
	 */
	@Override
	public void recycle() {
		this.touchHandler = null;
		this.recentList = null;
		this.rankingList = null;
		ResourcePool.clearGroup(getResourceId());
		App.getInstance().getGameView()
				.releaseTextures(getResourceId());
	}

	/**
	 * Stops both sound players, hands the scene state back from getGravity, releases resources and
	 * deselects function menu entry 29.
	 */
	@Override
	public void close() {
		if (CityScene.cfgSoundEnabled) {
			this.bgMusic.pause();
			this.bgMusic.close();
		}

		this.bgMusic = null;
		if (CityScene.cfgMusicEnabled) {
			this.soundPool.close();
		}

		this.soundPool = null;
		CityScene.getInstance().state = this.getGravity();
		this.recycle();
		FunctionMenu.getInstance().setFunctionSelected(29, false);
	}

	/**
	 * Setting state 0 makes the next draw call loadResources, which rebuilds everything recycle
	 * cleared and resends the list requests.
	 */
	public void restart() {
		this.state = 0;
	}

}
