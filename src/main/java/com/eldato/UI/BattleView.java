/*
 * Runs one battle screen as a small state machine that moves forward on each draw call. On the
 * first frame it parses the JSON battle data and builds a BattleManager2, passing itself in as the
 * result callback. It then plays the loading animation until its last frame, and after that it
 * ticks and draws the battle with a skip button. When the battle manager reports a win or a loss
 * through onResult, a result panel with a confirm button replaces the skip button. Touches go
 * first to the skip button, then to the confirm button, then to the battle; either button sets
 * game.state to 4 and brings back the city music.
 */
package com.eldato.UI;
import com.eldato.bbs.BbsApi;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BattleView extends Widget implements ClickListener,com.eldato.XianMo_OL.ResultCallback{
	
	String selfTitle = "";
	String enemyTitle = "";
	int selfLevel = 0;
	int enemyLevel = 0;
	
	
	/**
	 * State codes are 0 idle, 1 loading and 2 ready. draw only moves forward (idle, then loading,
	 * then ready) and never goes back.
	 */
	private int stateReady = 2;
	private int stateIdle = 0;
	private int stateLoading = 1;
	private int state = stateIdle;
	private Button2 skipButton;
	private Button2 confirmButton;
	private String selfInfo = "";
	private String enemyInfo = "";
	private String dataString;//战斗数据
	/**
	 * Stays -1 until onResult reports a win (choiceFirst, 0) or a loss (choiceSecond, 1). While it
	 * is -1 the skip button is drawn instead of a result panel.
	 */
	private int choice = -1;
	private int choiceFirst = 0;
	private int choiceSecond = 1;
	private boolean dataReady;//加载完成
	private boolean battleMusicStarted;
	com.eldato.XianMo_OL.BattleManager2 battle;
	private com.eldato.XianMo_OL.CharacterData[] selfBoxes = null;
	private com.eldato.XianMo_OL.CharacterData[] enemyBoxes = null;
	final GameContext2 game;
	
	/**
	 * Only stores the raw data. Parsing is put off until the first draw call, in the idle state.
	 */
	public BattleView(GameContext2 game, Context context, String dataString,BbsApi chooser){
		super(context);
		this.game = game;		
		this.chooser = chooser;
		this.dataString = dataString;
	}

	private BbsApi chooser;
	/**
	 * If the string is not valid JSON, json stays null and nothing below runs, so battle stays
	 * null. In the ready state draw then shows nothing, and a touch release leaves the screen
	 * through handle(confirmButton).
	 */
	private void parseBattle(String strData) {

		JSONObject json = null;
		try {
			json = new JSONObject(strData);
		} catch (JSONException e) {
			com.eldato.XianMo_OL.DebugLog.print(
					GameContext2.TAG
					+ "Battle(Context context, String strData) 出现异常!"
					);
			e.printStackTrace();
		}

		// An empty JSON object is skipped in the same way as a parse failure.
		if (json != null && json.length() != 0) {

			try {

				int[] battleOrderForRp = com.eldato.XianMo_OL.CommonUtils.getIntArray(json, "random");
				JSONObject initData = json.getJSONObject("initdata");

				// Enemy boxes go through this class's parseBoxes, which tags NPCs by name, while
				// self boxes go through MapEvent.parseBoxes. Both get GameContext2.am() as their
				// level.
				com.eldato.XianMo_OL.CharacterData[] enBattleBoxes = parseBoxes(initData
						.getJSONArray("enemybox"),GameContext2.am());// 敌人box数据
				com.eldato.XianMo_OL.CharacterData[] myBattleBoxes = MapEvent.parseBoxes(initData
						.getJSONArray("selfbox"),GameContext2.am());// 自己box数据
				int[] enBattlePos = com.eldato.XianMo_OL.CommonUtils.getIntArray(initData, "enemypos");
				int[] myBattlePos = com.eldato.XianMo_OL.CommonUtils.getIntArray(initData, "selfpos");

				selfBoxes = myBattleBoxes;
				enemyBoxes = enBattleBoxes;
				
				//获取自己的战斗名字
				String sb = this.pickBoxName(myBattleBoxes);
				//获取敌人的战斗名字
				String enemyBoxName = this.pickBoxName(enBattleBoxes);
				//获取双方的阵法
				int pfnum = json.optInt("pfnum");
				int bfnum = json.optInt("bfnum");
				
				selfLevel = json.optInt("pflv");
				enemyLevel = json.optInt("bflv");
				
				
				com.eldato.XianMo_OL.Formation formation = new com.eldato.XianMo_OL.Formation(pfnum);
				selfTitle = formation.getName();
				
				com.eldato.XianMo_OL.Formation formationEnemy = new com.eldato.XianMo_OL.Formation(bfnum);
				enemyTitle = formationEnemy.getName();

				// Each enemy position is shifted by 9 before it reaches BattleManager2; for
				// example, 0 becomes 9 and 4 becomes 13.
				for (int i = 0; enBattlePos != null && i < enBattlePos.length; i++) {
					enBattlePos[i] = enBattlePos[i] + 9;
				}
				
				selfInfo = sb;
				enemyInfo = enemyBoxName;
				dataReady = true;

				com.eldato.XianMo_OL.DebugLog.logInfo("获取大乱斗的战斗信息", "battleOrderForRp = " + battleOrderForRp
						+ " ,enBattleBoxes = " + enBattleBoxes + ",myBattleBoxes = "
						+ myBattleBoxes + ",enBattlePos = " + enBattlePos + ",myBattlePos = "
						+ myBattlePos);

				if (myBattleBoxes != null) {
					for (int i = 0; myBattleBoxes != null && i < myBattleBoxes.length; i++) {
						com.eldato.XianMo_OL.DebugLog.logInfo("自己战斗属性箱------->", myBattleBoxes[i].name + "-->"
								+ myBattleBoxes[i].number);
					}
				}

				if (myBattlePos != null) {
					for (int i = 0; i < myBattlePos.length; i++) {
						com.eldato.XianMo_OL.DebugLog.logInfo("自己战斗位置------->", myBattlePos[i] + "");
					}
				}

				if (enBattleBoxes != null) {
					for (int i = 0; enBattleBoxes != null && i < enBattleBoxes.length; i++) {
						com.eldato.XianMo_OL.DebugLog.logInfo("敌人战斗属性箱------->", enBattleBoxes[i].name + "-->"
								+ enBattleBoxes[i].number + "--->enBattleBoxes[i].file"
								+ enBattleBoxes[i].skillName);
					}
				}

				if (enBattlePos != null) {
					for (int i = 0; enBattlePos != null && i < enBattlePos.length; i++) {
						com.eldato.XianMo_OL.DebugLog.logInfo("敌人战斗位置------->", enBattlePos[i] + "");
					}
				}
				// Passing this as the last argument lets BattleManager2 report the outcome back
				// through onResult.
				battle = new com.eldato.XianMo_OL.BattleManager2(com.eldato.graphics.GlDrawer.getViewWidth(), com.eldato.graphics.GlDrawer.getViewHeight(),
						myBattleBoxes, myBattlePos, enBattleBoxes, enBattlePos, false,this) ;

				// Without a "random" array the manager is still created and drawn, but startBattle
				// is never called.
				if (battle != null && battleOrderForRp != null)
					battle.startBattle(battleOrderForRp);

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the name of the first box whose number is at most 6; for example, numbers [8, 3, 5]
	 * give the name of the second box. Returns "" when the array is null or no box qualifies.
	 */
	private String pickBoxName(com.eldato.XianMo_OL.CharacterData[] boxes){

		String boxName = "";
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			if (boxes[i].number <= 6) {
				boxName = boxes[i].name;
				break;
			}
		}
		return boxName;
	
	}
	
	/**
	 * Linear search of GameContext2.ap. Null entries never match, and the result is -1 when the
	 * table is null or the name is absent.
	 */
	private int indexOfName(String a_name) {
		// 在静态名称表中查找
		for (int i = 0; GameContext2.ap != null && i < GameContext2.ap.length; i++) {

			String curName = GameContext2.ap[i];

			if (curName != null && curName.equals(a_name)) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Lazily creates each button once; draw calls this every frame. Both buttons share the game.E
	 * and game.D backgrounds, and game.D's size is later used to place them.
	 */
	private void initButtons(){
		if(skipButton == null){
			skipButton = new Button2(this.getContext());
			
			skipButton.setFocusBackground(game.E);
			skipButton.setNormalBackground(game.D);
			skipButton.setText("跳过");
			skipButton.setVisible(false);
			skipButton.setClickListener(this);
		}
		if(confirmButton == null){
			confirmButton = new Button2(this.getContext());
			
			confirmButton.setFocusBackground(game.E);
			confirmButton.setNormalBackground(game.D);
			confirmButton.setText("确定");
			confirmButton.setClickListener(this);
		}
	}

	@Override
	public void onResult(int result,String extraData) {
		// Only 1 (win) and 2 (lose) set choice. Any other value leaves choice at -1, so the skip
		// button keeps showing.
		if(result == 1){
			App.getInstance().playMusic(com.eldato.XianMo_OL.GameData.winMusic, 100, false);
			// choiceFirst selects the menu_bg67 panel in draw, and choiceSecond the menu_bg68
			// panel.
			choice = choiceFirst;
		}else if(result == 2){
			App.getInstance().playMusic(com.eldato.XianMo_OL.GameData.loseMusic, 100, false);
			choice = choiceSecond;
		}
	}
	
	@Override
	public void draw(GL10 gl){
		
		// Both buttons are hidden at the start of every frame, so only the button drawn in this
		// frame ends up visible.
		initButtons();
		skipButton.setVisible(false);
		confirmButton.setVisible(false);
		
		// The idle frame draws loading frame 0 and then parses synchronously in the same call.
		// Parsing happens even when loadingAnim is null.
		if(this.state == stateIdle){//初始化，播放过渡动画
			if (com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim != null) {
				com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim.setFrame(0);

				short[] animSize = com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim
						.getBounds();
				if (animSize != null) {
					short srcWidth = animSize[2];
					short srcHeight = animSize[3];

					// Stretches the animation to fill the view; for example, a 400-wide frame in
					// an 800-wide view gives widthScale 2.0.
					float widthScale = (float) com.eldato.graphics.GlDrawer
							.getViewWidth()
							/ srcWidth;
					float heightScale = (float) com.eldato.graphics.GlDrawer
							.getViewHeight()
							/ srcHeight;
					com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim.drawScaled(gl,
							widthScale, heightScale);
				} else {
					com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim.draw(gl);
				}

				com.eldato.XianMo_OL.CityScene.getInstance().drawLoadingText(gl, "加载中", false);
			}
			
			parseBattle(this.dataString);
			this.state = this.stateLoading;
		}
		
		// The move to the ready state happens inside the loadingAnim null check, so with no
		// animation the view stays in the loading state.
		if(this.state == stateLoading){//加载中
			if (com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim != null) {
				short[] animSize = com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim.getBounds();
				if (animSize != null) {
					short srcWidth = animSize[2];
					short srcHeight = animSize[3];

					float widthScale = (float) com.eldato.graphics.GlDrawer
							.getViewWidth()
							/ srcWidth;
					float heightScale = (float) com.eldato.graphics.GlDrawer
							.getViewHeight()
							/ srcHeight;
					
					com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim.drawScaled(gl,
							widthScale, heightScale);
				} else {
					com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim.draw(gl);
				}
				// A random in-battle track is chosen and played once, on the first loading frame.
				if (!battleMusicStarted) {
					battleMusicStarted = true;
					String sound = com.eldato.XianMo_OL.GameData.inBattleSounds[com.eldato.XianMo_OL.CommonUtils.randomInt(0,
							com.eldato.XianMo_OL.GameData.inBattleSounds.length - 1)];
					App.getInstance().playMusic(sound, 100, true);
				}
				com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim.advance(true);

				// For a 12-frame animation, the state becomes ready once frame 11 is reached. The
				// frame is reset to 0 so the shared animation starts clean next time.
				if (com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim.getFrame() >= com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim.getFrameCount() - 1) {
					this.state = this.stateReady;
					com.eldato.XianMo_OL.CityScene.getInstance().loadingAnim.setFrame(0);
				}
				com.eldato.XianMo_OL.CityScene.getInstance().drawLoadingText(gl, "加载中", true);
			}
			
		}
		
		// Ready with a null battle draws nothing at all.
		if (this.state == this.stateReady && battle!= null) {

			// Units advance only when CityScene.frameCounter is even, that is, on every second
			// frame.
			if (com.eldato.XianMo_OL.CityScene.frameCounter % 2 == 0 && battle != null) {
				battle.tickUnits();
			}
			// These textures are cached on game fields, so they are loaded once and reused by
			// later frames.
			if(game.aM == null){
				game.aM = com.eldato.graphics.ResourcePool.getTexture("/ui/competebg.jpg", -GameContext2.am());
			}
			if(game.aM != null){
				game.aM.draw(gl, 0,0 , 20);
			}
			
			if(game.aN == null){
				game.aN = com.eldato.graphics.ResourcePool.getTexture("/ui/menu_bg70.png", GameContext2.am());
			}
			
			if(game.aN != null){
				game.aN.draw(gl, 0,0 , 20);
			}
			game.V.setColor(0xffffffff);
			if(game.aO == null){
				game.aO = com.eldato.graphics.ResourcePool.getTexture("/ui/menu_bg71.png", GameContext2.am());
			}
			
			if(game.aO != null){
				game.aO.draw(gl, com.eldato.graphics.GlDrawer.getViewWidth(),0 , 24);
			}
			
			game.V.setTextSize(13);
			//自己的名称显示
			game.V.setColor(0xffe9e842);
			// The self name sits 63 px from the left and the enemy name 63 px from the right edge.
			// Both are vertically centred on menu_bg70 and raised 7 px.
			com.eldato.graphics.GlDrawer.getInstance(gl).drawText5(gl, selfInfo,
					getX() + 63, getY()+game.aN .getHeight() / 2 - 7, 6, game.V);
			

			com.eldato.graphics.GlDrawer.getInstance(gl).drawText5(gl, enemyInfo,
					com.eldato.graphics.GlDrawer.getViewWidth() - 63, getY()+game.aN.getHeight() / 2
							- 7, 10, game.V);
			
			game.V.setTextSize(12);
			game.V.setColor(0xffdaba49);
			
			game.V.setTextSize(14);
			battle.drawBattle(gl);

			game.V.setTextSize(15);
			

			//绘制跳过
			if(this.choice==-1){
				skipButton.setVisible(true);
				skipButton.setPosition(com.eldato.graphics.GlDrawer.getViewWidth()-game.D.getWidth(), com.eldato.graphics.GlDrawer.getViewHeight()-game.D.getHeight());
				skipButton.draw(gl);
			}
			
			//结果绘制
			if(this.choice != -1){

				if(this.choice == this.choiceSecond){
					if(game.aP == null){
						game.aP = com.eldato.graphics.ResourcePool.getTexture("/ui/menu_bg68.png", GameContext2.am());
					}
					if(game.aP != null){
						game.aP.draw(gl, com.eldato.graphics.GlDrawer.getViewWidth()/2,com.eldato.graphics.GlDrawer.getViewHeight()/2 , 3);
					}
					// Centres the button horizontally and sets it near the bottom of the panel.
					// For example, with a view height of 480, a panel of 200 and a button of 60:
					// 240 + 100 - 30 - 35 = 275.
					int confirmX = com.eldato.graphics.GlDrawer.getViewWidth()/2 - game.D.getWidth()/2;
					int confirmY = com.eldato.graphics.GlDrawer.getViewHeight()/2 + game.aP.getHeight()/2 - game.D.getHeight()/2 - 35;
					confirmButton.setPosition(confirmX, confirmY);
					confirmButton.setVisible(true);
					confirmButton.draw(gl);
				}else if(this.choice == this.choiceFirst){
					if(game.aQ == null){
						game.aQ = com.eldato.graphics.ResourcePool.getTexture("/ui/menu_bg67.png", GameContext2.am());
					}
					game.aQ.draw(gl, com.eldato.graphics.GlDrawer.getViewWidth()/2,com.eldato.graphics.GlDrawer.getViewHeight()/2 , 3);
					int confirmX = com.eldato.graphics.GlDrawer.getViewWidth()/2 - game.D.getWidth()/2;
					int confirmY = com.eldato.graphics.GlDrawer.getViewHeight()/2 + game.aQ.getHeight()/2 - game.D.getHeight()/2 - 35;
					confirmButton.setVisible(true);
					confirmButton.setPosition(confirmX, confirmY);
					confirmButton.draw(gl);
				}
			}
			
		}
	}

	/**
	 * Returns true for every event, so touches never pass through this view. The skip button is
	 * checked first, then the confirm button, then the battle.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event){
		if(skipButton!=null && skipButton.onTouchEvent2(event)){
			return true;
		}
		if(confirmButton!=null && confirmButton.onTouchEvent2(event)){
			return true;
		}
		// With no battle, a touch release in the ready state acts as a confirm press, so a failed
		// parse still lets the player leave.
		if(this.battle==null){		
			if(this.state == this.stateReady && event.getAction() == MotionEvent.ACTION_UP){
				handle(confirmButton);
			}
			return true;
		}
		if (this.battle.onTouch(event)) {
			return true;
		}
		return true;
	}
	
	/**
	 * Both buttons end the same way: game.state becomes 4, game.ax is cleared and the city track
	 * resumes looping. Any other widget returns false, though both buttons are still hidden first.
	 */
	@Override
	public boolean handle(Widget widget){
		
		boolean succ = true;
		skipButton.setVisible(false);
		confirmButton.setVisible(false);
		
		if(widget == skipButton){
			// 跳过战斗按钮，恢复城市背景音乐
			game.state = 4;
			game.ax = null;
			App.getInstance().playMusic(com.eldato.XianMo_OL.CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
		}else if(widget == confirmButton){
			
			game.state = 4;
			game.ax = null;
			App.getInstance().playMusic(com.eldato.XianMo_OL.CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
		}else{
			succ = false;
		}
		
		return succ;
	}
	
	@Override
	public void close() {
	}
	
	@Override
	public void recycle() {
	}
	
	/**
	 * Builds one CharacterData per array element, giving each box the level battleBoxLv and a
	 * maxHp of 0. If an element throws, it keeps whatever was filled before the exception and the
	 * loop goes on. A null array gives null.
	 */
	public com.eldato.XianMo_OL.CharacterData[] parseBoxes(JSONArray boxArray, int battleBoxLv) {

		com.eldato.XianMo_OL.CharacterData[] boxes = null;
		int i = 0;

		if (boxArray != null) {
			boxes = new com.eldato.XianMo_OL.CharacterData[boxArray.length()];

			for (i = 0; boxes != null && i < boxArray.length(); i++) {
				boxes[i] = new com.eldato.XianMo_OL.CharacterData();
				JSONArray data;
				try {
					data = boxArray.optJSONArray(i);
					boxes[i].fromJsonArray(data);

					// A name found in GameContext2.ap marks the box as an NPC and takes its
					// skillName from aq at the same index. Any other box gets its skillName from
					// Partner2.getDescById(number).
					int index = indexOfName(boxes[i].name);
					if (index != -1) {
						// When the index is past the end of aq, skillName is left as parsed, but
						// the box is still marked as an NPC.
						if (index > -1 && GameContext2.aq != null && index < GameContext2.aq.length) {
							String name = GameContext2.aq[index];
							boxes[i].skillName = name;
						}
						boxes[i].isNpc = true;
					} else {
						String values = com.eldato.XianMo_OL.Partner2.getDescById(boxes[i].number);
						boxes[i].skillName = values;
						boxes[i].isNpc = false;
					}

					boxes[i].maxHp = 0;
					boxes[i].level = battleBoxLv;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return boxes;
	}

}
