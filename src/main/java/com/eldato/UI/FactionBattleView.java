/*
 * Plays one faction battle from a server JSON string, from loading screen to result popup. The
 * first draw builds the buttons, parses the JSON into a BattleManager2 and starts a timer that
 * later reveals the skip button. Later draws play the loading animation to its last frame, then
 * draw the battle every frame. The engine reports the outcome back through onResult, which
 * switches on the win or lose popup with confirm and compare buttons. Touches go first to an open
 * comparison dialog, then to the popup or skip button, and only otherwise to the battle.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

class FactionBattleView extends Widget implements ResultCallback {
	final FactionFightPanel owner;

	/**
	 * Delay given to the load CountdownTimer; when it fires, BattleLoadListener shows the skip
	 * button.
	 */
	private long loadTimeout = 5000L;

	/**
	 * The values 1–3 are stored in phase and 4–5 in mode, so the two fields never share a value.
	 */
	private byte stateInit = 1;

	private byte stateLoading = 2;

	private byte stateBattle = 3;

	private byte stateWin = 4;

	private byte stateLose = 5;

	/**
	 * Holds stateInit, stateLoading or stateBattle; it only moves forward through draw().
	 */
	private byte phase;

	private String selfName;

	private String enemyName;

	private Texture2D background;

	private Texture2D topBackground;

	private Texture2D bottomBackground;

	private Texture2D popupBackground;

	private Texture2D popupBackground2;

	private Texture2D pressedButtonImage;

	private Texture2D buttonImage;

	Button2 skipButton;

	private Button2 confirmButton;

	private Button2 compareButton;

	private String rawData;

	int result;

	private CountdownTimer loadTask;

	int[] resultIds;

	HeroCompareDialog resultView;

	/**
	 * Starts at 0, which matches neither stateWin nor stateLose, so no popup is drawn until
	 * onResult sets it.
	 */
	private byte mode;

	private String selfRankText = null;

	private String enemyRankText = null;

	private int selfCount;

	private int enemyCount;

	private int selfLevel;

	private int enemyLevel;

	BattleManager2 battleEngine;

	/**
	 * Returns the name of the first character whose number is 6 or less, or "" for a null array or
	 * no match; for numbers 8, 3, 5 it returns the second character's name.
	 */
	private String pickName(CharacterData[] characters) {
		String name = "";

		for (int i = 0; (characters != null)
				&& (i < characters.length); i++) {
			if (characters[i].number <= 6) {
				name = characters[i].name;
				break;
			}
		}
		return name;
	}

	/**
	 * On malformed JSON or an empty object nothing is set and battleEngine stays null, so the
	 * battle phase never draws. An exception partway through leaves every later field unset.
	 */
	private void parseData(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			DebugLog.print(FactionFightPanel.LOG_TAG
					+ "Battle(Context context, String strData) 出现异常!");
			e.printStackTrace();
		}
		if ((json != null) && (json.length() != 0)) {
			try {
				this.result = json.optInt("result");

				int[] battleOrder = CommonUtils
						.getIntArray(json, "random");
				JSONObject initData = json.getJSONObject("initdata");

				CharacterData[] enemyBox = MapEvent.parseBoxes(
						initData.getJSONArray("enemybox"),
						FactionFightPanel.getLayoutWidth());
				CharacterData[] selfBox = MapEvent.parseBoxes(
						initData.getJSONArray("selfbox"),
						FactionFightPanel.getLayoutWidth());

				int[] enemyPos = CommonUtils.getIntArray(
						initData, "enemypos");

				// enemy slots follow the own side's slots
				for (int j = 0; (enemyPos != null) && (j < enemyPos.length); j++) {
					// Enemy slots are shifted past the own side's slots, so enemypos 0 and 4
					// become 9 and 13.
					enemyPos[j] = (9 + enemyPos[j]);
				}

				int[] selfPos = CommonUtils.getIntArray(
						initData, "selfpos");

				this.selfName = pickName(selfBox);
				this.enemyName = pickName(enemyBox);

				this.selfCount = json.optInt("pfnum");
				this.enemyCount = json.optInt("bfnum");

				this.selfLevel = json.optInt("pflv");
				this.enemyLevel = json.optInt("bflv");

				int int_id_self_temp = initData
						.optInt("selfpid");
				int int_id_enemy_temp = initData
						.optInt("enemypid");

				DebugLog.logVerbose(FactionFightPanel.LOG_TAG,
						"int_id_self_temp:" + int_id_self_temp
								+ "===>int_id_enemy_temp:"
								+ int_id_enemy_temp);

				// the current player's role id always comes first
				if (int_id_self_temp == GameData.getInstance().roles[GameData.roleIndex]
						.getRoleId()) {
					// resultIds is appended to, not replaced; because parseData runs only once
					// from the init phase, it ends with exactly two ids, as the compare button
					// needs.
					this.resultIds = CommonUtils.appendInt(
							this.resultIds,
							int_id_self_temp);
					this.resultIds = CommonUtils.appendInt(
							this.resultIds,
							int_id_enemy_temp);
				} else {
					this.resultIds = CommonUtils.appendInt(
							this.resultIds,
							int_id_enemy_temp);
					this.resultIds = CommonUtils.appendInt(
							this.resultIds,
							int_id_self_temp);
				}

				DebugLog.printInts(this.resultIds, "intArr_id_mainRole");

				this.selfRankText = new Formation(this.selfCount).getName();
				this.enemyRankText = new Formation(this.enemyCount)
						.getName();

				DebugLog.logInfo("获取帮派战的信息", "battleOrder = "
						+ battleOrder + " ,enemyBox = " + enemyBox
						+ ",selfBox = " + selfBox + ",enemyPos = "
						+ enemyPos + ",battleSelfPos = " + selfPos);

				this.battleEngine = new BattleManager2(GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight(), selfBox,
						selfPos, enemyBox, enemyPos, false,
						this);
				// The battle only starts when the JSON carries a "random" order array.
				if ((this.battleEngine != null) && (battleOrder != null))
					this.battleEngine.startBattle(battleOrder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initButtons() {
		// The background is loaded only once; the other textures are fetched again on each call.
		if (this.background == null)
			this.background = ResourcePool.getTexture("/ui/competebg.jpg",
					-FactionFightPanel.getLayoutWidth());
		this.topBackground = ResourcePool.getTexture("/ui/menu_bg70.png",
				FactionFightPanel.getLayoutWidth());
		this.bottomBackground = ResourcePool.getTexture("/ui/menu_bg71.png",
				FactionFightPanel.getLayoutWidth());
		this.pressedButtonImage = ResourcePool.getTexture(
				"/btn/menu_btn01press.png", FactionFightPanel.getLayoutWidth());
		this.buttonImage = ResourcePool.getTexture("/btn/menu_btn01.png",
				FactionFightPanel.getLayoutWidth());
		this.skipButton = new Button2(getContext());
		this.skipButton.setNormalBackground(this.buttonImage);
		this.skipButton.setFocusBackground(this.pressedButtonImage);
		// Hidden until the load timer fires, so the battle can't be skipped straight away.
		this.skipButton.setVisible(false);
		this.skipButton.setText("跳过");
		this.skipButton.setClickListener(new SkipClickListener(this));
		this.confirmButton = new Button2(getContext());
		this.confirmButton.setNormalBackground(this.buttonImage);
		this.confirmButton.setFocusBackground(this.pressedButtonImage);
		this.confirmButton.setText("确定");
		this.confirmButton.setClickListener(new ConfirmClickListener2(this));
		this.compareButton = new Button2(getContext());
		this.compareButton.setNormalBackground(this.buttonImage);
		this.compareButton.setFocusBackground(this.pressedButtonImage);
		this.compareButton.setText("对比");
		this.compareButton.setClickListener(new CompareClickListener(this));
	}

	public FactionBattleView(FactionFightPanel panel,
			Context context, String data) {
		super(context);
		this.owner = panel;
		this.rawData = data;
		// Parsing waits for the first draw() call; the constructor only keeps the raw string.
		this.phase = this.stateInit;
	}

	@Override
	public void onResult(int code, String message) {
		// Code 1 is a win and code 2 a loss; any other code changes nothing. The result music is
		// played without looping.
		if (code == 1) {
			App.getInstance().playMusic(GameData.winMusic, 100, false);
			this.mode = this.stateWin;
		} else if (code == 2) {
			App.getInstance().playMusic(GameData.loseMusic, 100, false);
			this.mode = this.stateLose;
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		if (this.phase == this.stateInit) {
			// This block runs once: phase leaves stateInit at its end.
			initButtons();
			if (CityScene.getInstance().loadingAnim != null) {
				CityScene.getInstance().loadingAnim.setFrame(0);

				short[] frameRect = CityScene.getInstance().loadingAnim
						.getBounds();
				if (frameRect != null) {
					short frameWidth = frameRect[2];
					short frameHeight = frameRect[3];
					// The frame is stretched to fill the view: a 400×240 frame in an 800×480 view
					// gets a scale of 2.0 on both axes.
					float scaleX = (float) GlDrawer.getViewWidth() / frameWidth;
					float scaleY = (float) GlDrawer.getViewHeight() / frameHeight;

					CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
				} else {
					CityScene.getInstance().loadingAnim.draw(gl);
				}

				CityScene.getInstance().drawLoadingText(gl, "加载中",
						false);
			}
			parseData(this.rawData);
			// Repeated visits reuse the existing timer by restarting it rather than registering a
			// second one with TimerManager.
			if (this.loadTask == null) {
				this.loadTask = new CountdownTimer(
						TimerManager.getInstance(), this.loadTimeout,
						new BattleLoadListener(this));
				TimerManager.getInstance().addTimer(this.loadTask);
			} else {
				this.loadTask.restart(this.loadTimeout);
			}
			this.phase = this.stateLoading;
		}

		// The loading phase only advances while loadingAnim exists.
		if ((this.phase == this.stateLoading)
				&& (CityScene.getInstance().loadingAnim != null)) {
			short[] frameRect = CityScene.getInstance().loadingAnim.getBounds();
			if (frameRect != null) {
				short frameWidth = frameRect[2];
				short frameHeight = frameRect[3];
				float scaleX = (float) GlDrawer.getViewWidth() / frameWidth;
				float scaleY = (float) GlDrawer.getViewHeight() / frameHeight;
				CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
			} else {
				CityScene.getInstance().loadingAnim.draw(gl);
			}

			// On frame 0 a random in-battle track starts looping; randomInt is given 0 and length
			// − 1 as its bounds.
			if (CityScene.getInstance().loadingAnim.getFrame() == 0)
				App.getInstance().playMusic(
					 GameData.inBattleSounds[CommonUtils.randomInt(0,
							GameData.inBattleSounds.length - 1)], 100, true);

			CityScene.getInstance().loadingAnim.advance(true);

			// Once the last frame is reached the view switches to the battle and rewinds the
			// animation for its next use.
			if (CityScene.getInstance().loadingAnim.getFrame() >= CityScene
					.getInstance().loadingAnim.getFrameCount() - 1) {
				this.phase = this.stateBattle;
				CityScene.getInstance().loadingAnim.setFrame(0);
			}

			CityScene.getInstance().drawLoadingText(gl, "加载中", true);
		}

		if ((this.phase == this.stateBattle) && (this.battleEngine != null)) {
			// Units only step on even frame counts, so the battle runs at half the render rate.
			if (CityScene.frameCounter % 2 == 0)
				this.battleEngine.tickUnits();
			if (this.background != null)
				this.background.draw(gl, 0, 0, 20);
			if (this.topBackground != null) {
				this.topBackground.draw(gl, 0, 0, 20);
			}

			this.owner.textPaint.setColor(-1);
			if (this.bottomBackground != null) {
				this.bottomBackground.draw(gl,
						GlDrawer.getViewWidth(), 0, 24);
			}

			this.owner.textPaint.setTextSize(13.0F);
			this.owner.textPaint.setColor(-1447870);

			// The names sit 63 units in from the left and right edges, vertically centred on the
			// top bar.
			GlDrawer.getInstance(gl).drawText5(gl,
					this.selfName, getX() + 63,
					getY() + this.topBackground.getHeight() / 2 - 7, 6,
					this.owner.textPaint);

			GlDrawer
					.getInstance(gl)
					.drawText5(
							gl,
							this.enemyName,
							GlDrawer.getViewWidth() - 63,
							getY() + this.topBackground.getHeight()
									/ 2 - 7, 10,
							this.owner.textPaint);

			this.owner.textPaint.setTextSize(12.0F);
			this.owner.textPaint.setColor(-2442679);

			int fontHeight = Tools.getFontHeight(this.owner.textPaint);

			// The rank line is placed one font height below the name line, so it depends on the
			// text size set just above.
			GlDrawer.getInstance(gl).drawText5(gl,
					this.selfRankText + this.selfLevel + "级",
					getX() + 63,
					getY() + this.topBackground.getHeight()
							/ 2 + fontHeight - 5,
					6, this.owner.textPaint);

			GlDrawer.getInstance(gl).drawText5(
					gl,
					this.enemyRankText + this.enemyLevel + "级",
					GlDrawer.getViewWidth() - 63,
					getY() + this.topBackground.getHeight() / 2
							+ fontHeight - 5, 10,
					this.owner.textPaint);

			// drawBattle draws with the shared panel paint at size 14, and the size is set back to
			// 15 afterwards for the buttons.
			this.owner.textPaint.setTextSize(14.0F);
			this.battleEngine.drawBattle(gl);
			this.owner.textPaint.setTextSize(15.0F);

			// The skip button is pinned to the bottom-right corner of the view.
			this.skipButton.setPosition(
					GlDrawer.getViewWidth()
							- this.skipButton.getWidth2(),
					GlDrawer.getViewHeight()
							- this.skipButton.getHeight2());
			this.skipButton.draw(gl);
			if (this.mode == this.stateLose) {
				if (this.popupBackground == null) {
					this.popupBackground = ResourcePool.getTexture(
							"/ui/menu_bg68.png", FactionFightPanel.getLayoutWidth());
				}
				if (this.popupBackground != null)
					this.popupBackground.draw(gl,
							GlDrawer.getViewWidth() / 2,
							GlDrawer.getViewHeight() / 2, 3);
				// Confirm sits half a button width right of centre and compare one and a half
				// widths left of it, both measured with the confirm button's width. With an
				// 800-wide view and 100-wide buttons, confirm is at x = 450 and compare at x =
				// 250.
				this.confirmButton.setPosition(
						GlDrawer.getViewWidth() / 2
								+ this.confirmButton.getWidth2() / 2,
						GlDrawer.getViewHeight() / 2
								+ this.popupBackground.getHeight() / 2
								- this.confirmButton.getHeight2() / 2 - 35);

				this.confirmButton.draw(gl);
				this.compareButton.setPosition(
						GlDrawer.getViewWidth() / 2
								- 3 * this.confirmButton.getWidth2() / 2,
						GlDrawer.getViewHeight() / 2
								+ this.popupBackground.getHeight() / 2
								- this.confirmButton.getHeight2() / 2 - 35);

				this.compareButton.draw(gl);
			} else if (this.mode == this.stateWin) {
				if (this.popupBackground2 == null) {
					this.popupBackground2 = ResourcePool
							.getTexture("/ui/menu_bg67.png", FactionFightPanel.getLayoutWidth());
				}
				// Unlike the lose branch, this draw is not guarded by a null check on the texture.
				this.popupBackground2.draw(gl,
						GlDrawer.getViewWidth() / 2,
						GlDrawer.getViewHeight() / 2, 3);
				this.confirmButton.setPosition(
						GlDrawer.getViewWidth() / 2
								+ this.confirmButton.getWidth2() / 2,
						GlDrawer.getViewHeight() / 2
								+ this.popupBackground2.getHeight() / 2
								- this.confirmButton.getHeight2() / 2 - 35);

				this.confirmButton.draw(gl);
				this.compareButton.setPosition(
						GlDrawer.getViewWidth() / 2
								- 3 * this.confirmButton.getWidth2() / 2,
						GlDrawer.getViewHeight() / 2
								+ this.popupBackground2.getHeight() / 2
								- this.confirmButton.getHeight2() / 2 - 35);

				this.compareButton.draw(gl);
			}

			// The comparison dialog is drawn last so it sits over the popup, and it is dropped
			// once it reports itself removed.
			if (this.resultView != null) {
				this.resultView.draw(gl);
				if (this.resultView.isRemoved())
					this.resultView = null;
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// An open comparison dialog takes every touch, so nothing beneath it reacts.
		if (this.resultView != null) {
			this.resultView.onTouchEvent2(event);
			return true;
		}
		boolean handled;
		if (this.mode == this.stateWin || this.mode == this.stateLose) {
			// Confirm is tried first; compare only sees the touch when confirm did not take it.
			handled = ((this.confirmButton != null)
					&& this.confirmButton
							.onTouchEvent2(event))
					|| (this.compareButton != null && this.compareButton
							.onTouchEvent2(event));
		} else {
			handled = this.skipButton != null
					&& this.skipButton.onTouchEvent2(event);
		}

		// the battle only gets the touch when no button took it
		if (!handled && this.battleEngine != null) {
			this.battleEngine.onTouch(event);
		}

		// Always true, so touches never fall through to widgets behind this view.
		return true;
	}

	@Override
	public void recycle() {
	}
}
