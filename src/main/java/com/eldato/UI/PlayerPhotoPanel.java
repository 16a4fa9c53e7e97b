/*
 * A single shared widget that shows a player's team as scrollable pages with page dots, plus photo
 * and flower data from the server. show() reuses or creates the instance. For a positive id it
 * sends request 325, and PhotoResponseHandler fills the fields asynchronously and calls markReady.
 * Otherwise it uses the local roles at once. State moves from 0 to 1 (markReady) to 2 (initLayout
 * on the next draw), and drawing and touch handling act only in state 2. The background texture
 * lives in group -getPanelId() and the others in getPanelId(), so close frees only the background
 * while release frees both and drops the instance.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.khronos.opengles.GL10;

public class PlayerPhotoPanel extends Widget {
	/**
	 * 0 after show, 1 after markReady, 2 after initLayout.
	 */
	public byte state;
	static PlayerPhotoPanel instance;
	
	private TechniqueDetailPanel[] itemViews;// 物品列表
	/**
	 * One flag per team member; true marks the current page.
	 */
	private boolean[] dotStates;
	private int rowGap = 30;
	private int labelHeight = 65;

	private Texture2D bgImage;
	Texture2D sysBgImage;
	private Texture2D pointOnImage;
	private Texture2D pointOffImage;
	Paint textPaint;
	Texture2D[] itemImages;
	/**
	 * Scroll area as x, y, width, height.
	 */
	int[] bounds;
	Bitmap cardBitmap;
	Bitmap cardShadowBitmap;
	/**
	 * Index of the page that receives touches; reset to 0 on each load.
	 */
	int selectedIndex = 0;
	int focusIndex = -1;
	boolean highlighted;

	public int dotAnchor = 6;
	private int backgroundColor = 0xff000000;
	int contentHeight = 120;
	int contentWidth = 176;

	String[] photoFileNames, photoCaptions, thumbFileNames;
	int totalFlowers;
	/**
	 * True while request 325 is outstanding; touches are swallowed meanwhile.
	 */
	public boolean loading;
	int vipLevel;
	
	ItemList itemList;
	Partner2[] players;
	public int playerId;
	int originY = 0;
	Bitmap headerBitmap, footerBitmap;
	Partner avatar;
	boolean refreshing;

	public static PlayerPhotoPanel getInstance() {
		return instance;
	}

	public static int getPanelId() {
		return 21;
	}

	static final String TAG = PlayerPhotoPanel.class.getSimpleName() + " ";

	private PlayerPhotoPanel(Context context) {
		super(context);
	}
	
	/**
	 * A positive id fetches that player's data. Zero or below shows the local roles and records
	 * the current role's id.
	 */
	public static PlayerPhotoPanel show(Context context, int id, Partner avatar, int x, int y) {
		if (instance == null) {
			instance = new PlayerPhotoPanel(context);
		}

		instance.avatar = avatar;
		instance.state = 0;
		instance.setPosition(x, y);
		// A provisional size, replaced by the background's size in loadImages.
		instance.setSize(449, 393);
		//设置当前对像的大小和宽度
		if(id > 0){
			instance.playerId = id;        	
        	instance.requestPhotos(id);
		}
		else {
			instance.players = GameData.getInstance().roles;
			instance.playerId = GameData.getInstance().roles[GameData.roleIndex].getRoleId();
			instance.refreshing = false;
			instance.selectedIndex = 0;
			instance.recycle();
			instance.markReady();
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}
	
	private void requestPhotos(int id) {
    	try {
    		if (id>= 0) {
    			loading = true;
        		DataOutputStream uos;
    			ByteArrayOutputStream bos = new ByteArrayOutputStream();
    			uos = new DataOutputStream(bos);
    			// Request layout: short act 325, UTF session key (empty string when absent), int
    			// player id.
    			uos.writeShort(325);			
    			uos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
    			uos.writeInt(id);
    			DebugLog.logVerbose("获取竞技场信息", "发送请求编号 act = 325,玩家ID  = " + id);
    			NetManager.send(325, bos.toByteArray(), new PhotoResponseHandler(this), "发送请求编号 act = 325,玩家ID  = " + id, true);
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    } 

	public static void release() {
		App.getInstance().getGameView().releaseTextures(getPanelId());
		App.getInstance().getGameView().releaseTextures(-getPanelId());
		App.getInstance().getGameView().clearGroup(getPanelId());
		App.getInstance().getGameView().clearGroup(-getPanelId());
		instance = null;
	}

	/**
	 * Runs from draw while state is 1 and ends by moving to state 2.
	 */
	private void initLayout() {
		loadImages();
		textPaint = Tools.createDefaultPaint();
		textPaint.setTextSize(15);
		textPaint.setColor(0xffffffff);
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);
		if (players != null) {
			// Without players, dotStates keeps its earlier value.
			dotStates = new boolean[players.length];
		}
		originX = getX();
		originY = getY();
		layoutItems();
		state = 2;
	}

	private int originX = 0;
	private void loadImages() {
		// Textures load once; close nulls bgImage, so the next layout reloads them.
		if (bgImage == null) {
			bgImage = ResourcePool.getTexture("/ui/menu_hyglbg02.png", -getPanelId());
			sysBgImage = ResourcePool.getTexture("/ui/sysbg03.png", getPanelId());
			pointOnImage = ResourcePool.getTexture("/ui/menu_point01.png", getPanelId());
			pointOffImage = ResourcePool.getTexture("/ui/menu_point02.png", getPanelId());
		}
		if (bgImage != null) {
			setSize(bgImage.getWidth(), bgImage.getHeight());
		}
		if (players != null) {
			int length = players.length;
			itemImages = new Texture2D[length];
			for (int i = 0; i < itemImages.length; i++) {
				// Head images are reloaded on every layout, one per team member.
				itemImages[i] = players[i].loadHeadImage(getPanelId());
			}
		}
	}

	private void layoutItems() {
		// Height is contentHeight + contentWidth = 296; with origin (100, 50) the list starts at
		// (110, 50).
		bounds = new int[] { originX + 10, originY, getWidth2() - 20, contentHeight + contentWidth };// 规划滚动范围
		itemList = new ItemList(getContext());
		if (players != null) {
			itemViews = new TechniqueDetailPanel[players.length];
			// Marks page 0 as current before the page views are created.
			selectDot(0);
			for (int i = 0; i < players.length; i++) {
				itemViews[i] = new TechniqueDetailPanel(this, getContext(), i);
				itemList.addChild(itemViews[i]);
			}
		}
		itemList.setPosition(bounds[0], bounds[1]);
		itemList.setSize(bounds[2], bounds[3]);
		itemList.setOrientation(1);
		itemList.setScrollPolicy(-1);
	}


	public void setTotalFlowers(int total) {
		totalFlowers = total;
	}

	@Override
	public void draw(GL10 gl) {

		if (!isShown())
			return;
		if (state == 1) {
			initLayout();
		}

		if (state == 2) {
			if (MapEvent.getActiveInstance() != null) {
				MapEvent.getActiveInstance().clearBusy();
			}

			// In scene state 43 the background is skipped but the list and dots still draw.
			if(CityScene.getInstance().state != 43){
				bgImage.draw(gl, originX, originY, 20);
			}
			if (itemList != null) {
				itemList.draw(gl);
			}
			if (dotStates != null && dotStates.length > 1) {
				int num = dotStates.length;
				// Dots sit half a row gap (15) below the 296-pixel list area.
				int y = originY + contentHeight + contentWidth + rowGap / 2;

				// page dots are centred horizontally under the background
				int width = pointOnImage.getWidth() + 5;
				// With 10-pixel dots the step is 15; three dots span 15*3-5 = 40, so on a 400-wide
				// background posX = originX + 180.
				int posX = originX + (bgImage.getWidth() - (width * num - 5)) / 2;
				for (int i = 0; i < num; i++) {
					if (i < dotStates.length) {
						if (dotStates[i]) {
							pointOnImage.draw(gl, posX, y, 6);
						} else {
							pointOffImage.draw(gl, posX, y, 6);
						}
						posX += pointOnImage.getWidth() + 5;
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (!isShown())
			return false;
		// Returning true while loading consumes the event without acting on it.
		if (loading)
			;
		else {
			if (state == 2) {
				if(itemViews != null){
				    // Only the selected page gets the event.
				    itemViews[selectedIndex].onTouchEvent2(event);
				}
			}
		}
		return true;
	}

	/**
	 * Sets only the flag at index; an index outside the array clears every flag.
	 */
	public void selectDot(int index) {
		byte i = 0;
		while ((dotStates != null && i < dotStates.length)) {
			if (index == i) {
				if (i < dotStates.length) {
					dotStates[i] = true;
				}
			} else {
				if (i < dotStates.length) {
					dotStates[i] = false;
				}
			}
			i = (byte) (i + 1);
		}
	}


	@Override
	public void recycle() {
		// Closes each page view and clears both icon variants and both animated icon variants of
		// every team member's equipment.
		if (itemViews != null) {
			for (int i = 0; i < itemViews.length; i++) {
				itemViews[i].close();
			}
		}
		if(players != null){
			for (int i = 0; i < players.length; i++) {
				if(players[i].equips != null){
					for (int j = 0; j < players[i].equips.length; j++) {
						Equip equip=players[i].equips[j];
						if (equip!=null) {
							equip.setIcon(null, true);
							equip.setIcon(null, false);
							equip.setIconAni(null, true);
							equip.setIconAni(null, false);
						}
					}
				}
			}
		}
	}


	@Override
	public void close() {
		// Frees only the background group; the other textures stay until release.
		App.getInstance().getGameView().releaseTextures(-getPanelId());
		bgImage = null;
		recycle();
	}

	public String[] getPhotoFileNames() {
		return photoFileNames;
	}

	public String[] getThumbNames() {
		return thumbFileNames;
	}

	public String[] getDescriptions() {
		return photoCaptions;
	}

	public int getTotalFlowers() {
		return totalFlowers;
	}

	

	/**
	 * The next draw runs initLayout because state becomes 1.
	 */
	public void markReady() {
		state = 1;
	}

	public Partner2[] getPlayers() {
		return players;
	}

	public int getVipLevel() {
		return vipLevel;
	}
}
