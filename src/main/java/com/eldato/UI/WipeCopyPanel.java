/*
 * Drives a singleton panel that repeats "wipe" runs of copy maps and shows what they earn. open()
 * sets it up either in batch mode, where one map runs a chosen number of times, or in multi-select
 * mode, where each uncleared map in a list runs once. Every draw() call first loads textures and
 * data; version guards make that work happen once per open(). In multi-select mode draw() then
 * drives tickWipe, which sends one request at a time through sendWipeRequest. A reply passed to
 * onWipeResult updates progress, the bag (through getAddGoods), currencies and wipedCount; close()
 * restores the earlier screen and releases the textures.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Task;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TaskData;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WipeCopyPanel extends Widget {
	/**
	 * Prefix, ending in a space, for every debug and log line written from this panel.
	 */
	final static String logTag=WipeCopyPanel.class.getSimpleName()+" ";
	private Texture2D iconYuel;
	private Texture2D iconYb;
	private Texture2D iconYl;
	private Texture2D iconIt;

	private SpriteAnimation levelUpEffect;//升级时的效果
	/**
	 * While true, updateEffect advances the level-up animation and drawLevelUpEffect draws it;
	 * drawLevelUpEffect clears it after the last frame.
	 */
	boolean effectPlaying;
	/**
	 * Measured from the shared paint in initView and used for all row spacing; it stays 0 until
	 * the first initView.
	 */
	private static int fontHeight=0;
	private static int whiteColor=-1;
	private static int blackColor=-16777216;
	/**
	 * Set by close().
	 */
	boolean closed;

	CopyMap copyMap;//当前副本
	private CopyMap[] copyMaps;//当前多选的副本
	private Context panelContext;
	/**
	 * Partner slot indexes that drawLevelItems overlays with the level-up effect; null means no
	 * slot gets it.
	 */
	int[] skipIndexes;
	/**
	 * When true, the next updateEffect call plays the win music once and clears it again.
	 */
	boolean askedContinue;
	/**
	 * Top-left corner of the background, centred in the view by initView; all layout coordinates
	 * are offsets from it.
	 */
	private int originX, originY;
	/**
	 * Holds the running totals shown as "+N" values; null until the first reply, and open() and
	 * startWipe clear it, so those values are hidden until a result arrives.
	 */
	ScrollLayer wipeResult;
	private Texture2D closeIcon;
	private Texture2D closePressIcon;
	private Texture2D btnNormal;
	private Texture2D btnWide;
	private Texture2D btnPressed;
	private Texture2D redBtn;
	private Texture2D redBtnPressed;
	private Texture2D titleIcon;
	private Texture2D dataBg;
	private Texture2D inputBg;
	private Texture2D background;
	// 总扫荡次数
	int wipeCount;
	// 执行扫荡次数
	int wipedCount;
	// 最大扫荡次数
	int maxScanCount = 9;
	// 正在扫荡
	boolean wiping = false;
	/**
	 * In multi-select mode with a full bag, true means the player is asked before continuing and
	 * false means tickWipe keeps running; startWipe sets it back to true.
	 */
	boolean canWipe = true;
	private Button2 cancelButton;
	private Button2 wipeButton;
	private Button2 closeButton;
	private Texture2D copyMapImage;
	private static Paint paint;
	private Texture2D dropListImage;
	private Texture2D extraImage;
	private Texture2D monsterTitle;
	private Texture2D[] nameImages;
	private Texture2D[] grayNameImages;
	private static String[] monsterNames;
	private Texture2D[]itemIcons;

	private Texture2D[] materialIcons;
	private String[] materialNames;
	int[]materialIds;
	/**
	 * While true, onTouchEvent2 reports touches as not consumed.
	 */
	boolean blocked;
	/**
	 * Main role first, then the other partners; index i matches itemIcons[i] in drawLevelItems.
	 */
	Partner2[]levelItems;
	// 掉落物品名称
	String[] dropNames;
	static WipeCopyPanel instance;
	private Texture2D starFull;
	private Texture2D starEmpty;

	/**
	 * True: copyMap runs batchCount times, with the count chosen in the editor. False: every
	 * uncleared map in copyMaps runs once.
	 */
	boolean batchMode;

	private int batchCount;
	private Texture2D expBarBg;
	private Texture2D expBar;
	private String[] enemyInfos;

	/**
	 * Energy snapshot, re-read on every draw by loadResources and shown in the header.
	 */
	private int stamina;

	private Texture2D staminaIcon;

	/**
	 * Build guards: initView runs only while builtVersion differs from noVersion, and refreshData
	 * only while loadedVersion equals requiredVersion. Each sets its field to noVersion when done,
	 * so the work runs once until open() resets both to 0.
	 */
	private int noVersion=-1;
	private int builtVersion=0;
	private int requiredVersion=0;
	private int loadedVersion=0;

	/**
	 * Counts frames after a request has been sent; each time it reaches idleFrameLimit (20),
	 * tickWipe checks again whether another request is due.
	 */
	private int idleFrames;

	private int idleFrameLimit;
	/**
	 * Makes the bag-full confirm show at most once per startWipe.
	 */
	private boolean askedContinueFlag=true;

	/**
	 * True until tickWipe has sent its first request; after that tickWipe only acts every
	 * idleFrameLimit frames.
	 */
	private boolean idle;
	GLEditText countEditor;

	HelpButton decreaseButton;
	HelpButton increaseButton;

	/**
	 * Cleared when a request is sent, so tickWipe sends nothing more and onTouchEvent2 ignores
	 * touches; within this class only open() sets it back to true.
	 */
	boolean readyToWipe=true;
	private int defaultScanCount=1;
	private Texture2D leftArrow;
	private Texture2D rightArrow;

	/**
	 * Private: instances come only from open(), which keeps the single instance.
	 */
	private WipeCopyPanel(Context context ) {
		super(context);
		this.idleFrames=0;
		this.idleFrameLimit=20;

		this.idle=true;
	}

	/**
	 * Reuses the existing instance, so all state not reset below carries over between openings;
	 * cps must hold at least one map.
	 */
	public static WipeCopyPanel open(Context currentContext, CopyMap[] cps, boolean batchMode, int scanCount) {
		if (instance == null) {
			instance= new WipeCopyPanel(currentContext);
		}
		instance.panelContext = currentContext;
		instance. batchMode = batchMode;
		if (instance. batchMode) {
			instance.copyMap =  cps[0];
			instance.batchCount = scanCount;
		} else {
			instance.copyMaps= cps;
			instance.copyMap=cps[0];
		}
		// On the first opening the buttons do not exist yet; initView creates them on the first
		// draw.
		if (instance.wipeButton != null) {
			instance.wipeButton.setEnabled(true);
		}
		// Resetting both guards to 0 makes the next draw rerun initView and refreshData for the
		// new maps.
		instance.builtVersion=0;
		instance.wipedCount = 0;
		instance.readyToWipe=true;
		instance.loadedVersion=0;
		instance.wipeResult=null;
		 instance.wiping = false;
		 instance.setRemoved(false);
		  instance.setVisible(true);
		return instance;
	}

	/**
	 * Texture group id. Most textures use the positive id, while the background and text images
	 * use the negative id; release and recycle clear both groups.
	 */
	public static int getLayerId() {
		return 1027;
	}

	public static WipeCopyPanel getInstance() {

		return instance;
	}

	/**
	 * 卸载单例
	 */
	public static void release() {

		// Releases both texture groups, recycles the panel and drops the singleton, so the next
		// open() builds a new panel.
		if (instance != null)

		{

			App.getInstance().getGameView().releaseTextures(getLayerId());
			App.getInstance().getGameView().releaseTextures(-getLayerId());
			App.getInstance().getGameView().clearGroup(getLayerId());
			App.getInstance().getGameView().clearGroup(-getLayerId());
			instance.recycle();

			instance = null;

		}

	}

	/**
	 * 描述副本的掉落
	 * @param award
	 * @return
	 */
	private String describeAward(int[][] award) {
		// Reads only the first row, laid out as getAddGoods builds rows: [flag, type, quality,
		// count]. Example: {0,2,17,3} gives the item name followed by "x3"; the count suffix is
		// added only when the flag is 0. A null award gives "".
		String s="";
		if(award!=null){
			s=new InventoryItem(award[0][1],award[0][2],award[0][3]).getName();
			if(award[0][0]==0){
				s+="x"+award[0][3];
			}
		}

		return s;
	}

	/**
	 * 加载数据
	 */
	private void loadResources() {

		// The order matters: initButtons needs the textures and the background size, and
		// refreshData needs the paint and countEditor that initView creates. This runs on every
		// draw, and the guards make the repeats cheap.
		loadImages();
		initView();
		refreshData();

		stamina =  GameData.getInstance().getEnergy();
	}

	/**
	 * 生成UI
	 */
	private void initView() {
		if(builtVersion==noVersion){
			return;
		}
		// The paint is static and shared by all drawing and text textures; other methods change
		// its size and colour for a moment and then set them back.
		paint= Tools.createDefaultPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(15);
		paint.setFakeBoldText(true);
		paint.setColor(-1);
		fontHeight=Tools.getFontHeight(paint);
		this.levelUpEffect=new SpriteAnimation();
		this.levelUpEffect.loadData("/sys/levelups.av", "pics", getLayerId ());
		
		initButtons( );
		// Centres the panel; without a background the origin stays where it was.
		if(background!=null){
			this.originX=(GlDrawer.getViewWidth()-background.getWidth())/2;
			this.originY=(GlDrawer.getViewHeight()-background.getHeight())/2;
		}
		
		// The editor needs inputBg, so it is built after loadImages.
		countEditor=new GLEditText(panelContext);
		this.countEditor.setBackground(inputBg);
		
		builtVersion=noVersion;
	}

	/**
	 *  加载掉落的材料
	 */
	private void loadMaterials (){

		// One icon and one name per id from getEnemyIds, looked up as item type 2. Both arrays
		// start null, so a null or empty id list leaves them null and drawWipeList draws no
		// material columns.
		materialIcons = null;
		materialNames = null;
		materialIds = copyMap.getEnemyIds();
		for (int i=0; materialIds != null && i<materialIds.length; ++i) {
			DebugLog.print( logTag+"爆的材料的数量:"+materialIds.length);


			InventoryItem item = new InventoryItem(2, materialIds[i], 1);
			Texture2D img = ResourcePool.getTexture(item.getIconName(), getLayerId ());
			materialIcons = CommonUtils.append3(materialIcons, img);
			materialNames = CommonUtils.appendString(materialNames, item.getName());
		}
	}

	/**
	 * 初始化图片资源
	 */
	private void loadImages() {
		// The background is checked on its own because it lives in the negative group; the other
		// textures are reloaded together whenever closeIcon is null, which recycle sets.
		if (background == null) {

			background = ResourcePool.getTexture("/ui/menu_bg40.png", -getLayerId ());
		}
		if (closeIcon == null) {

			closeIcon = ResourcePool.getTexture("/btn/menu_close.png", getLayerId ());

			closePressIcon = ResourcePool.getTexture("/btn/menu_closepress.png", getLayerId ());

			inputBg = ResourcePool.getTexture("/ui/menu_bg55.png", getLayerId ());
			
			leftArrow = ResourcePool.getTexture("/ui/left_arrow.png", getLayerId ());
			
			rightArrow = ResourcePool.getTexture("/ui/right_arrow.png", getLayerId ());

			dataBg = ResourcePool.getTexture("/ui/menu_databg.png", getLayerId ());

			titleIcon = ResourcePool.getTexture("/ui/menu_icon_tl.png", getLayerId ());

			// 按钮外框
			btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", getLayerId ());
			
			btnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getLayerId ());

			
			// Same image as btnNormal, loaded with the extra flag; it serves as the disabled look
			// of the wipe button.
			btnWide = ResourcePool.getTexture("/btn/menu_btn01.png", getLayerId (), true);


			redBtn = ResourcePool.getTexture("/btn/menu_btn04r.png", getLayerId ());

			redBtnPressed = ResourcePool.getTexture("/btn/menu_btn04rpress.png", getLayerId ());

			starFull = ResourcePool.getTexture("/ui/menu_stg_star.png", getLayerId ());
			
			starEmpty = ResourcePool.getTexture("/ui/menu_stg_star02.png", getLayerId ());

			expBarBg = ResourcePool.getTexture("/battle/bar_bg_mini.png", getLayerId());
			expBar = ResourcePool.getTexture("/battle/bar_exp_mini.png", getLayerId ());
			staminaIcon = ResourcePool.getTexture("/ui/menu_ptheadroom.png", getLayerId ());
			
			iconYb = ResourcePool.getTexture("/ui/menu_icon_yb.png",getLayerId ());
			iconYl = ResourcePool.getTexture("/ui/menu_icon_yl.png",getLayerId ());
			iconIt = ResourcePool.getTexture("/ui/menu_icon_it.png",getLayerId ());
			iconYuel = ResourcePool.getTexture("/ui/menu_icon_yuel.png",getLayerId ());
		}

	}

	private void ensureResultPanel() {
		// Created lazily so the first reply after open() or startWipe starts from fresh totals.
		if (wipeResult == null) {
			wipeResult = new ScrollLayer(this,panelContext);
		}
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshData() {
		// Runs once per open(); see the version guard fields.
		if(loadedVersion!=requiredVersion){
			return;
		}
		levelItems=collectLevelItems ();
		buildLevelIcons (levelItems);
		loadMaterials();
		
		// Batch mode with a positive count shows batchCount. Otherwise the editor shows the
		// smaller of defaultScanCount and energy/staminaPerWipe. Example: if energy allows 4 runs
		// it shows 1, and if it allows 0 it shows 0.
		if (batchMode && batchCount>0) {
			countEditor.setText(String.valueOf(batchCount));
		} else {
			int maxCount = GameData.getInstance().getEnergy()
					/ GameData.staminaPerWipe;
			if (maxCount > this.defaultScanCount) {

				countEditor.setText(String.valueOf(this.defaultScanCount));
			} else {
				countEditor.setText(String.valueOf(maxCount));
			}
		}
		countEditor.setInputType(2);
		// Two digits, so at most 99 can be typed; draw() then clamps the value further.
		countEditor.setMaxLength(2);
		// Shifts the text so that a single digit sits in the middle of the editor.
		int marginLeft=countEditor.getWidth2()/2-CommonUtils.measureText(paint, "9")/2;
		this.countEditor.setMarginLeft(marginLeft);
		countEditor.setMarginTop(5);

		// The drop and enemy descriptions are newline-separated lists; each line becomes one
		// entry.
		dropNames = Tools.split2(copyMap.describeEnemyDrops(), "\n");
		DebugLog.printStrings(dropNames, logTag+"arr_dropThingNames");
		enemyInfos = Tools.split2(copyMap.describeEnemies(), "\n");
		DebugLog.printStrings(enemyInfos, logTag+"arr_enemyInfors");
		monsterNames = enemyInfos;
		// 多选副本时列出的是副本名称
		if(!batchMode&&copyMaps!=null){
			monsterNames=new String[copyMaps.length];
			for(int i=0;i<copyMaps.length;i++){
				monsterNames[i]=copyMaps[i].getName();
			}
		}
		// A gray copy of each name is built only in multi-select mode, where draw() uses it for
		// maps already cleared.
		if (monsterNames != null) {
			this.nameImages = new Texture2D[monsterNames.length];
			if(!batchMode){
				this.grayNameImages = new Texture2D[monsterNames.length];
			}
			for (int i = 0; monsterNames != null && i < monsterNames.length; ++i) {
				if(nameImages[i]==null){
					this.nameImages[i]=GlDrawer.createStrokedText(monsterNames[i], whiteColor, blackColor, 1, 255, paint,-getLayerId());
				}
				if(!batchMode&&grayNameImages[i]==null){
					this.grayNameImages[i]=GlDrawer.createStrokedText(monsterNames[i], -6316148, blackColor, 1, 255, paint,-getLayerId());
				}
			}
		}
		loadedVersion=noVersion;
	}

	/**
	 * Puts the active role at index 0 and adds each other partner whose roleId differs from it, so
	 * the main role is never listed twice.
	 */
	private Partner2[] collectLevelItems (){
		Partner2[]ps=null;
		Partner2 mainpc=GameData.getInstance().roles[GameData.roleIndex];
		Partner2[] result=CommonUtils.append5(ps, mainpc);
		Partner2[] otherPcs=GameData.getInstance().getOtherPartners(GameData.getInstance().roles);
		for(int i=0;otherPcs!=null&&i<otherPcs.length;i++){
			if(otherPcs[i].roleId!=mainpc.roleId){
				result=CommonUtils.append5(result, otherPcs[i]);
			}
		}
		
		return result;
	}
	
	/**
	 * Loads one head image per partner, in the same order, so itemIcons[i] and levelItems[i]
	 * describe the same partner.
	 */
	private void buildLevelIcons(Partner2[]pcs){
		if(pcs!=null){
			itemIcons=new Texture2D[pcs.length];
			for(int i=0;i<pcs.length;i++){
				Partner2 pc=pcs[i];
				itemIcons[i]=pc.loadHeadImage(getLayerId());
			}
		}
	}
	/**
	 * 初始化按钮控件
	 */
	private void initButtons() {


		// Uses the close textures from loadImages, so it has to run after them, as initView
		// ensures.
		this.closeButton =new Button2(panelContext);
		closeButton.setFocusBackground(closePressIcon);
		closeButton.setNormalBackground(closeIcon);

		closeButton.setClickListener(new CloseDialogListener2(this));

		// 取消按钮
		cancelButton = new Button2(panelContext);

		cancelButton .setFocusBackground(this.redBtnPressed);
		this.cancelButton.setNormalBackground(redBtn);
		cancelButton.setText("取消");

		this.cancelButton.setClickListener(new UpdateClickListener(this));


		this.wipeButton =new Button2(panelContext);
		this.wipeButton.setFocusBackground( btnPressed);
		this.wipeButton.setDisabledBackground( btnWide);
		wipeButton.setNormalBackground(btnNormal);
		wipeButton.setText("扫荡");

		this.wipeButton.setClickListener(new ScanClickListener(this));

		// Both arrow buttons take touch listeners, not click listeners, and share the small 8 by
		// 10 size.
		decreaseButton=CommonUtils.createImage(panelContext, decreaseButton, leftArrow);
		decreaseButton.setSize(8, 10);
		this.decreaseButton.setTouchListener(new DecreaseTouchListener(this));
		increaseButton=CommonUtils.createImage(panelContext,increaseButton,  rightArrow);
		increaseButton.setSize(8, 10);
		this.increaseButton.setTouchListener(new IncreaseTouchListener(this));
	}

	/**
	 * 刷新副本的信息
	 */
	private void refreshCopyMap() {

		// Points copyMap at the first uncleared map in list order and clears copyMapImage, so
		// draw() loads that map's head sprite. If every map is cleared, copyMap stays unchanged.
		if (!batchMode&&copyMaps != null) {
			for(int i=0;i<copyMaps.length;i++){
				if(!copyMaps[i].isCityCopyDone()){
					this.copyMap=copyMaps[i];
					DebugLog.logVerbose(logTag, "====================refleshCopyMap() copyMap.getName():" + copyMap.getName());
					copyMapImage=null;
					break;
				}
			}
			// Runs the purchase check for every non-null map id, cleared or not.
			for(int i=0;copyMaps!=null&&i<copyMaps.length;i++){
				if(i<copyMaps.length&&copyMaps[i]!=null){
					ExchangeActivityPanel.checkPurchaseTrigger(copyMaps[i].getId());
				}
			}
		}

	}


	/**
	 * Drives the multi-select loop. While idle, it sends the next request at once if wipedCount
	 * has not reached a non-zero wipeCount, and then leaves idle. After that it checks again every
	 * idleFrameLimit frames. Example: wipeCount 3, wipedCount 1 sends another request for copyMap
	 * if readyToWipe is true. Once wipedCount equals wipeCount, or wipeCount is 0, it stops wiping
	 * and resets wipedCount and idle.
	 */
	final void tickWipe(){
		if (idle) {
			if (wipedCount != wipeCount && wipeCount != 0) {
				if(readyToWipe){
					readyToWipe=false;
					sendWipeRequest(( copyMap),1);
				}
				idle = false;
			} else {
				wiping = false;
				wipedCount = 0;
				idle = true;
			}
		} else {
			idleFrames++;
			if (idleFrames == idleFrameLimit) {
				idleFrames = 0;
				if (wipedCount != wipeCount && wipeCount != 0) {
					if(readyToWipe){
						readyToWipe=false;
						sendWipeRequest(( copyMap),1);
					}
				} else {
					wiping = false;
					wipedCount = 0;
					idle = true;
				}
			}
		}
	}
	/**
	 * 是否所有的副本都打过了
	 * @return
	 */
	private boolean allCopyMapsCleared (){
		boolean result=false;
		for(int i=0;copyMaps!=null&&i<copyMaps.length;i++){
			if(!copyMaps[i].isCityCopyDone()){
				return result;
			}
		}
		result=true;
		return result;
	}
	private void updateEffect(){
		if(this.levelUpEffect!=null&&effectPlaying){
			// Plays the win music once per effect run, when askedContinue is set.
			if(askedContinue){
				CityScene.getInstance().dirty=false;
				App.getInstance().playMusic(GameData.winMusic, 100, false);
				askedContinue=false;
			}
			// Advances the animation only on every third city frame, which slows it to a third of
			// the frame rate.
			if(CityScene.frameCounter % 3 == 0){
				levelUpEffect.advance(true);
			}
		}
	}
	/**
	 * 开始扫荡
	 */
	final void startWipe() {
		DebugLog.logVerbose(logTag,"2");

		// This message is only a notice; whether the wipe starts depends on wipeCount alone.
		if (GameData.getInstance().getEnergy() <= 0) {

			DialogUtil.showMessage("提示", " 当 前 体 力 不 足 ！", null);
		}
		if ( wipeCount > 0) {
			DebugLog.logVerbose(logTag,"3");

			canWipe = true;
			askedContinueFlag=true;

			// Batch mode saves the current scene id as this panel's gravity before overwriting it,
			// so exitWipe can return there. Scene 27 is the one onTouchEvent2 requires before it
			// handles touches.
			if (this.batchMode) {
				DebugLog.logVerbose(logTag,"4");

				if (StageSelectMenu.getInstance() != null) {
					StageSelectMenu.getInstance().close();

					instance.setGravity( FunctionMenu.sceneId);
				}

				FunctionMenu.sceneId=27;
			}
			// Starting clears the counters and results; in multi-select mode draw() picks up the
			// loop through tickWipe from the next frame.
			wipedCount = 0;
			wipeResult=null;
			 wiping = true;
			DebugLog.logVerbose(logTag,"5");

		} else {
			DialogUtil.showMessage("提示", " 请 填 写 正 确 的 扫 荡 次 数 ！", null);
		}

	}

	/**
	 * 停止扫荡
	 */
	final void cancelWipe() {
		// Stops the loop but leaves wipedCount as it is; the counter resets on the next startWipe.
		wiping = false;
		idle = true;
		idleFrames = 0;
	}

	/**
	 * 发送扫荡指定的副本的数据
	 *
	 * @param copyMap
	 * @param scanCount
	 */
	void sendWipeRequest(CopyMap copyMap, int scanCount) {
		try {

			DebugLog.print(logTag+"sendWipeCopyMapNumber --- copyMap.name =>"
					+ copyMap.getName());

			// Message layout: short 805, the session key as UTF (empty when null), the map id as
			// an int, and the run count as one byte, so only the low 8 bits of scanCount are sent.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(805);
			dos.writeUTF(GameData.sessionKey!=null?GameData.sessionKey:"");

			// 副本ID
			dos.writeInt(copyMap.getId());

			dos.writeByte(scanCount);
			DebugLog.print("\u53D1\u9001\u526F\u672C\u7F16\u53F7"+copyMap.getId()+"\u53D1\u9001\u526F\u672C\u7684\u626B\u8361\u6B21\u6570:"+scanCount);
			ActLogger.logEvent(805, 1,("发送副本编号"+copyMap.getId()+"==boolean_sendFinish"+readyToWipe));

			// The callback carries the map that was requested; any IOException from building the
			// message is only printed, and nothing is sent.
			NetworkCallback callback=new NetworkCallback(this);
			callback.request= copyMap;
			NetManager.send(805, baos.toByteArray(),callback, "发送副本编号",true);
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 扫荡结果返回后的处理
	 */
	void onWipeResult(JSONArray jsonArray) {
		// Difficulty 1 updates the task and the live progress under key 23; any other difficulty
		// updates key 16.
		if (copyMap.getDifficulty() == 1) {
			Task.updateProgress(6, 0);
			LiveAndChallengeData.addLiveProgress(23, 1, 1, true);
			LiveAndChallengeData.addLiveProgress(23, 1, 2, true);
		} else {
			LiveAndChallengeData.addLiveProgress(16, 1, 1, true);
			LiveAndChallengeData.addLiveProgress(16, 1, 2, true);
		}
		// Makes sure a result panel exists, so applyWipeResult below can add totals to it.
		ensureResultPanel();
		if (!batchMode) {
			DebugLog.print("000000000000000000000000000000000000000000000000开始 ");
			DebugLog.print("NetListener_WipeUI --- copyMap.name =>" + copyMap.getName());
			DebugLog.print("000000000000000000000000000000000000000000000000结束 ");
		}
		// Marks every battle as fought, in order, and then counts the copy as cleared for the
		// tasks that target it.
		byte battleCount = copyMap.getEnemyCount();
		for (byte i = 0; i < battleCount; i++) {
			copyMap.setBattleState(i + 1);
		}
		TaskData.manager.completeByTargets(copyMap.getId());
		// Uses instance.panelContext; applyWipeResult skips all processing when the context is
		// null.
		applyWipeResult(jsonArray, instance.panelContext);
	}

	private void drawLevelItems( GL10 gl, int x, int y ) {
		if(itemIcons==null){
			return;
		}
		paint.setColor(-13711818);
		// Five fixed slots in rows of three, spaced by the stamina icon size. Example: slot 4
		// gives column 1, row 1, so it sits at baseX+(w+25) and baseY+(h+40). Slots beyond the
		// partner count show the empty-slot placeholder.
		for (byte i = 0; i < 5; i++) {
			boolean disabled=false;
			if(skipIndexes!=null){
				for(int j=0;j<skipIndexes.length;j++){
					if(i==skipIndexes[j]){
						disabled=true;
						break;
					}
				}
			}
			final int baseX = staminaIcon.getWidth() / 2 + x;
			final int baseY = staminaIcon.getHeight() / 2 + y;
			final int rowNumber = i / 3;
			final int lineX = baseX + i % 3 * (staminaIcon.getWidth() + 25);
			final int lineY = baseY + (staminaIcon.getHeight() + 40) * rowNumber;
			if (i < itemIcons.length) {
				final Texture2D itemIcon = itemIcons[i];
				if (itemIcon != null) {
					itemIcon.draw(gl, lineX, lineY, 3);
					final Partner2 levelItem=levelItems[ i];
					int levelX=itemIcon.getWidth()/2+lineX-5;
					
					int levelY=itemIcon.getHeight()/2+lineY-5; 
					GlDrawer.getInstance(gl).drawText4(gl, levelItem.getLevel()+"级", levelX,levelY , whiteColor, blackColor, 1, 40, paint);
					
					int expY=itemIcon.getHeight()/2+lineY+3;
					this.expBarBg.draw(gl, lineX, expY, 17);
					float levelPercent;
					// A next-level value of 0 gives an empty bar instead of a division by zero.
					// Example: exp 30 of 120 fills a quarter of expBar's width.
					if (levelItem.getNextExp() != 0L) {
						levelPercent = (float) ((levelItem.getExp() + 0.0)/ levelItem.getNextExp());
					} else {
						levelPercent = 0.0F;
					}
					int dLength = (int) (expBar.getWidth() * levelPercent);
					int expX=lineX-expBar.getWidth()/2;
					expBar.drawPart(gl, 0, 0,dLength,expBar.getHeight(), 0,expX , expY , 20, 255, 1.0, 1.0);
					int infoY=3+expY+expBarBg.getHeight();
					// The gain line appears only once results exist: max level when nextExp is 0,
					// otherwise the summed totalDh.
					if(wipeResult!=null){
						if (levelItem.getNextExp() == 0L) {
							GlDrawer.getInstance(gl).drawText4(gl, "已达最高等级", expX, infoY, -14820072, blackColor, 1, 20, paint);
						} else if(wipeResult!=null){
							GlDrawer.getInstance(gl).drawText4(gl, "经验+"+wipeResult.totalDh, expX, infoY, -14820072, blackColor, 1, 20, paint);
						}
					}
					if(disabled){
						drawLevelUpEffect(gl, lineX, lineY);
					}
				}
			} else {
				staminaIcon.draw(gl, lineX, lineY, 3);
				// The placeholder label is drawn larger and the shared paint is then set back to
				// 15.
				paint.setTextSize(30.0F);
				GlDrawer.getInstance(gl).drawText4(gl, "空位", lineX, lineY, whiteColor, blackColor, 1, 3, paint);
				paint.setTextSize(15.0F);
			}
		}
		
	}

	private void drawLevelUpEffect(GL10 gl, int lineX, int lineY) {
		if (this.effectPlaying && this.levelUpEffect != null) {
			this.levelUpEffect.drawAt(gl, lineX, lineY);
			// 播放到最后一帧后停止
			if (levelUpEffect.getFrame() >= levelUpEffect.getFrameCount() - 1) {
				levelUpEffect.setFrame(0);
				effectPlaying = false;
			}
		}
	}
	
	private void drawRewardValues(GL10 gl){
		// Three currency rows, 30 pixels apart, starting 230 pixels below the origin; each value
		// is filled in only once wipeResult exists.
		int startX=originX+500+this.iconYl.getWidth()/2;
		int textX=5+(iconYl.getWidth()/2+startX)+dataBg.getWidth()/2;
		int startY=originY+230;
		iconYl.draw(gl, startX, startY, 3);
		dataBg.draw(gl, textX, startY, 3);
		if(wipeResult!=null){
			GlDrawer.getInstance(gl).drawText4(gl, "+"+wipeResult.totalDx, textX, startY, whiteColor, blackColor, 1, 3, paint);
		}
		startY+=30;
		iconYuel.draw(gl, startX, startY, 3);
		dataBg.draw(gl, textX, startY, 3);
		if(wipeResult!=null){
			GlDrawer.getInstance(gl).drawText4(gl, "+"+wipeResult.totalDw, textX, startY, whiteColor, blackColor, 1, 3, paint);
		}
		startY+=30;
		this.iconYb.draw(gl, startX, startY, 3);
		dataBg.draw(gl, textX, startY, 3);
		if(wipeResult!=null){
			GlDrawer.getInstance(gl).drawText4(gl, "+"+wipeResult.totalDy, textX, startY, -530906, blackColor, 1, 3, paint);
		}
	}
	private void drawWipeList(GL10 gl){
		// Batch mode draws one column per material: its name, the amount earned this session from
		// scrollOffsets[i][1], and its current bag total. Column width is icon, data box and label
		// width plus 46 pixels of padding.
		if(this.batchMode){
			int startX=originX+200;
			int startY=originY+335;
			for(int i=0;materialIcons!=null&&i<materialIcons.length;i++){
				int objectTextWidth=Tools.measureText(paint, "物品名称");
				int lineX=(30+(objectTextWidth+16+dataBg.getWidth())+materialIcons[i].getWidth())*i+startX;
				materialIcons[i].draw(gl, lineX, startY, 20);
				int textX=lineX+materialIcons[i].getWidth()+8;
				int textY=startY+2;
				GlDrawer.getInstance( gl).drawText4( gl, materialNames[i], textX, textY, whiteColor, blackColor, 1,20, paint);

				textY=fontHeight+textY+5;
				GlDrawer.getInstance( gl).drawText4( gl, "扫荡获得", textX, textY, whiteColor, blackColor, 1,20, paint);
				int rectX=textX+objectTextWidth+8;
				int rectY=fontHeight/2+textY-2;
				dataBg.draw(gl, rectX, rectY, 6);
				int valueX = rectX+dataBg.getWidth()/2;
				if(wipeResult!=null){
					GlDrawer.getInstance(gl).drawText4(gl, String.valueOf(wipeResult.scrollOffsets[i][1]), valueX, rectY, whiteColor, blackColor, 1, 3, paint);
				}
				textY=fontHeight+textY+5;
				GlDrawer.getInstance(gl).drawText4(gl, "背包总数", textX, textY, whiteColor, blackColor, 1, 20, paint);
				rectY=fontHeight/2+textY-2;
				dataBg.draw(gl, rectX, rectY, 6);
				int count= InventoryItem.totalAmount(2, materialIds[i]);
				valueX=rectX+dataBg.getWidth()/2;
				GlDrawer.getInstance(gl).drawText4(gl, String.valueOf(count), valueX, rectY, whiteColor, blackColor, 1, 3, paint);
			}
		}else if(wipeResult!=null){
			int startX=originX+200;
			int startY=originY+335;
			if(wipeResult.scrollTexts!=null){
				for(int i=0;i<wipeResult.scrollTexts.length;i++){
					int column=i/3;
					int row=i%3;
					int lineY=startY+(fontHeight+5)*row;
					GlDrawer.getInstance(gl).drawText4(gl, wipeResult.scrollTexts[i], startX+column*130, lineY, whiteColor, blackColor, 1, 20, paint);
				}
			}
		}

	}
	@Override
	public void draw(GL10 eng) {
		// Hidden panels draw nothing and load nothing; the resource load runs before the copyMap
		// check because open() may run before any data is built.
		if(!this.isShown()){
			return;
		}
		loadResources();
		if (copyMap == null ) {
			return;
		}
		if(background!=null){
			background.draw(eng, originX, originY, 20);
			int titleIconX=originX+100;

			int titleIconY=originY+17;
			titleIcon.draw(eng, titleIconX, titleIconY, 3);
			int staminaBarX=titleIconX+titleIcon.getWidth()/2+dataBg.getWidth()/2+10;
			dataBg.draw(eng, staminaBarX, titleIconY, 3);
			GlDrawer.getInstance(eng).drawText4(eng, stamina+"/200", staminaBarX, titleIconY, whiteColor, blackColor, 1, 3, paint);
			int bagIconX=dataBg.getWidth()/2+staminaBarX+10+this.iconIt.getWidth()/2;
			iconIt.draw(eng,bagIconX,titleIconY, 3);
			int bagBarX=bagIconX+iconIt.getWidth()/2+dataBg.getWidth()/2+10;
			dataBg.draw(eng, bagBarX, titleIconY, 3);
			// Used slots are capacity minus free slots; with no bag list, 0 is shown.
			String bagData=GameData.getInstance().bagItems!=null
					?(GoodsItem.bagCapacity-GameData.getInstance().getBagFreeSlots())+"/"+GoodsItem.bagCapacity
					:"0/"+GoodsItem.bagCapacity;
			GlDrawer.getInstance(eng).drawText4(eng, bagData, bagBarX, titleIconY, whiteColor, blackColor, 1, 3, paint);
			if (copyMap != null && copyMapImage == null) {

				copyMapImage = CopyMap.getHeadSprite(copyMap
						.getId(),-getLayerId ());

			}
			int imageX = originX + 80;
			int imageY = originY + 105;

			if (copyMapImage != null) {
				copyMapImage.draw(eng,  imageX, imageY,
						 3);
			}
			int textX=imageX-Tools.measureText(paint,  copyMap.getName())/2-5;
			paint.setTextSize(20.0F);
			int textY=0;
			if(copyMapImage!=null){
				textY=imageY+copyMapImage.getHeight()/2+5;
			}
			paint.setTextSize(15.0F);
			paint.setTextSize(20.0F);
			GlDrawer.getInstance(eng).drawText4(eng, copyMap.getName(), textX, textY,
					-1123027, blackColor, 1, 20, paint);
			paint.setTextSize(15.0F);
			int listStartY=0;
			int backgroundX=0;
			int backgroundY=0;
			if(batchMode){
				// Three stars centred under the map image with 6 pixels between them; the first
				// getStarRating() stars are filled.
				int starX=imageX-(starFull.getWidth()*3+12)/2;
				int starY=textY+25;
				byte starCount= copyMap.getStarRating();
				for(int i=0;i<3;i++){
					int starPosX=(starFull.getWidth()+6)*i+starX;
					if(i<starCount){
						starFull.draw(eng, starPosX, starY, 20);
					}else{
						starEmpty.draw(eng, starPosX, starY, 20);
					}
				}
				backgroundX=originX;
				backgroundY=15+(starFull.getHeight()+starY);
				if(monsterTitle==null){
					monsterTitle=GlDrawer.createStrokedText("怪物列表", -256, blackColor, 1, 255, paint, -getLayerId ());
				}
				listStartY=fontHeight/2+backgroundY;
				if(monsterTitle!=null){
					monsterTitle.draw(eng, imageX, listStartY, 3);
				}
			}
			if(!batchMode){
				listStartY=textY+25;
			}
			int listY=0;
			for (int i = 0; monsterNames != null && i < monsterNames.length; ++i) {
				listY = (5+fontHeight) * (i + 1) + listStartY;
				// In multi-select mode monsterNames holds the map names, so index i matches
				// copyMaps[i] and cleared maps are drawn in gray.
				if(!batchMode&&copyMaps[i].isCityCopyDone()){
					grayNameImages [i].draw(eng, imageX, listY, 3);
				}else{
					nameImages[i].draw(eng, imageX, listY,  3);
				}
			}
			if(batchMode){
				// 掉落物品列表只生成一次
				if(dropListImage==null){
					Bitmap bmp= Bitmap.createBitmap(160, (background!=null?(originY+background.getHeight()-backgroundY):0), Bitmap.Config.ARGB_4444);
					Canvas g2=new Canvas(bmp);
					int dropStartX=imageX-Tools.measureText(paint, "掉落物品")/2-backgroundX;
					int dropStartY=20+(listY+fontHeight)-backgroundY;
					if(batchMode){
						paint.setColor(-256);
						g2.drawText("掉落物品", dropStartX, dropStartY, paint);
						paint.setColor(-1);
						
						if(dropNames!=null){
							for(int i=0;i<dropNames.length;i++){
								int dropNameY=dropStartY+5+i*5+(i+1)*fontHeight;
								int dropNameX=imageX-Tools.measureText(paint, dropNames[i])/2-backgroundX;
								g2.drawText(dropNames[i], dropNameX, dropNameY, paint);
							}
						}
					}
					dropListImage = GlDrawer.newTexture(bmp);
				}
				if(dropListImage!=null){
					dropListImage.draw(eng,backgroundX ,backgroundY, 20);
				}
			}
			int startX=originX+265;
			int startY=originY+65- this.decreaseButton.getHeight2()/2;
			int layoutX = decreaseButton.getWidth2()+(10+startX);
			int labelY=originY+55;
			if(!wiping){
				if(batchMode){
					this.decreaseButton.setPosition( startX, startY);
					this.decreaseButton.draw(eng);
					
					countEditor.setPosition(layoutX, labelY);
					countEditor.draw(eng);
					
					int increaseX=countEditor.getWidth2()+layoutX+10;
					this.increaseButton.setPosition( increaseX, startY);
					this.increaseButton.draw(eng);
					
					String tipMessage;
					int scanCount;
					
					// The allowed count is energy/staminaPerWipe, capped at maxScanCount. Example:
					// 12 runs' worth is capped at 9, and typing 15 resets to 9 with the maximum
					// message; with 3 runs' worth, typing 5 resets to 3 and says energy is short
					// for 4.
					scanCount=GameData.getInstance().getEnergy()
							/ GameData.staminaPerWipe;
					if(scanCount>=this.maxScanCount){
						scanCount=this.maxScanCount;
						tipMessage="填写的次数不能超过最大扫荡次数"+this.maxScanCount;
					}else{
						tipMessage="当前体力不足扫荡"+(scanCount+1)+"次数";
					}
					
					int costX=increaseX+this.increaseButton.getWidth2()+10;
					int costY=this.decreaseButton.getHeight2()/2+startY-fontHeight/2;
					
					if(Tools.parseInt(countEditor.getText())>scanCount){
						this.countEditor.setText(String.valueOf(scanCount));
						DialogUtil.showSized("提示", tipMessage, null,10);
					}else if(Tools.parseInt(countEditor.getText())<=0){
						countEditor.setText("0");
					}
					// wipeCount is re-read from the editor on every frame, so startWipe uses
					// whatever the editor shows at that moment.
					wipeCount=Tools.parseInt(countEditor.getText());
					GlDrawer.getInstance(eng).drawText4(eng, "消耗体力", costX, costY, whiteColor, blackColor, 1, 20, paint);
					int needStamina=wipeCount*5;
					costX+=80;
					GlDrawer.getInstance(eng).drawText4(eng, String.valueOf(needStamina), costX, costY, whiteColor, blackColor, 1, 20, paint);
				}else{
				
				// Multi-select mode counts the uncleared maps, disables the wipe button when there
				// are none, and caps the count at energy/5. Example: 4 maps with energy 12 need
				// 20, so wipeCount becomes 2 and the cost shown is 10.
				wipeCount = 0;
				for (int i = 0; copyMaps != null && i < copyMaps.length; ++i) {

					if(!copyMaps[i].isCityCopyDone()){
						wipeCount += 1;
					}

				}

				if (wipeCount <= 0) {
					wipeButton.setEnabled(false);
				} else {
					wipeButton.setEnabled(true);
				}
				
				int needStamina=wipeCount*5;
				if (needStamina > GameData.getInstance().getEnergy()) {
					wipeCount = GameData.getInstance().getEnergy()/5;
					needStamina=wipeCount*5;
				}
				GlDrawer.getInstance(eng)
						.drawText4(eng, "消耗体力： "
								+needStamina, layoutX, labelY, whiteColor, blackColor,
								1, 20, paint);
				}

			} else {

				// While wiping, the count controls are replaced by the remaining-runs line, drawn
				// at size 25 and then set back to 15.
				paint.setTextSize(25.0F);
				GlDrawer.getInstance(eng)
						.drawText4(eng, "剩余 ：" + (wipeCount - wipedCount) + " 次", layoutX, labelY, whiteColor, blackColor,
								 1, 20, paint);
				paint.setTextSize(15.0F);
			}
			
			startX=originX+490;
			startY=originY+45;
			// The wipe button shows only when not wiping; the cancel button shows while wiping,
			// and only in multi-select mode.
			if (!wiping) {
				if(this.wipeButton!=null){
					this.wipeButton.setPosition( startX, startY);
					this.wipeButton.setVisible(true);
					this.wipeButton.draw(eng);
				}
				
			}else{
				if(this.cancelButton!=null&&!batchMode){
					this.cancelButton.setPosition( startX, startY);
					this.cancelButton.setVisible(true);
					this.cancelButton.draw(eng);
				}
			}
			int closeButtonX=background!=null?originX+ background.getWidth()-closeIcon.getWidth():0;
			
			this.closeButton.setPosition(closeButtonX, originY);
			this.closeButton.draw(eng);
			
		}
		// With at least one free bag slot the loop keeps going. With a full bag the player is
		// asked once per start whether to continue, unless every map is already cleared, which
		// ends the loop. Once canWipe is false, ticking goes on without asking.
		if (wiping && !batchMode) {

			if (GameData.getInstance().getBagFreeSlots() >= 1) {
				tickWipe();
			} else {
				
				if (canWipe) {
					if (askedContinueFlag) {
						
						askedContinueFlag = false;
						if(allCopyMapsCleared()){
							wiping = false;
							wipedCount = 0;
							idle = true;
						}else{
							DialogUtil
							.showConfirm(
									"提示",
									"背包已满，请及时清理背包|是否继续扫荡？",
									new ResetCallback2(this),
									new ResetFlagCallback(this));
						}

					}

				} else {
					tickWipe();
				}
			}

		}

		// Details and effects are drawn after the frame body, so they draw over it and also draw
		// when the background is missing.
		drawDetails(eng);
		updateEffect();					
	}
	
	public void applyWipeResult(JSONArray jsonArray,Context context){


		//掉的材料
		if (jsonArray != null  && context != null) {
			try {
				int[][] arr_num_wipeAward = null;
				int[][] arr_numdst_award = null;
				int[][] stuffAdded = null;
				String copyMap_megWipe="";
				// In batch mode each stuffAdded row is [materialId, amount earned], starting at 0
				// for each material id.
				if(batchMode&&materialIds!=null){
					stuffAdded = new int[materialIds.length][2];
					for(int i=0;i<materialIds.length;i++){
						stuffAdded[i][0] = materialIds[i];
					}
				}
				int[] arr_exp_wipe = new int[jsonArray.length()];
				int totalExp=0;
				int scroll_award = 0;
				// Experience from every entry is summed, but the scroll, award and coin values
				// come only from the last entry.
				for (int i = 0; i < jsonArray.length(); i++) {
					int[][] addedGoods = null;
					JSONObject jso2 = jsonArray.getJSONObject(i);
					JSONArray jsonArray_stuff = jso2.optJSONArray("stuff");
					// Passing each entry's stuff through getAddGoods also updates the bag before
					// the amounts are added into stuffAdded.
					if(batchMode&&materialIds!=null){
						addedGoods = getAddGoods(addedGoods, jsonArray_stuff);
					}
					int exp= jso2.optInt("exp");
					totalExp+=exp;
					if (i == jsonArray.length() - 1) {
						arr_numdst_award =getAddGoods(arr_numdst_award, jso2.optJSONArray("scroll"));
						arr_num_wipeAward = CommonUtils.toIntMatrix(jso2, "award");

						scroll_award = jso2.optInt("coin");
					}
					if(batchMode&&materialIds!=null){
						
						stuffAdded = doAddStuff(stuffAdded, addedGoods);
					}
					if(!batchMode){
						copyMap_megWipe = describeAward(arr_numdst_award);
					}
					arr_exp_wipe[i] = exp;
				}
				if(wipeResult!=null){
					
					// Experience is shown doubled. The award array needs at least two rows: row 0
					// holds money and row 1 holds the read value.
					wipeResult.addScroll(arr_num_wipeAward!=null?arr_num_wipeAward[0][1]:0, scroll_award, arr_num_wipeAward!=null?arr_num_wipeAward[1][1]:0, totalExp*2, stuffAdded, copyMap_megWipe);
				}
				// One reply counts as one run and costs staminaPerWipe once, however many entries
				// it holds; tickWipe compares this counter with wipeCount.
				instance.wipedCount++;
				GameData.getInstance().addPower(805, 1, -GameData.staminaPerWipe);

				if (arr_num_wipeAward != null) {
					DebugLog.logVerbose(logTag,"arr_num_wipeAward != null 加钱："+arr_num_wipeAward[0][1]);
					GameData.getInstance().addMoney(805, 1,
							arr_num_wipeAward[0][1]);
					GameData.getInstance().addReadValue(805, 1,
							arr_num_wipeAward[1][1]);
					GameData.getInstance().addGoldIngot(805, 1,
							scroll_award);

				}


				// Moves copyMap to the next uncleared map before tickWipe sends again.
				refreshCopyMap();

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

	
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// Every touch counts as consumed while the panel is shown, ready and not blocked, even
		// when no control takes it.
		boolean consumed = true;
		if (this.isShown() && readyToWipe && !blocked) {
			// Only in scene 27, controls are tried in order: close, then wipe or cancel (cancel
			// never in batch mode), then the editor and the decrease button. The first control
			// that handles the event stops the chain, and the increase button gets the event only
			// if none of them did.
			if (FunctionMenu.sceneId == 27
					&& (closeButton == null || !closeButton.onTouchEvent2(event))
					&& (!wiping ? wipeButton == null || !wipeButton.onTouchEvent2(event)
							: cancelButton == null || batchMode || !cancelButton.onTouchEvent2(event))
					&& ((countEditor == null || !countEditor.onTouchEvent2(event))
							&& (decreaseButton == null || !decreaseButton.onTouchEvent2(event)))) {
				decreaseButton.setRemoved(false);
				if (increaseButton == null || !increaseButton.onTouchEvent2(event)) {
					increaseButton.setRemoved(false);
				}
			}
		} else {
			consumed = false;
		}
		return consumed;
	}

	public void drawDetails(GL10 gl) {
		// The partner grid starts 240 pixels right of and 110 pixels below the origin.
		drawLevelItems(gl, originX + 240, originY + 110);
		drawRewardValues(gl);
		drawWipeList(gl);
	}

	@Override
	public void recycle() {
		// Clears both groups and the cached references, so loadImages and draw rebuild them. The
		// drop list and the extra image are released one by one, and the singleton is dropped.
		App.getInstance().getGameView().releaseTextures(getLayerId());
		App.getInstance().getGameView().releaseTextures(-getLayerId());
		App.getInstance().getGameView().clearGroup(getLayerId());
		this.closeIcon=null;
		App.getInstance().getGameView().clearGroup(-getLayerId());
		this.copyMapImage=null;
		this.background=null;
		this.monsterTitle=null;
		this.nameImages=null;
		this.grayNameImages=null;
		if(dropListImage!=null){
			App.getInstance().getGameView().releaseTexture(dropListImage);
			this.dropListImage=null;
		}
		if(extraImage!=null){
			App.getInstance().getGameView().releaseTexture(extraImage);
			this.extraImage=null;
		}
		instance=null;
	}
	
	@Override
	public void close(){
		// exitWipe runs before recycle because it uses instance, which recycle sets to null.
		wiping = false;
		
		exitWipe();

		closed = true;

		// Shows the bag screen again and refreshes it, since wiping may have changed the bag
		// contents.
		if (BagScreen.getInstance() != null) {
			BagScreen.getInstance().setVisible(true);
			BagScreen.getInstance().refreshBagItems();
			BagScreen.getInstance().refreshWarehouseItems();
			BagScreen.getInstance().needRefresh=true;
		}

		recycle();

	}
	/**
	 * 恢复打开扫荡之前的界面
	 */
	public void exitWipe(){
		// Gravity is read as the scene to return to: 17 shows the stage menu again, and 18 clears
		// the elite panel's slots and rebuilds its list. The scene id is then restored from the
		// gravity.
		if(getGravity() == 17 ){
			StageSelectMenu.getInstance().setVisible(true);
		}else if(getGravity ()==18&&EliteCopyPanel.getInstance() != null){
			for(int i=0;EliteCopyPanel.getInstance().copyItemSlots!=null&&i<EliteCopyPanel.getInstance().copyItemSlots.length;i++){
				
				EliteCopyPanel.getInstance().copyItemSlots[i]=null;
			}
			EliteCopyPanel.getInstance().refreshCopyList();
			EliteCopyPanel.getInstance().setVisible(true);
		}
		
		instance.setRemoved(true);
		FunctionMenu.sceneId= getGravity();

	}

	private int[][] doAddStuff(int[][] arr_numdst, int[][] addArr) {
		// Target rows are [materialId, total] and added rows are [flag, type, quality, count,
		// money]. A flag-0 row whose quality matches a material id adds its count; flag-2 rows add
		// nothing. Example: {{101,0}} plus {0,2,101,3,0} gives {{101,3}}. A null target returns
		// null.
		if(arr_numdst==null){
			DebugLog.print(logTag+"int[][] doAddStuff(int[][] arr_numdst, int[][] addArr) 有问题");
			arr_numdst = null;
		}else if ( addArr != null) {
			for (int i = 0; i < addArr.length; i++) {
				for (int j = 0; j < arr_numdst.length; j++) {
					if (addArr[i][2] == arr_numdst[j][0]) {
						if (addArr[i][0] == 0) {
							arr_numdst[j][1] += addArr[i][3];
						} else if (addArr[i][0] == 2) {
							arr_numdst[j][1] += 0;
						}
					}
				}
			}
		}
		return arr_numdst;
	}

	/**
	 * 根据返回的物品更新背包，并汇总新增的物品
	 */
	public static int[][] getAddGoods(  int[][] needArr, JSONArray jsonArray) {
		// Bag contents are logged before and after, and free slots are compared, so every change
		// appears in one event log.
		StringBuffer messageBuffer = new StringBuffer();
		for (int i=0; GameData.getInstance().bagItems!=null&&i < GameData.getInstance().bagItems.length; i++) {

			DebugLog.logCall(logTag,"updataGoodsById", "更新前物品" + i + ",id="+GameData.getInstance().bagItems[i].getId() + ",type="+GameData.getInstance().bagItems[i].getType() + ",num=" + GameData.getInstance().bagItems[i].getNum()+",name="+GameData.getInstance().bagItems[i].getName()+",count="+GameData.getInstance().bagItems[i].getCount());
		}
		String beforePackageStatus = "背包剩余格子：" + GameData.getInstance().getBagFreeSlots();
		try {
			int[][] addArr = needArr;
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject addGoods = (JSONObject) jsonArray.get(i);
					int addType = addGoods.optInt("type");
					int addId = addGoods.optInt("id");
					int addQuality = addGoods.optInt("num");
					int addNumber = addGoods.optInt("amount");
					int numOfit = 0;
					int numOfyc = addGoods.optInt("add");
					// An "add" value of 0 means the goods went into the bag, and 2 means they were
					// sold because the bag was full.
					if (numOfyc == 0) {
						int added;
						if (addType != 6) {
							InventoryItem stuff = InventoryItem.findItemById(addId);
							if (stuff != null) {
								// The server amount is taken as the new total. Example: holding 5
								// with amount 8 records 3 added and sets the count to 8; an amount
								// at or below the current count adds 0.
								int orinumber = stuff.getCount();
								if (addNumber <= 0) {
									// A non-positive amount for an item already held ends the
									// whole loop, so later entries are not processed.
									break;
								}
								if (addNumber > orinumber) {
									added = addNumber - orinumber + 0;
									stuff.setCount(addNumber);
								} else {
									added = 0;
								}
								messageBuffer.append("物品" + stuff.getName() + "数量：" + orinumber + "->" + addNumber + "\r\n");
							} else {
								added = 0 + addNumber;
								InventoryItem newStuff = new InventoryItem(addType, addQuality, addNumber);
								newStuff.setId(addId);
								InventoryItem.addItem(newStuff);
								messageBuffer.append("获得新物品" + newStuff.getName() + "数量：" + addNumber + "\r\n");
							}
						} else if (addType == 6) {
							// Type 6 entries are equipment looked up by uid; a uid not in the bag
							// adds one new piece, and a uid already there adds none.
							Equip equip = Equip.findEquipByUid(addId);
							if (equip == null) {
								added = 1;
								Equip newEquip = new Equip(addId, addQuality, Equip.typeNormal);
								Equip.addToBag(newEquip);
								messageBuffer.append("装备" + newEquip.getName() + "数量：" + newEquip.getCount() + "->"
										+ (newEquip.getCount() + 1) + "\r\n");
							} else {
								added = 0;
							}
						} else {
							added = 0;
						}
						int dstId = -1;
						// Rows with the same type and quality are merged, so a summary holds one
						// row per kind.
						for (int j = 0; addArr != null && j < addArr.length; j++) {
							if (addArr[j][1] == addType && addArr[j][2] == addQuality) {
								dstId = j;
								break;
							}
						}
						if (dstId >= 0) {
							addArr[dstId][3] += added;
						} else {
							// Row layout: [flag, type, quality, count added, money from sales].
							int[] row = new int[5];
							row[0] = numOfyc;
							row[1] = addType;
							row[2] = addQuality;
							row[3] = added;
							addArr = Tools.appendIntRow(addArr, row);
						}
					} else if (numOfyc == 2) {
						// 背包已满，物品被卖出换成铜钱
						int money = 0;
						if (addType != 6) {
							InventoryItem stuff = InventoryItem.findItemById(addId);
							if (stuff != null) {
								int orinumber = stuff.getCount();
								if (addNumber <= 0) {
									break;
								}
								if (addNumber > orinumber) {
									numOfit = 0 + (addNumber - orinumber);
									stuff.setCount(addNumber);
								}
							} else {
								numOfit = 0 + addNumber;
							}
							InventoryItem soldStuff = new InventoryItem(addType, addQuality, addNumber);
							// For items the money is the sell price times the newly gained count;
							// equipment always yields its sell price, even when already held. The
							// money goes to the player at once.
							money = soldStuff.getSellPrice() * numOfit;
							messageBuffer.append("获得物品" + soldStuff.getName() + "，包空间不足，被迫卖出得铜钱" + money + "\r\n");
						} else if (addType == 6) {
							Equip equip = Equip.findEquipByUid(addId);
							if (equip == null) {
								numOfit = 1;
							}
							money = Equip.getSellPrice(addQuality);
							messageBuffer.append("获得装备" + (equip != null ? equip : new Equip(addId, addQuality, Equip.typeNormal)).getName() + "，包空间不足，被迫卖出得铜钱" + money + "\r\n");
						}
						int dstId = -1;
						for (int j = 0; addArr != null && j < addArr.length; j++) {
							if (addArr[j][1] == addType && addArr[j][2] == addQuality) {
								dstId = j;
								break;
							}
						}
						if (dstId >= 0) {
							addArr[dstId][3] += numOfit;
							addArr[dstId][4] += money;
						} else {
							addArr = Tools.appendIntRow(addArr, new int[]{numOfyc, addType, addQuality, numOfit, money});
						}
						DebugLog.logVerbose(logTag, " getAddGoods(int[][] needArr, JSONArray jsonArray) 加钱：" + money);
						GameData.getInstance().addMoney(805, 1, money);
					}
				}
				DebugLog.printInts2D(addArr, logTag + "getAddGoods() 获得增加的物品数据addArr");
			}
			beforePackageStatus += "->" + GameData.getInstance().getBagFreeSlots();
			messageBuffer.append("" + beforePackageStatus);
			ActLogger.logEvent(805, 1, messageBuffer.toString());
			return addArr;
		} catch (Exception e) {
			e.printStackTrace();
			String failedStatus = beforePackageStatus + "出现异常";
			ActLogger.logEvent(805, 1,
					messageBuffer.append("" + failedStatus + "->" + GameData.getInstance().getBagFreeSlots()).toString());
			return null;
		}
	}
	
}
