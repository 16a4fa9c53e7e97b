/*
 * Runs a single shared panel where the player picks a bag equip that belongs to a conversion
 * group, picks a target, pays a gold hammer cost and then sees the result. Static group and cost
 * tables are loaded once from a tab-separated text resource. findGroupIndex maps an equip number
 * to its group row, and that row drives both the bag filter and the cost lookup. draw builds the
 * views lazily while state is 0 and paints while it is 1, and touch routing follows the same
 * state. busy, set when a request is sent, swallows every touch, and converting limits input to
 * the confirm button.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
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

public class EquipConvertPanel extends Widget implements ClickListener{
	/**
	 * Shared panel. obtain creates it on demand, and recycle sets it to null so the next obtain
	 * constructs a fresh one.
	 */
	private static EquipConvertPanel instance;
	static final String TAG = EquipConvertPanel.class.getSimpleName() + " ";
//	按钮
	private Button2 closeButton; 
	private Button2 convertButton; 
	private Button2 confirmButton; 
	private HelpButton helpButton; 
	/**
	 * 0 means the views are not built yet, so draw calls initView. 1 means built and interactive.
	 * obtain resets it to 0, so every reopen rebuilds the lists and buttons.
	 */
	private byte state;
	private Texture2D bgTex;
	private Texture2D closeTex;
	private Texture2D closePressTex;
	/**
	 * The variants loaded with the extra true flag back the convert button while the cost exceeds
	 * the player's gold hammer count.
	 */
	private Texture2D btnTex, btnTexFlipped;
	private Texture2D btnPressTex, btnPressTexFlipped;
	Texture2D upTex;
	Texture2D panelBgTex;
	private Texture2D ybIconTex;
	private Texture2D helpTex, helpPressTex;
	private Texture2D headerTex;
	
	private Texture2D innerBgTex; 

	/**
	 * Top-left of the background, centred in the view. All in-panel offsets in draw and initView
	 * are relative to this point.
	 */
	int panelX, panelY;
	
//	背包列表
	ItemList equipListView; 
	/**
	 * Stays null when no bag equip is in any group. draw then shows the empty-bag message, and
	 * touches stop after the help button.
	 */
	private Equip[] convertibleEquips; // 背包可转换的装备
	private SpriteAnimation flashAnim; // 闪动动画
	Paint textPaint = Tools.createPaint(Paint.Style.FILL, 15.0F);
	private static int textHeight=0; // 文本高度
	private static int titleColor=-1; // 白色，标题颜色
	static int shadowColor=0xff000000; // 黑色，阴影颜色
	Texture2D itemBgTex;

