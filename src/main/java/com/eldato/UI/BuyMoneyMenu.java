/*
 * Shows a popup where the player spends gold on two daily-limited purchases: the drink button buys
 * power, and the shake button's gain is shown from the copper table. It also sends the purchase
 * requests to the server. Prices, gains, VIP thresholds and daily caps come from static tables
 * that loadConfig fills from a text resource, and draw reads the entry for today's use count on
 * every frame. One shared instance is reused: getInstance(context) resets initState to 0, the next
 * draw runs initUi to compute caps and, on first use, load textures and buttons. Recycle frees the
 * window's textures and drops the instance. While a request is pending every touch is swallowed.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class BuyMoneyMenu extends Widget {

	final static String TAG=BuyMoneyMenu.class.getSimpleName()+" ";
	private static BuyMoneyMenu instance;
	/**
	 * 0 means initUi must run on the next draw; initUi sets 1, which also enables the lower part
	 * of draw.
	 */
	private byte initState;
	SpriteAnimation powerAnim, copperAnim;
	private Texture2D background, goldIcon;
	private Texture2D closeNormal,closePressed;
private Button2 closeButton;
	private Texture2D helpNormal,helpPressed;
	private HelpButton helpButton;	
	private Texture2D closeIcon,closeIconPressed;
	Texture2D drinkBtnNormal,drinkBtnEnabled,drinkBtnPressed,drinkBtnEnabledPressed;
	Button2 drinkButton;
	Button2 shakeButton;
	boolean copperAnimPlaying, powerAnimPlaying, requestPending;
	/**
	 * Parallel tables filled row by row by loadConfig: one index across copperOptions,
	 * copperVipLevels, goldCosts and powerGains comes from one "power:" row, and likewise for the
	 * "gold:" and "money:" groups.
	 */
	private static int[] copperOptions;
	static int[] copperVipLevels;
	private static int[] goldCosts;
	private static int[] powerGains;
	private static int[] goldGains;
	private static int[] goldVipLevels;
	private static int[] powerCostsByVip;//摇一摇消耗
	static boolean confirmPowerPrompt = true, confirmGoldPrompt = true;
	private Paint paint = Tools.createPaint(Paint.Style.FILL, 15);
	/**
	 * Three hit boxes {x, y, width, height} in screen coordinates for the money, gold and energy
	 * labels; draw fills them, so they stay null until the panel has drawn once in state 1.
	 */
	private int[][] slotRects ;
	/**
	 * Recomputed on every draw from today's use counts; 0 when a table is missing or already
	 * exhausted.
	 */
	int powerGain, copperCost, goldCost, goldValue;//体力、铜钱、金锭
	/**
	 * Daily caps set in initUi: maxGoldPerDay limits the drink button and maxPowerPerDay the shake
	 * button.
	 */
	public int maxPowerPerDay,maxGoldPerDay;
	private static int[] moneyGains;
	private static int[] moneyCosts;

	private BuyMoneyMenu(Context context) {
		super(context);
		paint.setFakeBoldText(true);
	}

	/**
	 * Returns null before the first getInstance(context) call or after recycle.
	 */
	public static BuyMoneyMenu getInstance() {
		return instance;
	}

	public static BuyMoneyMenu getInstance(Context context) {
		if (instance == null) {
			instance = new BuyMoneyMenu(context);
		}
		// A reused instance is made visible again and sent back to state 0, so the next draw
		// recomputes the daily caps for the current VIP level.
		instance.setRemoved(false);
		instance.setVisible(true);
		instance.initState = 0;
		return instance;
	}

	public static int getWindowId() {
		return 1044;
	}

	public static void releaseIfActive() {
		if (instance != null) {
			instance.recycle();
		}
	}

	/**
	 * Each group runs from its marker to the next "end" with tab-separated columns; a missing
	 * resource or group leaves the matching tables as they were.
	 */
	public static void loadConfig(){
		String config=Tools.readTextResource("/data/buymoney.txt");
		if(config!=null){
			String [][] powers=Tools.parseStringTable(config, "power:", "end", null, "\t");
			String [][] golds=Tools.parseStringTable(config,"gold:", "end", null, "\t");
			String [][] moneys=Tools.parseStringTable(config,"money:","end",null,"\t");
			if (powers != null) {
				for (int j = 0; j < powers.length; j++) {
					copperOptions = Tools.appendInt(copperOptions,Tools.parseInt(powers[j][0]));
					copperVipLevels = Tools.appendInt(copperVipLevels,Tools.parseInt(powers[j][1]));
					goldCosts = Tools.appendInt(goldCosts,Tools.parseInt(powers[j][2]));
					powerGains = Tools.appendInt(powerGains,Tools.parseInt(powers[j][3]));
				}
			}		
			if (golds != null) {
				for (int j = 0; j < golds.length; j++) {
					goldGains = Tools.appendInt(goldGains,Tools.parseInt(golds[j][0]));
					goldVipLevels = Tools.appendInt(goldVipLevels,Tools.parseInt(golds[j][1]));
					powerCostsByVip = Tools.appendInt(powerCostsByVip,Tools.parseInt(golds[j][2]));
				}
			}
			if (moneys != null) {
				for (int j = 0; j < moneys.length; j++) {
					moneyGains = Tools.appendInt(moneyGains,Tools.parseInt(moneys[j][0]));
					moneyCosts = Tools.appendInt(moneyCosts,Tools.parseInt(moneys[j][1]));
				}
			}
		
		}
	}
	/**
	 * Returns the goldGains entry of the last row whose VIP level the player meets. With
	 * goldVipLevels {0,3,6}, goldGains {2,4,6} and VIP 4, rows 0 and 1 qualify and 4 is returned.
	 * If no row qualifies the result is 0.
	 */
	public static  int getPowerGain(){
		if(goldGains==null||goldVipLevels==null)return 0;
		int powerGain=0;
		for(int i=0;i<goldVipLevels.length;i++){
			if(goldVipLevels[i]<=GameData.getInstance().vipLevel){
				powerGain=goldGains[i];
			}
		}
		return powerGain;
	}
	/**
	 * Same rule over copperOptions and copperVipLevels; initUi uses it as the drink button's daily
	 * cap.
	 */
	public static int getCopperGain(){
		if(copperOptions==null||copperVipLevels==null)return 0;
		int copperGain=0;
		for(int i=0;i<copperVipLevels.length;i++){
			if(copperVipLevels[i]<=GameData.getInstance().vipLevel){
				copperGain=copperOptions[i];
			}
		}
		return copperGain;
	}
	/**
	 * Only switches a button back to its normal textures while its count is under its cap; it
	 * never applies the other texture set, and does nothing before initUi has loaded the textures.
	 */
	public static void refreshButtons(){
		if(instance!=null&&instance.drinkBtnNormal!=null&&instance.drinkBtnPressed!=null){
			if(GameData.getInstance().drinkCountToday<instance.maxGoldPerDay&&instance.drinkButton!=null){
				instance.drinkButton.setNormalBackground(instance.drinkBtnNormal);
				instance.drinkButton.setFocusBackground(instance.drinkBtnPressed);
			}
			if(GameData.getInstance().shakeCountToday<instance.maxPowerPerDay&&instance.shakeButton!=null){
				instance.shakeButton.setNormalBackground(instance.drinkBtnNormal);
				instance.shakeButton.setFocusBackground(instance.drinkBtnPressed);
			}
		}
	}
	
	private void initUi() {
		// Reset every time, so the label hit boxes are rebuilt by the next draw.
		slotRects = new int[3][];
		// Caps are recomputed on every initUi, while the textures and buttons below are created
		// only when background is still null, that is, once per instance.
		maxPowerPerDay = getPowerGain();
		maxGoldPerDay = getCopperGain();
		if (background == null) {
			background = ResourcePool.getTexture("/ui/qzgbg.jpg", getWindowId());
			goldIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getWindowId());
			// Centres the panel in the view; the close, help and animation elements are placed
			// from these coordinates, the rest at fixed screen coordinates.
			setPosition((GlDrawer.getViewWidth() - background.getWidth()) / 2, (GlDrawer.getViewHeight() - background.getHeight())/ 2);
			setSize(background.getWidth(), background.getHeight());
			copperAnim = new SpriteAnimation();
			copperAnim.loadData( "/sys/qzg_ef01.av","pics", getWindowId());
			copperAnim.setPosition(getX() + 142, getY() + 281);
			powerAnim = new SpriteAnimation();
			powerAnim.loadData("/sys/qzg_ef02.av", "pics", getWindowId());
			powerAnim.setPosition(getX() + 530, getY() + 294);
			 closeNormal=ResourcePool.getTexture("/btn/menu_btn_rtn.png",getWindowId());
			 closePressed = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getWindowId());
			 closeButton=new Button2(getContext());
			 closeButton.setNormalBackground(closeNormal);
			 closeButton.setFocusBackground(closePressed);
			 closeButton.setClickListener(new CloseButtonListener3(this));
			 helpNormal=ResourcePool.getTexture("/ui/menu_help01.png",getWindowId());
			 helpPressed = ResourcePool.getTexture("/ui/menu_help02.png", getWindowId());
			 helpButton=new HelpButton(getContext());
			 helpButton.setImage(helpPressed);
			 helpButton.setTouchable(true);
			 helpButton.setClickListener(new HelpButtonListener(this));
			 closeIcon=ResourcePool.getTexture("/btn/menu_close.png",getWindowId());
			 closeIconPressed = ResourcePool.getTexture("/btn/menu_closepress.png", getWindowId());
				drinkBtnNormal = ResourcePool.getTexture("/btn/menu_btn01.png",getWindowId());
				drinkBtnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png",getWindowId());
				drinkBtnEnabled = ResourcePool.getTexture("/btn/menu_btn01.png",getWindowId(), true);
				drinkBtnEnabledPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getWindowId(), true);
				drinkButton = new Button2(getContext());
				// A button whose count has already reached its cap gets the variants loaded with
				// the extra true argument instead of the normal textures.
				if (GameData.getInstance().drinkCountToday >= maxGoldPerDay) {
					drinkButton.setNormalBackground(drinkBtnEnabled);
					drinkButton.setFocusBackground(drinkBtnEnabledPressed);
				} else {
					drinkButton.setNormalBackground(drinkBtnNormal);
					drinkButton.setFocusBackground(drinkBtnPressed);
				}
				drinkButton.setText("饮一口");
				drinkButton.setClickListener(new DrinkButtonListener(this));
				shakeButton = new Button2(getContext());
				if (GameData.getInstance().shakeCountToday >= maxPowerPerDay) {
					shakeButton.setNormalBackground(drinkBtnEnabled);
					shakeButton.setFocusBackground(drinkBtnEnabledPressed);
				} else {
					shakeButton.setNormalBackground(drinkBtnNormal);
					shakeButton.setFocusBackground(drinkBtnPressed);
				}
				shakeButton.setText("摇一摇");
				shakeButton.setClickListener(new GoldTreeClickListener(this));
		}
		// Set even when resources were already loaded, so initUi runs once per
		// getInstance(context).
		initState = 1;
	}

	final void sendBuyMoney() {
		try {
			// Set before the packet is built so onTouchEvent2 swallows touches from here on.
			requestPending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// The payload is the command number as a short, then the session key as
			// length-prefixed modified UTF-8, or an empty string when no key is held.
			dos.writeShort(337);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			DebugLog.logCall(TAG, "sendBuyMoney", "发送购买铜钱");
			NetManager.send(337, baos.toByteArray(), new GameNetListener(this), "发送购买铜钱", true, false, 0l);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final void sendBuyPower() {
		try {
			requestPending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Same layout as sendBuyMoney with command 338.
			dos.writeShort(338);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			DebugLog.logCall(TAG, "sendBuyPower", "发送购买体力");
			NetManager.send(338, baos.toByteArray(), new GameNetListener(this), "发送购买体力", true, false, 0l);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void draw(GL10 gl) {
		if (!isShown()) {
			return;
		}
		if (initState == 0) {
			initUi();
		}
		// Per-use values are looked up by today's count: goldCosts {10,20,40} and drinkCountToday
		// 2 give goldValue 40, while a count of 3 runs past the table and gives 0.
		if(powerGains!=null&&GameData.getInstance().drinkCountToday<powerGains.length){
        powerGain=powerGains[GameData.getInstance().drinkCountToday];
		}else{
			powerGain=0;
		}
		if(goldCosts!=null&&GameData.getInstance().drinkCountToday<goldCosts.length){
			goldValue=goldCosts[GameData.getInstance().drinkCountToday];
		}else{
			goldValue=0;
		}
		// The copper table is indexed by role level minus one, so a level 1 role reads
		// moneyCosts[0].
		if(moneyCosts!=null&&GameData.getInstance().roles[GameData.roleIndex].getLevel()-1<moneyCosts.length){
			copperCost=moneyCosts[GameData.getInstance().roles[GameData.roleIndex].getLevel()-1];	
		}else{
		    copperCost=0;	
		}
		if(powerCostsByVip!=null&&GameData.getInstance().shakeCountToday<powerCostsByVip.length){
			goldCost=powerCostsByVip[GameData.getInstance().shakeCountToday];	
		}else{
			goldCost=0;
		}
			if (background != null) {
				background.draw(gl, getX(), getY(), 20);
			}
		if (closeButton != null) {
			// The close button sits 18 px inside the top-right corner. The help button goes 150 px
			// plus its own width to the left of it, with helpNormal drawn underneath at the same
			// spot.
			closeButton.setPosition(getX() + getWidth2() - 18 - closeButton.getWidth2(), getY() + 18);
			closeButton.draw(gl);
			int x = closeButton.getX() - 150 - helpButton.getWidth2();
			int y = getY() + 22;
			helpNormal.draw(gl, x, y, 20);
			helpButton.setPosition(x, y);
			helpButton.draw(gl);
		}
			if (initState == 1) {
			
				// Top bar labels use fixed screen coordinates, not the panel's position; the slot
				// boxes match them, e.g. 302 + 77/2 ≈ 340 is the money label's x.
				GameData.getInstance().moneyLabel.draw(gl, 340, 28, 3);
				GameData.getInstance().goldLabel.draw(gl, 101, 28, 3);
				paint.setColor(-1);
				GlDrawer.getInstance(gl).drawText5(gl, GameData.getInstance().getEnergy() + "/"+ GameData.energyLimit, 221, 28, 3, paint);
				if(slotRects!=null){
					if(slotRects[0]==null){
						slotRects[0]=new int[]{302, 11, 77, 35};
					}
					if(slotRects[1]==null)
					{
						slotRects[1]=new int[]{63, 11, 77, 35};
					}
					if(slotRects[2]==null)
					{
						slotRects[2]=new int[]{183, 11, 77, 35};
					}
				}
				// The shared paint switches to size 24 and -256 (opaque yellow) for the gain line,
				// then back to 15 for the cost lines, matching the construction size.
				paint.setTextSize(24);
				paint.setColor(-256);
				GlDrawer.getInstance(gl).drawText5(gl, powerGain + "体力", 321, 305, 17, paint);
				String res = CommonUtils.formatShortNumber(copperCost);
				// Costs under six digits are shown in full; 100000 and above use the short format.
				if (Tools.countDigits(copperCost) < 6)
					res = copperCost + "";
				GlDrawer.getInstance(gl).drawText5(gl, res + "铜钱", 701, 305, 17, paint);
				// The left column is centred at x 321 and the right at 701 (321+380). Rows stack
				// down from y 305, each a font or button height plus 8 px below the previous.
				int y1 = 305 + Tools.getFontHeight(paint) + 8;
				paint.setTextSize(15);
				goldIcon.draw(gl, 326, y1, 17);
				GlDrawer.getInstance(gl).drawText5(gl, "花费", 321 - goldIcon.getWidth() / 2, y1, 24, paint);
				GlDrawer.getInstance(gl).drawText5(gl, goldValue + "", 321 + goldIcon.getWidth()/ 2 + 10, y1, 20, paint);
				goldIcon.draw(gl, 706, y1, 17);
				GlDrawer.getInstance(gl).drawText5(gl, "花费", 321 - goldIcon.getWidth() / 2 + 380, y1, 24, paint);
				GlDrawer.getInstance(gl).drawText5(gl, goldCost + "", 321 + goldIcon.getWidth() / 2 + 10 + 380, y1, 20, paint);
				y1 += Tools.getFontHeight(paint) + 8;
				drinkButton.setPosition(321 - drinkButton.getWidth2() / 2, y1);
				drinkButton.draw(gl);
				shakeButton.setPosition(321-drinkButton.getWidth2()/2+380, y1);
				shakeButton.draw(gl);
				y1+=drinkButton.getHeight2()+8;
				
				// Once the cap is used up, the message depends on whether the player is below the
				// VIP level of the first table row, which serves as the unlock level.
				if(maxGoldPerDay>GameData.getInstance().drinkCountToday){
					paint.setColor(-256);
					GlDrawer.getInstance(gl).drawText5(gl, "今日还能饮 "+(maxGoldPerDay-GameData.getInstance().drinkCountToday)+" 次" ,321, y1,17, paint);
				}else{
					paint.setColor(-65536);
					int vipLevel = 0;
					if (copperVipLevels != null && copperVipLevels.length > 0) {
						vipLevel = copperVipLevels[0];
					}
					if (GameData.getInstance().vipLevel < vipLevel) {
						GlDrawer.getInstance(gl).drawText5(gl, "VIP" + copperVipLevels[0] + "级开启", 321, y1, 17, paint);
					} else {
						GlDrawer.getInstance(gl).drawText5(gl, "今日次数已用完", 321, y1, 17, paint);
					}
				}
				if(maxPowerPerDay>GameData.getInstance().shakeCountToday){
					paint.setColor(-256);
					GlDrawer.getInstance(gl).drawText5(gl, "今日还能摇 "+(maxPowerPerDay-GameData.getInstance().shakeCountToday)+" 次",701, y1,17, paint);
				}else{
					paint.setColor(-65536);
					int vipLevel=0;
					if(goldVipLevels!=null&&goldVipLevels.length>0){
						vipLevel=goldVipLevels[0];
					}
					if(GameData.getInstance().vipLevel<vipLevel){
					GlDrawer.getInstance(gl).drawText5(gl, "VIP"+goldVipLevels[0]+"级开启", 701, y1,17, paint);
					}else{
						GlDrawer.getInstance(gl).drawText5(gl, "今日次数已用完", 701, y1,17, paint);
					}
				}
				if (copperAnimPlaying) {
					copperAnim.draw(gl);
					// Animations advance once every three city frames and stop on reaching their
					// last frame; nothing in this class sets the flags that start them.
					if (CityScene.frameCounter % 3 == 0) {
						copperAnim.advance(true);
					}
					if (copperAnim.getFrame() == copperAnim.getCurrentFrameCount() - 1) {
						copperAnimPlaying = false;
					}
				}
				if (powerAnimPlaying) {
					powerAnim.draw(gl);
					if (CityScene.frameCounter % 3 == 0) {
						powerAnim.advance(true);
					}
					if (powerAnim.getFrame() == powerAnim.getCurrentFrameCount() - 1) {
						powerAnimPlaying = false;
					}
				}
				
				
			}

	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (!isShown()) {
			return false;
		}
		if (requestPending) {
			return true;
		}
		// Dispatch order is drink, shake, label boxes, close, help; the first button that consumes
		// the event ends handling.
		if (drinkButton != null) {
			if (drinkButton.onTouchEvent2(event)) {
				return true;
			}
		}
		if (shakeButton != null) {
			if (shakeButton.onTouchEvent2(event)) {
				return true;
			}
		}
		
		// Skipped until a draw at initState 1 has filled slotRects.
		if (slotRects != null && slotRects[0] != null && slotRects[1] != null && slotRects[2] != null) {
		// Each box is tested against the touch as a zero-size rectangle; a hit only shows a
		// message and still falls through to the close and help buttons.
		if (Tools.rectIntersects(slotRects[0][0], slotRects[0][1], slotRects[0][2], slotRects[0][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
			DialogUtil.showMessage("提示", "铜钱：" + GameData.getInstance().getMoney(), null);
		} else if (Tools.rectIntersects(slotRects[1][0], slotRects[1][1], slotRects[1][2], slotRects[1][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
			DialogUtil.showMessage("提示", "金锭：" + GameData.getInstance().getGoldHammer(), null);
		} else if (Tools.rectIntersects(slotRects[2][0], slotRects[2][1], slotRects[2][2], slotRects[2][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
			DialogUtil.showMessage("提示", "当前体力：" + GameData.getInstance().getEnergy() + "，最大体力：" + (int) GameData.energyLimit, null);
		}
		}
		if (closeButton != null) {
			if(closeButton.onTouchEvent2(event)){
		return true;	
			}
		}
		if (helpButton != null) {
			if(helpButton.onTouchEvent2(event)){
		return true;	
			}
		}
		// Every touch is consumed while shown, so nothing behind the panel receives input.
		return true;
	}
	

	@Override
	public void recycle() {
		// Both the window id and its negation are released. Clearing instance makes the next
		// getInstance(context) build a new panel and reload everything.
		App.getInstance().getGameView().releaseTextures(getWindowId());
		App.getInstance().getGameView().releaseTextures(-getWindowId());
		App.getInstance().getGameView().clearGroup(getWindowId());
		App.getInstance().getGameView().clearGroup(-getWindowId());
		instance = null;
	}

	@Override
	public void close() {
		// The city state is restored from this widget's gravity before resources are freed, and
		// function menu entry 44 is unselected last.
		CityScene.getInstance().state = getGravity();
		recycle();
		FunctionMenu.getInstance().setFunctionSelected(44, false);
	}
}
