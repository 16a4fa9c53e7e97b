/*
 * Plays back one battle, described by a JSON reply, as a full-screen widget whose progress is
 * driven by repeated draw calls. The first draw shows the loading animation and parses the reply
 * into a BattleManager2. Later draws run the animation to its last frame, then tick and draw the
 * battle under a header with both leaders' names and levels. The battle reports its outcome
 * through onResult, which brings up a win or lose panel. The buttons feed handle, and confirming
 * or a failed parse returns the owner to phase 2 with the city music.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

class BattleScreen2 extends Widget implements ClickListener, ResultCallback
{
	/**
	 * State codes for the draw sequence: init parses, loading plays the animation, done shows the
	 * battle; state starts at 0, which is init.
	 */
	private int stateInit;
	private int stateLoading;
	private int stateDone;
	private int state;
	// 当前角色是否属于selfbox一方
	private boolean selfAttacksFirst;
	BattleManager2 battle;
	private String leftText;
	private String rightText;
	private String strData;
	/**
	 * -1 while the outcome is undecided, otherwise resultWin (0) or resultLose (1); set by
	 * onResult or by the skip button.
	 */
	private int result;
	private int resultWin;
	private int resultLose;
	private Button2 skipButton;
	private Button2 okButton;
	private Button2 compareButton;
	String selfRankPrefix;
	String enemyRankPrefix;
	int selfLevel;
	int enemyLevel;
	/**
	 * Only values 1 and 2 let the skip button decide an outcome.
	 */
	private int mode;
	/**
	 * Filled by parseBattleData with the current role's id first and the opponent's second; the
	 * compare button needs exactly two entries.
	 */
	private int[] roleIds;
	private HeroCompareDialog popup;
	final SuperBattle owner;
	private CharacterData aCharacterbox[] = null;
	private CharacterData bCharacterbox[] = null;

	public BattleScreen2(SuperBattle owner, Context context, String str, int mode)
	{
		super(context);
		selfRankPrefix = "";
		enemyRankPrefix = "";
		selfLevel = 0;
		enemyLevel = 0;
		stateInit = 0;
		stateLoading = 1;
		stateDone = 2;
		leftText = "";
		rightText = "";
		result = -1;
		resultWin = 0;
		resultLose = 1;
		this.owner = owner;
		this.strData = str;
		this.mode = mode;
	}

	@Override
	public void draw(GL10 gl) {
		initButtons();
		skipButton.setVisible(false);
		okButton.setVisible(false);
		compareButton.setVisible(false);
		// Parsing runs inside this draw, right after the first loading frame, and state moves to
		// loading even when parsing fails.
		if(state == stateInit)
		{
			if(CityScene.getInstance().loadingAnim != null)
			{
				CityScene.getInstance().loadingAnim.setFrame(0);
				{
					short[] rect =CityScene.getInstance().loadingAnim.getBounds();
					if (rect != null) {
						// rect[2] and rect[3] are read as width and height, and the scale
						// stretches the animation over the whole view, e.g. an 800-wide view over
						// a 400-wide frame gives scaleX 2.0.
						short width = rect[2];
						short height = rect[3];
						float scaleX = (float) GlDrawer.getViewWidth() / width;
						float scaleY = (float) GlDrawer.getViewHeight() / height;
						CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
					} else {
						CityScene.getInstance().loadingAnim.draw(gl);
					}
				}
				CityScene.getInstance().drawLoadingText(gl, "加载中", false);
			}
			parseBattleData(strData);
			state = stateLoading;
		}
		if(state == stateLoading)
		{
			if(CityScene.getInstance().loadingAnim != null)
			{
				{
					short[] rect =CityScene.getInstance().loadingAnim.getBounds();
					if (rect != null) {
						short width = rect[2];
						short height = rect[3];
						float scaleX = (float) GlDrawer.getViewWidth() / width;
						float scaleY = (float) GlDrawer.getViewHeight() / height;
						CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
					} else {
						CityScene.getInstance().loadingAnim.draw(gl);
					}
				}
				// A random track from inBattleSounds starts while the animation is at frame 0,
				// which init set just before.
				if(CityScene.getInstance().loadingAnim.getFrame() == 0)
					App.getInstance().playMusic(GameData.inBattleSounds[CommonUtils.randomInt(0, GameData.inBattleSounds.length - 1)], 100, true);
				CityScene.getInstance().loadingAnim.advance(true);
				// Reaching the last frame hands over to the battle and rewinds the animation to
				// frame 0.
				if(CityScene.getInstance().loadingAnim.getFrame() >= CityScene.getInstance().loadingAnim.getFrameCount() - 1)
				{
					state = stateDone;
					CityScene.getInstance().loadingAnim.setFrame(0);
				}
				CityScene.getInstance().drawLoadingText(gl, "加载中", true);
			}
		}
		// If parsing failed, battle is null, nothing of the fight is drawn and owner returns to phase 2.
		if(state == stateDone && battle == null)
		{
			owner.phase = 2;
			owner.loadingView = null;
			App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
		}
		if(state == stateDone && battle != null)
		{
			// Units advance only on even frame counter values, so the battle moves at half the
			// draw rate.
			if(CityScene.frameCounter % 2 == 0 && battle != null)
				battle.tickUnits();
			if(owner.battleBackground == null)
				owner.battleBackground = ResourcePool.getTexture("/ui/competebg.jpg", -SuperBattle.getLayer4());
			if(owner.battleBackground != null)
				owner.battleBackground.draw(gl, 0, 0, 20);
			if(owner.menuIconA == null)
				owner.menuIconA = ResourcePool.getTexture("/ui/menu_bg70.png", SuperBattle.getLayer4());
			if(owner.menuIconA != null)
				owner.menuIconA.draw(gl, 0, 0, 20);
			owner.paint.setColor(-1);
			if(owner.menuIconB == null)
				owner.menuIconB = ResourcePool.getTexture("/ui/menu_bg71.png", SuperBattle.getLayer4());
			if(owner.menuIconB != null)
				owner.menuIconB.draw(gl, GlDrawer.getViewWidth(), 0, 24);
			owner.paint.setTextSize(13F);
			owner.paint.setColor(-1447870);
			// Names sit 63 pixels in from each side near the vertical middle of the header
			// texture, with the formation name, level and 级 one font height lower.
			GlDrawer.getInstance(gl).drawText5(gl, leftText, getX() + 63, getY() + owner.menuIconA.getHeight() / 2 - 7, 6, owner.paint);
			GlDrawer.getInstance(gl).drawText5(gl, rightText, GlDrawer.getViewWidth() - 63, getY() + owner.menuIconA.getHeight() / 2 - 7, 10, owner.paint);
			owner.paint.setTextSize(12F);
			owner.paint.setColor(-2442679);
			int textHeight = Tools.getFontHeight(owner.paint);
			GlDrawer.getInstance(gl).drawText5(gl, selfRankPrefix + selfLevel + "级", getX() + 63, getY() + owner.menuIconA.getHeight() / 2 + textHeight - 5, 6, owner.paint);
			GlDrawer.getInstance(gl).drawText5(gl, enemyRankPrefix + enemyLevel + "级", GlDrawer.getViewWidth() - 63, getY() + owner.menuIconA.getHeight() / 2 + textHeight - 5, 10, owner.paint);
			owner.paint.setTextSize(14F);
			battle.drawBattle(gl);
			owner.paint.setTextSize(15F);
			// Skip sits in the bottom-right corner, sized by the owner's menu button, only while
			// no outcome is known; the return then keeps any result panel from drawing.
			if(result == -1) {
				skipButton.setVisible(true);
				skipButton.setPosition(GlDrawer.getViewWidth() - owner.menuButton.getWidth(), GlDrawer.getViewHeight() - owner.menuButton.getHeight());
				skipButton.draw(gl);
			}
			if(result == -1)
				return;
			// Each panel is centred and places compare at a quarter of its width and confirm
			// ending at three quarters, e.g. a 400-wide panel on an 800-wide view has its left
			// edge at 200, compare at x 300 and confirm ending at x 500.
			if(result == resultLose) {
				if(owner.menuIconC == null)
					owner.menuIconC = ResourcePool.getTexture("/ui/menu_bg68.png", SuperBattle.getLayer4());
				if(owner.menuIconC != null)
					owner.menuIconC.draw(gl, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2, 3);
				int textLeftPos = (GlDrawer.getViewWidth() - owner.menuIconC.getWidth()) / 2;
				int y = GlDrawer.getViewHeight() / 2 + owner.menuIconC.getHeight() / 2 - owner.menuButton.getHeight() / 2 - 35;
				int leftPos = textLeftPos + owner.menuIconC.getWidth() / 4;
				compareButton.setVisible(true);
				compareButton.setPosition(leftPos, y);
				compareButton.draw(gl);
				leftPos = textLeftPos + owner.menuIconC.getWidth() * 3 / 4 - owner.menuButton.getWidth();
				okButton.setVisible(true);
				okButton.setPosition(leftPos, y);
				okButton.draw(gl);
			} else if(result == resultWin) {
				if(owner.menuIconD == null)
					owner.menuIconD = ResourcePool.getTexture("/ui/menu_bg67.png", SuperBattle.getLayer4());
				owner.menuIconD.draw(gl, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2, 3);
				int textLeftPos = (GlDrawer.getViewWidth() - owner.menuIconD.getWidth()) / 2;
				int leftPos = textLeftPos + owner.menuIconD.getWidth() * 3 / 4 - owner.menuButton.getWidth();
				int y = GlDrawer.getViewHeight() / 2 + owner.menuIconD.getHeight() / 2 - owner.menuButton.getHeight() / 2 - 35;
				okButton.setVisible(true);
				okButton.setPosition(leftPos, y);
				okButton.draw(gl);
				leftPos = textLeftPos + owner.menuIconD.getWidth() / 4;
				compareButton.setVisible(true);
				compareButton.setPosition(leftPos, y);
				compareButton.draw(gl);
			}
			// The popup draws over everything and is dropped once it reports itself removed, so
			// compare can open it again.
			if(popup != null)
			{
				popup.draw(gl);
				if(popup.isRemoved()) {
					popup = null;
				}
			}
		}
	}

	/**
	 * Invalid JSON or an empty object leaves battle null, and any exception while reading the
	 * fields, such as a missing initdata, is caught and printed, so draw later sees a null battle
	 * and returns the owner to phase 2.
	 */
	private void parseBattleData(String str)
	{
		JSONObject msg = null;
		try {
			msg = new JSONObject(str);
		}
		catch(JSONException excep)
		{
			DebugLog.print((new StringBuilder(String.valueOf(SuperBattle.logTag))).append("Battle(Context context, String strData) 出现异常!").toString());
			excep.printStackTrace();
		}
		if(msg != null && msg.length() != 0)
		{
			DebugLog.logVerbose(SuperBattle.logTag, (new StringBuilder("大乱斗战斗的数据：")).append(msg.toString()).toString());
			try {
				// The "random" array is the order passed to startBattle; without it the manager is
				// built but never started.
				int battleOrderForRp[] = CommonUtils.getIntArray(msg, "random");
				JSONObject initData = msg.getJSONObject("initdata");
				CharacterData enBattleBoxes[] = MapEvent.parseBoxes(initData.getJSONArray("enemybox"), SuperBattle.getLayer4());
				CharacterData myBattleBoxes[] = MapEvent.parseBoxes(initData.getJSONArray("selfbox"), SuperBattle.getLayer4());
				int enBattlePos[] = CommonUtils.getIntArray(initData, "enemypos");
				int myBattlePos[] = CommonUtils.getIntArray(initData, "selfpos");
				aCharacterbox = enBattleBoxes;
				bCharacterbox = myBattleBoxes;
				String selfLeaderName = findLeaderName(myBattleBoxes);
				String enemyLeaderName = findLeaderName(enBattleBoxes);
			    int selfFormationIdx = msg.optInt("pfnum");
				int enemyFormationIdx = msg.optInt("bfnum");
				selfLevel = msg.optInt("pflv");
				enemyLevel = msg.optInt("bflv");
				int int_id_self_temp = initData.optInt("selfpid");
				int int_id_enemy_temp = initData.optInt("enemypid");
				DebugLog.logVerbose(SuperBattle.logTag,"int_id_self_temp:"+int_id_self_temp+"===>int_id_enemy_temp:"+int_id_enemy_temp);
				// The id matching the current role goes first, so HeroCompareDialog receives the
				// local role's id as its first argument.
				if (int_id_self_temp == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
					roleIds = CommonUtils.appendInt(roleIds, int_id_self_temp);
					roleIds = CommonUtils.appendInt(roleIds, int_id_enemy_temp);
				} else {
					roleIds = CommonUtils.appendInt(roleIds, int_id_enemy_temp);
					roleIds = CommonUtils.appendInt(roleIds, int_id_self_temp);
				}
				DebugLog.printInts(roleIds,"intArr_id_mainRole");
			    selfRankPrefix = new Formation(selfFormationIdx).getName();
				enemyRankPrefix = new Formation(enemyFormationIdx).getName();
				// The side led by a character named like the current role keeps its raw positions
				// and is shown on the left; the other side's positions are shifted by 9, e.g.
				// enemy position 3 becomes 12 when the player leads selfbox.
				if(selfLeaderName != null &&  selfLeaderName.equals(GameData.getInstance().roles[GameData.roleIndex].name))
				{
					for(int i = 0; enBattlePos != null && i < enBattlePos.length; i++)
						enBattlePos[i] += 9;

					leftText = selfLeaderName;
					rightText = enemyLeaderName;
					selfAttacksFirst = true;
				} else {
					for(int i = 0; myBattlePos != null && i < myBattlePos.length; i++)
						myBattlePos[i] += 9;

					leftText = enemyLeaderName;
					rightText = selfLeaderName;
					selfAttacksFirst = false;
				}
				DebugLog.logInfo("获取大乱斗的战斗信息" ,"battleOrderForRp = "+battleOrderForRp+" ,enBattleBoxes = "+enBattleBoxes+",myBattleBoxes = "+myBattleBoxes+",enBattlePos = "+enBattlePos+",myBattlePos = "+myBattlePos);
				// The selfbox party and positions always go in first and the enemybox party
				// second, whichever side the player is on.
				battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), bCharacterbox, myBattlePos, aCharacterbox, enBattlePos, false, this);
				if(battle != null && battleOrderForRp != null)
					battle.startBattle(battleOrderForRp);
			} catch (Exception excep) {
				excep.printStackTrace();
			}
		}
	}

	// 找出编号不大于6的角色名
	private String findLeaderName(CharacterData characterbox[])
	{
		// Returns the first matching name, or an empty string when the array is null or no entry
		// qualifies.
		for(int i = 0; characterbox != null && i < characterbox.length; i++)
			if(characterbox[i].number <= 6)
				return characterbox[i].name;
		return "";
	}

	@Override
	public void close()
	{
	}

	private void initButtons()
	{
		if(skipButton == null)
		{
			skipButton = new Button2(getContext());
			skipButton.setFocusBackground(owner.menuButtonPressed);
			skipButton.setNormalBackground(owner.menuButton);
			skipButton.setText("跳过");
			skipButton.setClickListener(this);
		}
		if(okButton == null)
		{
			okButton = new Button2(getContext());
			okButton.setFocusBackground(owner.menuButtonPressed);
			okButton.setNormalBackground(owner.menuButton);
			okButton.setText("确定");
			okButton.setClickListener(this);
			okButton.setVisible(false);
		}
		if(compareButton == null)
		{
			compareButton = new Button2(getContext());
			compareButton.setFocusBackground(owner.menuButtonPressed);
			compareButton.setNormalBackground(owner.menuButton);
			compareButton.setText("对比");
			compareButton.setClickListener(this);
			compareButton.setVisible(false);
		}
	}

	/**
	 * With selfAttacksFirst, code 1 is a win and 2 a loss; otherwise they swap, e.g. code 1 with
	 * selfAttacksFirst false plays the lose music and sets resultLose. Any other code leaves
	 * result unchanged, keeping skip on screen.
	 */
	@Override
	public void onResult(int i, String s)
	{
		if(selfAttacksFirst)
		{
			if(i == 1)
			{
				App.getInstance().playMusic(GameData.winMusic, 100, false);
				result = resultWin;
			} else
			if(i == 2)
			{
				App.getInstance().playMusic(GameData.loseMusic, 100, false);
				result = resultLose;
			}
		} else
		if(i == 1)
		{
			App.getInstance().playMusic(GameData.loseMusic, 100, false);
			result = resultLose;
		} else
		if(i == 2)
		{
			App.getInstance().playMusic(GameData.winMusic, 100, false);
			result = resultWin;
		}
	}

	/**
	 * An open popup gets the touch first; otherwise the buttons, and the battle only when no
	 * button took it. The event is always reported as consumed.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event)
	{
		if(popup != null)
		{
			if(popup.onTouchEvent2(event))
				return true;
		} else
		if(skipButton != null && skipButton.onTouchEvent2(event) || okButton != null && okButton.onTouchEvent2(event) || compareButton != null && compareButton.onTouchEvent2(event));
		else if(battle != null)
			if(battle.onTouch(event));
		return true;
	}

	@Override
	public void recycle()
	{
	}

	/**
	 * All three buttons are hidden here and the next draw shows them again according to result.
	 * Skip with mode 1 or 2 forces a win or a loss. Confirm returns the owner to phase 2 with the
	 * city music. Compare opens the popup only when two role ids were parsed, and the method
	 * returns false for it and for any other widget.
	 */
	@Override
	public boolean handle(Widget widget)
	{
		boolean result = true;
		skipButton.setVisible(false);
		okButton.setVisible(false);
		compareButton.setVisible(false);
		if(widget == skipButton)
		{
			if(mode == 1)
			{
				App.getInstance().playMusic(GameData.winMusic, 100, false);
				this.result = resultWin;
			} else
			if(mode == 2)
			{
				App.getInstance().playMusic(GameData.loseMusic, 100, false);
				this.result = resultLose;
			}
		} else
		if(widget == okButton)
		{
			owner.phase = 2;
			owner.loadingView = null;
			App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
		} else
		{
			if(widget == compareButton && roleIds != null && roleIds.length == 2) {
				popup = HeroCompareDialog.show(getContext(), roleIds[0], roleIds[1], SuperBattle.getLayer4());
			}
			result = false;
		}
		return result;
	}
}