//装备图片和大小
	short itemWidth = 70; // 装备的图片的宽度
	short itemHeight = 70; // 装备的图片的高度	
	/**
	 * Read under lock while drawing. The confirm button sets it and its dstItem to null after a
	 * result has been shown.
	 */
	EquipSrcItem selectedItem; 
	
	private Object lock = new Object();
	/**
	 * While true, the result overlay is drawn and only the confirm button reacts to touches.
	 */
	boolean converting; 
	/**
	 * Set by sendConvert. While true, onTouchEvent2 consumes every event before any routing,
	 * including close.
	 */
	boolean busy; 
	/**
	 * Becomes true once the flash animation reaches its last frame, so the flash plays once per
	 * result. The confirm button clears it.
	 */
	boolean flashDone; 
	/**
	 * When true, a translucent rectangle covering the whole view is drawn beneath the result
	 * overlay. The confirm button clears it.
	 */
	boolean dimmed;

	private EquipConvertPanel(Context context) {
		super(context);
		textPaint.setFakeBoldText(true);
		textHeight = Tools.getFontHeight(textPaint);
	}

	/**
	 * Reuses the existing instance if there is one. Resetting the removed and visible flags and
	 * the state makes the next drawn frame rebuild the views.
	 */
	public static EquipConvertPanel obtain(Context context) {
		if (instance == null) {
			instance = new EquipConvertPanel(context);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		instance.state = 0;
		return instance;
	}

	/**
	 * Builds a preview of src converted to type2: a new Equip with src's level copied. For bound
	 * equips, each soul attribute value is placed on the attribute id in the same row of type2's
	 * attribute table. Unbound equips get no attributes and stay unbound. A null src gives null.
	 */
	Equip switchEquip(Equip src, int type2) {
		Equip result;
		if (src == null) {
			DebugLog.logVerbose(TAG,
					"doEquipSwitch(Equip equip_src) equip_src==null");
			result = null;
		} else {
			result = new Equip(type2, src.getType2());
			result.setLevel2(src.getLevel2());
			if (src.bound) {
				int[][] attrs = src.getSoulAttrsList();
				// Precondition: Equip.getEquipAttrs(type2) needs at least attrs.length rows, or
				// the row index goes out of bounds.
				for (short i = 0; attrs != null && i < attrs.length; i++) {
					result.setAttr(i, Equip.getEquipAttrs(type2)[i][0],
							attrs[i][1]);
				}
				result.bound = src.bound;
			}
		}
		return result;
	}
	/**
	 * 根据所选装备序号找出所有可转换的装备
	 * 
	 * @param short_item
	 *            所选装备序号
	 */
	short[] getEquipGroup(short short_item) {
		short[] aShort = (short[]) null;
		// Returns the whole group row that holds the number. For example, with groups
		// {{3,4},{7,8,9}}, asking for 8 gives {7,8,9}. It returns null when the number is in no
		// group.
		short short_index = findGroupIndex(short_item);
		if (short_index != -1 && equipGroups != null
				&& short_index < equipGroups.length) {
			aShort = equipGroups[short_index];
		}
		return aShort;
	}
	/***
	 * 根据所选装备序号返回在索引组中的顺序 -1找不到 其它为index
	 * 
	 * @param short_number
	 *            所选装备序号
	 */
	private short findGroupIndex(short short_number) {
		// Linear scan over every group, where the first match wins. A number listed in two groups
		// therefore maps to the lower row. Null rows are skipped.
		for (short i = 0; equipGroups != null
				&& i < equipGroups.length; i++) {
			for (short j = 0; equipGroups[i] != null
					&& j < equipGroups[i].length; j++) {
				if (short_number == equipGroups[i][j]) {
					return i;
				}
			}
		}
		return -1;
	}
	/***
	 * 根据选择的转换项数索引返回转换需要消耗的金锭
	 * 
	 * @param short_number
	 *            选择的转换项数的索引
	 * @return short_temp 求得的价格
	 */
	int getCost2(short short_number, boolean page_details) {
		// page_details chooses the table: false reads costs and true reads altCosts, both at the
		// group row. The result is -1 when the number is in no group or the chosen table is too
		// short. For example, number 8 in row 1 with costs {50,80} gives 80.
		int short_temp = -1;
		DebugLog.logVerbose(TAG,
				"getCost(short short_number) short_number" + short_number);
		short short_index = findGroupIndex(short_number);
		DebugLog.logVerbose(TAG,
				"getCost(short short_number) short_index" + short_index);
		if (short_index != -1 && costs != null
				&& short_index < costs.length && !page_details) {
			short_temp = costs[short_index];
		} else if (short_index != -1 && altCosts != null
				&& short_index < altCosts.length && page_details) {
			short_temp = altCosts[short_index];
		}
		DebugLog.logVerbose(TAG,
				"getCost(short short_number) short_temp" + short_temp);
		return short_temp;
	}

	/**
	 * 加载equipchange
	 */
	public static short[][] equipGroups; // 装备组
	public static int[] costs;	// 转换消耗
	public static int[] altCosts; // 备选转换消耗
	
	public static void loadEquipChangeData() {
		// Parses only once. Later calls return early as long as equipGroups is set.
		if(equipGroups!=null) return;
		String data = Tools.readTextResource("/data/equipchange.txt"); // equipchange.txt文件
		// In each row, column 1 holds comma-separated equip numbers, column 2 the cost and column
		// 3 the alternate cost. Row i of equipGroups, costs and altCosts therefore describe the
		// same group. If parsing yields null, the earlier tables stay in place.
		String[][] strs = Tools.parseStringTable(data, "equipchange:", "end",
				null, "\t");
		if (strs != null) {
			// appendInt is passed the current costs array and its result is stored back, so costs
			// is reset first and the new values start at row 0.
			clearData();
			equipGroups = new short[strs.length][];
			for (short i = 0; i < strs.length; i++) {
				DebugLog.print("第" + i + "个"+ Tools.parseShort(strs[i][2]));
				costs = Tools.appendInt(costs, Tools.parseShort(strs[i][2]));
				altCosts = Tools.appendInt(altCosts,Tools.parseShort(strs[i][3]));
				equipGroups[i] = Tools.splitToShorts(strs[i][1], ",");
			}
		}
	}
	
	SpriteAnimation equipAnim; 
	
	private void initView(){
		// Textures are fetched only while bgTex is null. The list, animation and buttons below are
		// created on every build.
		if (bgTex == null) {
			bgTex = ResourcePool.getTexture("/ui/zbzhbg.png", getWindowId());
			setPosition((GlDrawer.getViewWidth() - bgTex.getWidth()) / 2,
					(GlDrawer.getViewHeight() - bgTex.getHeight()) / 2);
			
			setSize(bgTex.getWidth(), bgTex.getHeight());
			closeTex = ResourcePool.getTexture("/btn/menu_close.png", getWindowId());
			closePressTex = ResourcePool.getTexture(
					"/btn/menu_closepress.png", getWindowId());
			btnTex = ResourcePool.getTexture("/btn/menu_btn01.png",getWindowId());
			btnTexFlipped = ResourcePool.getTexture("/btn/menu_btn01.png", getWindowId(), true);
			btnPressTex = ResourcePool.getTexture("/btn/menu_btn01press.png", getWindowId());
			btnPressTexFlipped = ResourcePool.getTexture("/btn/menu_btn01press.png", getWindowId(), true);
			upTex = ResourcePool.getTexture("/ui/menu_dataup02.png", getWindowId());
			this.panelBgTex = ResourcePool.getTexture("/ui/menu_bg77.png", getWindowId());
			ybIconTex=ResourcePool.getTexture("/ui/menu_icon_yb.png", getWindowId());
			helpTex=ResourcePool.getTexture("/ui/menu_help01.png", getWindowId());
			helpPressTex=ResourcePool.getTexture("/ui/menu_help02.png", getWindowId());
			headerTex = ResourcePool.getTexture("/ui/bpzbg05.png", getWindowId());
			innerBgTex = ResourcePool.getTexture("/ui/menu_bg22new.png",getWindowId());
			itemBgTex= ResourcePool.getTexture("/ui/menu_item_new.png",getWindowId());
		}
		if (bgTex != null ) {
			// Centres the background. For example, a view 960 wide with an 800-wide background
			// gives panelX 80.
			panelX = (GlDrawer.getViewWidth() - bgTex.getWidth())/2;
			panelY = (GlDrawer.getViewHeight() - bgTex.getHeight())/2;
		}
		equipAnim = new SpriteAnimation();
		equipAnim.loadData("/sys/eqpslt.av", "pics", getWindowId());

		equipListView = new ItemList(getContext());
		// Centres the 70-wide item image in a 124-wide column: (124 - 70) / 2 = 27, so the list
		// starts at panelX + 27.
		int itemX = panelX + (124-itemWidth)/2;
		int itemY = panelY+75;
		equipListView.setPosition(itemX, itemY);
		equipListView.setSpacing(10);
		equipListView.setSize(85, 320);
		equipListView.setOrientation(0);
		Equip[] arr_equip_all = Equip.getEquipsByType(1);
		if (arr_equip_all != null) {
			DebugLog.logVerbose(TAG, "load() arr_equip_all.length:"
					+ arr_equip_all.length);
		} else {
			DebugLog.logVerbose(TAG, "arr_equip_all==null");
		}
		Equip[] convertibleEquips = (Equip[]) null; // 可转换的装备
		for (int i = 0; arr_equip_all != null && i < arr_equip_all.length; i++) {
			arr_equip_all[i].getName();
			// Keeps only equips whose number appears in some conversion group.
			if (findGroupIndex((short) arr_equip_all[i].getNumber()) != -1) {
				convertibleEquips = CommonUtils
						.append7(convertibleEquips, arr_equip_all[i]);
			}
		}
		if (convertibleEquips != null) {
			DebugLog.logVerbose(TAG, "load() arr_equip.length:"
					+ convertibleEquips.length);
		} else {
			DebugLog.logVerbose(TAG, "arr_equip == null");
		}
		// 初始化背包中可转换的装备
		this.convertibleEquips = convertibleEquips;
		for (int i = 0; convertibleEquips != null && i < convertibleEquips.length; i++) {
			EquipSrcItem selectableItem = new EquipSrcItem(this,getContext(), convertibleEquips[i]);
			equipListView.addChild(selectableItem);
		}
		DebugLog.logVerbose(TAG, "load() gllistview_equipsrc.getItemCount():"
				+ equipListView.getChildCount());
		initButtons();
		// state becomes 1 only after the buttons exist, because the state-1 paths in draw and
		// onTouchEvent2 use them.
		this.state = 1;
	}
	
	/**
	 * The convert button gets no backgrounds here. draw sets them every frame according to whether
	 * the cost is affordable.
	 */
	private void initButtons(){
		closeButton = new Button2(getContext());
		closeButton.setNormalBackground(closeTex);
		closeButton.setFocusBackground(closePressTex);
		closeButton.setClickListener(this);

		convertButton = new Button2(getContext());
		convertButton.setClickListener(this);
		convertButton.setText("转换");
		
		confirmButton = new Button2(getContext());
		confirmButton.setClickListener(this);
		confirmButton.setFocusBackground(btnPressTex);
		confirmButton.setNormalBackground(btnTex);
		confirmButton.setText("确定");
		
		helpButton=new HelpButton(getContext());
		helpButton.setImage(helpPressTex);
		helpButton.setEnabled(true);
		helpButton.setTouchListener(new HelpLinkListener(this));
		
		// Flash played over the converted item in the result overlay.
		this.flashAnim = CommonUtils.loadAnimation(
				(SpriteAnimation) null, "/sys/flash02.av", getWindowId(), false);
	}

	/**
	 * 清除数据
	 */
	private static void clearData() {
		equipGroups = (short[][]) null;
		costs = (int[]) null;
	}

	/* (non-Javadoc)
	 * @see com.eldato.UI.GLView#draw(javax.microedition.khronos.opengles.GL10)
	 */
	@Override
	public void draw(GL10 gl) {
		if (!isShown())
			return;
		// The first visible frame after obtain builds the views. It then falls through and paints
		// in the same frame, because state is now 1.
		if (state == 0) {
			initView();
		}

		if (state == 1) {
			
			if (bgTex != null) {
				bgTex.draw(gl, panelX, panelY, 20);
			}
			int goldHammerX = panelX + 184,goldHammerY = panelY + 19;
			GlDrawer.getInstance(gl)
					.drawText4(
							gl,
							CommonUtils.formatShortNumber(GameData
									.getInstance().getGoldHammer()) + "", 
							goldHammerX,goldHammerY , 0xfffae733, shadowColor,
							1, 3, textPaint);
			// 关闭按钮
			if (closeButton != null) {
				// Places the close button at the panel's top-right corner: x + width - button
				// width.
				int btnX = this.getX() + this.getWidth2()
						- closeButton.getWidth2();
				closeButton.setPosition(btnX, getY());
				closeButton.draw(gl);
				
				// Vertically centres the help button in a 29-pixel header strip, 3 pixels lower,
				// and 50 pixels left of the close button.
				int y = getY() + (29 - helpButton.getHeight2()) / 2 + 3;
				helpButton.setPosition(btnX-50, y);
				helpButton.draw(gl);
				helpTex.draw(gl, btnX-50 + helpTex.getWidth()/2, y, 17);
			}
			if (convertibleEquips == null) {
				GlDrawer.getInstance(gl).drawText4(gl,
						"背包没有可转换的装备",
						GlDrawer.getViewWidth() / 2,
						GlDrawer.getViewHeight() / 2,
						0xfffae733, shadowColor, 1, 3, textPaint);
				
			} else {
				int bagTitleX = panelX + 63,bagTitleY = panelY + 55;
				GlDrawer.getInstance(gl).drawText4(gl, "背包", bagTitleX, bagTitleY, 
						titleColor, shadowColor, 3,textPaint);
				
				int changeTitleX = panelX +633,changeTitleY = panelY + 55;
				GlDrawer.getInstance(gl).drawText4(gl, "可转换", changeTitleX, changeTitleY,
						titleColor, shadowColor, 3,textPaint);

				if (equipListView != null) {
					equipListView.draw(gl);
					for(int i = 0;equipListView.getChildren() != null && 
							equipListView.getChildCount() > 0 && i < equipListView.getChildren().size() ; i++){
						EquipSrcItem item = (EquipSrcItem)equipListView.getChildren().get(i);
						// Effects advance only on even frameCounter values, which is half the
						// frame rate.
						if(item != null && item.itemEffect != null && CityScene.frameCounter%2 == 0){
							item.itemEffect.advance(true);
						}
					}
				}
				
				// The lock keeps the confirm button's reset from clearing selectedItem partway
				// through these draws.
				synchronized (lock) {
				if (selectedItem != null) {
					selectedItem.drawContent(gl);
					selectedItem.drawDst(gl);
					selectedItem.drawDstList(gl);
				}
				
				if (convertButton != null
						&& selectedItem != null
						&& selectedItem.srcEquip != null
						&& selectedItem.dstItem != null
						&& selectedItem.dstItem.equip != null) {
					int costValue = selectedItem.costValue;
					int buttonX = panelX + 298,buttonY = panelY + 357;
					// Affordable means cost <= gold hammer count. For example, a cost of 100 with
					// 80 gold hammers shows the flipped textures. handle repeats this check on
					// click.
					if(costValue <= GameData.getInstance().getGoldHammer()){
						convertButton.setFocusBackground(btnPressTex);
						convertButton.setNormalBackground(btnTex);
					}else{
						convertButton.setFocusBackground(btnPressTexFlipped);
						convertButton.setNormalBackground(btnTexFlipped);
					}
					
					convertButton.setPosition(buttonX , buttonY);
					convertButton.draw(gl);
					
					// The cost label sits 10 pixels right of the button and is vertically centred
					// on it. The currency icon follows 5 pixels past the measured text width.
					int costValueX = buttonX + convertButton.getWidth2() + 10;
					int costValueY = buttonY + convertButton.getHeight2() / 2;
					String str = "消耗"+costValue;
					GlDrawer.getInstance(gl).drawText4(gl, str, costValueX, costValueY,
							0xfffae733, shadowColor, 1, 6, textPaint);
					int ybIconX = CommonUtils.measureText(textPaint, str) + costValueX + 5, ybIconY = convertButton.getHeight2()/2 + buttonY;
					ybIconTex.draw(gl,ybIconX, ybIconY, 6);
				}
				}
				// Drawn before the result overlay, so the result appears above the tint.
				if (dimmed) {
					GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(),
							0x9f211910, true);
				}
				synchronized (lock) {
					drawConvertResult(gl); // 转换结果
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.eldato.UI.GLView#onTouchEvent2(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (!isShown())
			return false;
		if (busy)
			return true;
		// Close is tried before the state check. It is null until initButtons has run.
		if (closeButton != null && closeButton.onTouchEvent2(event))
			return true;
		if (state == 1) {
			// While a result is shown, only confirm can react. Every other touch is consumed.
			if (converting) {
			 	if(confirmButton != null){
			 		if(confirmButton.onTouchEvent2(event)){
			 			return true;
			 		}
			 	}
			 	return true;
		    } 
			if(helpButton != null && helpButton.onTouchEvent2(event)){
				return true;
			}
			if (convertibleEquips == null) {
				return true;
			}
			// Hit-tests a zero-size rectangle at the touch point, so the list only sees touches
			// inside its bounds.
			if (equipListView != null &&	Tools.rectIntersects((int)event.getX(),
							(int)event.getY(), 0, 0,equipListView.getX(), 
							equipListView.getY(), equipListView.getWidth2(),
							equipListView.getHeight2())) {
				if(equipListView.onTouchEvent2(event)){
					return true;
				}
			}
			if (selectedItem != null && selectedItem.dstList != null &&
					Tools.rectIntersects((int)event.getX(),
							(int)event.getY(), 0, 0,
							selectedItem.dstList.getX(), selectedItem.dstList.getY(), 
							selectedItem.dstList.getWidth2(), selectedItem.dstList.getHeight2())){
				if(selectedItem.dstList.onTouchEvent2(event)){
					return true;
				}	
			}
			if (convertButton != null && selectedItem != null && selectedItem.srcEquip != null
							&& selectedItem.dstItem != null && selectedItem.dstItem.equip != null) {
				if(convertButton.onTouchEvent2(event)){
					return true;
				}
			}
			// Every path returns true, so the panel consumes all touches while it is shown.
			return true;
		} 
		return true;
	}

	/**
	 * 绘制转换结果
	 */
	private void drawConvertResult(GL10 gl) {
		// Result layout: the header is centred in the view. The title is 15 pixels below its top,
		// the item 108 pixels below, and the name row 58 pixels further down.
		if (converting && selectedItem != null) {
			final int top = (GlDrawer.getViewHeight() - headerTex.getHeight()) / 2;
			int y = top;
			final int x = GlDrawer.getViewWidth() / 2;
			headerTex.draw(gl, x, GlDrawer.getViewHeight() / 2, 3);
			GlDrawer.getInstance(gl).drawText4(gl, "转换成功", x, y + 15,
					0xFFFFFF00, shadowColor, 3, textPaint);
			y += 108;
			if (selectedItem.itemImage != null) {
				selectedItem.itemImage.drawScaled(gl,x, y, 3, 255,1.0, 1.0); 
			} else{
				if(selectedItem.itemEffect != null){
					selectedItem.itemEffect.setPosition(x, y);
					selectedItem.itemEffect.draw(gl);
				}
			
			}
			// Advances on even frames until the last frame. It then rewinds to 0 and sets
			// flashDone, so it plays once.
			if (this.flashAnim != null && !this.flashDone) {
				this.flashAnim.setPosition(x, y);
				if(CityScene.frameCounter%2 == 0){
					this.flashAnim.advance(true);
				}
				if (this.flashAnim.getFrame() == this.flashAnim.getCurrentFrameCount() - 1) {
					this.flashAnim.setFrame(0);
					this.flashDone = true;
				}
				this.flashAnim.draw(gl);
			}

			y += 58;
			if (selectedItem != null && selectedItem.srcEquip != null) {
				String text = selectedItem.srcEquip.getName();
				innerBgTex.draw(gl, x, y, 3);
				GlDrawer.getInstance(gl).drawText4(gl, text, x, y, 
						selectedItem.srcEquip.getGatherValue(), shadowColor, 1, 
						3, textPaint, 255);
			}
			selectedItem.drawAttrs(gl, selectedItem.srcEquip, selectedItem.attrTexts, x, y, false);
			// The confirm button is placed from the overlay's top, not from panelY.
			final int confirmButtonX = panelX + 298, confirmButtonY = top + 357;
			confirmButton.setPosition(confirmButtonX, confirmButtonY);
			confirmButton.draw(gl);
		}
	}
	/****************************************************************************************************************/
	@Override
	public void recycle() {
		// Releases textures and groups under both the window id and its negation, resets the
		// icons, then clears instance so the next obtain starts anew.
		App.getInstance().getGameView().releaseTextures(getWindowId());
		App.getInstance().getGameView().releaseTextures(-getWindowId());
		App.getInstance().getGameView().clearGroup(getWindowId());
		App.getInstance().getGameView().clearGroup(-getWindowId());
		Equip.resetIcons(1);
		instance = null;
	}
	public static EquipConvertPanel peekInstance(){
		return instance;
	}
	public static int getWindowId() {
		return 1065;
	}
	/**
	 * Does nothing when the panel is not open.
	 */
	public static void destroyInstance() {
		if (instance != null) {
			instance.recycle();
		}
	}
	final void sendConvert(int equipID,int qualityIndex){
		try {
			// busy is raised before the packet is built. From then on, onTouchEvent2 ignores all
			// input.
			busy = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// Payload order: a short command 512, the UTF session key, the int equip id, then
			// qualityIndex as one byte. writeByte keeps only the low 8 bits of qualityIndex.
			dos.writeShort(512);
			dos.writeUTF((GameData.sessionKey != null) ? GameData.sessionKey : "");
			dos.writeInt(equipID);
			dos.writeByte(qualityIndex);
			String desc= TAG +"要转化的装备id:" + equipID +"转化后装备的对应数组的序列号："+ qualityIndex;
			DebugLog.logDebug("联网", desc);
			// The server reply is delivered to a NetEventListener bound to this panel.
			NetManager.send(512, bos.toByteArray(), 
					new NetEventListener(this), desc, true);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean handle(Widget source) {
		if(source == closeButton){
			close();
		}else if(source == convertButton){
			if (convertButton != null
					&& selectedItem != null && selectedItem.srcEquip != null){
				
				// Checked again at click time because the gold count can change after the frame
				// that drew the button.
				if(selectedItem.costValue <= GameData.getInstance().getGoldHammer()){
					// Confirming the dialog runs ConvertConfirmListener, which calls sendConvert.
					DialogUtil.showConfirm("装备转换", "花费<img>/ui/menu_icon_yb.png</><0xffffff00>"+selectedItem.costValue+"</>，转换装备|是否确定？", new ConvertConfirmListener(this), null);
				}else{
					DialogUtil.showMessage("提示", "金锭不足！", null);
				}
			}
		}else if(confirmButton == source){
			// Under lock, so draw never sees converting cleared while the old selection is still
			// half reset. The flash is rewound for the next result.
			synchronized (lock) {
				converting = false;
				selectedItem.dstItem = null;
				selectedItem = null;
				if (flashAnim != null) {
					flashAnim.setFrame(0);
					flashDone = false;
				}
				dimmed = false;
			}
		}
		return true;
	}
	@Override
	public void close() {
		// Marks the panel removed, stores getGravity() in FunctionMenu.sceneId, then releases
		// resources through recycle.
		instance.setRemoved(true); 
		FunctionMenu.sceneId = getGravity();
		recycle();
	}
}
