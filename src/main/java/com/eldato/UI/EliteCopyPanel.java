/*
 * Shows a city's elite copy maps in a single shared panel: a scrollable three-column icon grid, a
 * drop preview for the selected copy, reset, sweep and enter buttons, and an overlay for picking
 * another city. open() stores the city and preset copy and sets state to 0. The next draw() then
 * calls loadImages(), which runs reloadContent() to fetch the copies, pick a default, and build
 * the buttons and lists. When needInit is set, draw() rebuilds everything through loadData().
 * draw() and onTouchEvent2() both lock on the panel, and the busy flag set by the 801/802/806
 * requests blocks touch input.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.SceneData;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.ResourcePool;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class EliteCopyPanel extends Widget 
{
	/**
	 * The single shared panel. open() creates it or reuses it, and release() and close() clear it.
	 */
	private static EliteCopyPanel instance;
	/**
	 * Shared text paint. loadImages() creates it again each time it runs.
	 */
	static Paint paint;
    static final String TAG = EliteCopyPanel.class.getSimpleName() + " ";
	
    final int BLACK_COLOR = 0xff000000;
		
	/**
	 * 0 means textures and content still need loading, and 1 means ready to draw. Only open() sets
	 * 0, and only loadImages() sets 1.
	 */
	private byte state;
	public int cityId;
	int[] cityIds;
	/**
	 * Copy id passed to open(). loadCopyMaps() turns it into selectedIndex when it is positive.
	 */
	private int presetCopyId;
	public int selectedCity;
	/**
	 * Index into copyMaps of the selected copy, or -1 when none is chosen yet.
	 */
	int selectedIndex = -1;
	CopyMap[] copyMaps;
	CopyMap[] pendingCopies;
	public int[][] copyRects;
	int[][] cityRects;
	boolean needInit;
	CopyMap selectedCopy;
	private byte copyType;
	int copyCost;                      //!< 重置消耗的金锭
	int dailyLeft;                     //!< 当天剩余的重置次数
	private int touchStartY;	
				
	Texture2D background;
	Texture2D panelBg;          		//!< 城镇选择面板背景
	private Texture2D dataBarBg;                            
	private Texture2D titleBg;                
	Texture2D lockedStageIcon;     
	Texture2D stageFrame;             
	Texture2D aceStageIcon;           
	Texture2D aceStageIconMirror;      
	private Texture2D btnNormal;               
	private Texture2D btnPress;                
	private Texture2D btnNormalBg;             
	private Texture2D closeBtn;                
	private Texture2D closeBtnPress;           
	private Texture2D iconTl;                  
	private Texture2D iconYb; 
	Texture2D starIcon;                
	Texture2D starIcon02;              
	Texture2D opt01;
	Texture2D opt02;
	
	String[] dropItemNames;   

	private Button2 closeButton;
	Button2 enterButton;
	private Button2 sweepButton;
	private Button2 resetButton;
	private Button2 cityCloseButton;

	private ItemList copyListView;                 
	private ItemList dropListView;                          
	private ItemList cityListView;   
	
	Texture2D loadingIcon;      	              
	Texture2D pendingIcon;
	
	private TextLinesDrawer dropAdapter;
	private CopyMapGridDrawer copyRowAdapter;
	private CopyMapListDrawer cityListAdapter;     
	
	boolean ready;
	/**
	 * -1 as an ARGB int is 0xffffffff, which is opaque white.
	 */
	int selectColor = -1;           //!< 选中的
	int unselectColor = BLACK_COLOR;
	
	int alphaMax = 255;
	int fadeStep = 10;
	private boolean fadeDown;

	/**
	 * Set by each network request. While true, onTouchEvent2() consumes every event without acting
	 * on it.
	 */
	boolean busy;
		
	int itemPadX = 18;
	int itemPadY = 50;        //!< 每行图标间距
	int lineGap = 2;       //!< 文本每行间距
	int pickerOffsetX = 110;
	int cityRowGap = 21;

	/**
	 * When true, touch routing and drawing switch to the city picker overlay.
	 */
	boolean cityPickerOpen;
	
	private int[] copyListRect;                //!< 副本选择列表的矩形[x,y,w,h]
	private int[] dropListRect;                //!< 掉落预览列表的矩形[x,y,w,h]
	private int[] cityPickerRect;              //!< 城镇选择面板的矩形[x,y,w,h]
	private int[] cityNameRect;                //!< 标题栏上的当前城镇名称矩形[x,y,w,h]
	private int[] pickerRect;                  //!< 城镇列表的矩形[x,y,w,h]
	
	/**
	 * One checkable slot per copy. updateCopyItemStates() mirrors their checked state into
	 * CopyMap.unselected.
	 */
	TextButton[] copyItemSlots;
	private int pulseAlpha = 255;
	private int pulseStep = 10;
	Texture2D[] copyIcons;
	Texture2D[] copyIconsDisabled;
	public EliteCopyPanel(Context context) 
	{
		super(context);
		// Centres the fixed 699x423 panel in the view. On an 800x480 view it sits at (50, 28).
		setPosition((GlDrawer.getViewWidth() - 699) / 2,(GlDrawer.getViewHeight() - 423) / 2);
		setSize(699, 423);
	}

	public static int getViewId()
    {
     return 1018;
    }
    
	public static EliteCopyPanel getInstance()
	{
		return instance;
	}
	
	public static void release()
	{
		if(instance != null)
		{
			instance.recycle();
		}
		instance =null;
	}
	
	/**
	 * Reuses the existing instance when there is one. Resetting state to 0 makes the next draw()
	 * reload textures and copy data for the new city and preset copy.
	 */
	public static EliteCopyPanel open(Context context,int cityId, int copyMapId)
	{
		if(instance == null)
		{
			instance = new EliteCopyPanel(context);
		}
		instance.cityId = cityId;
		instance.presetCopyId = copyMapId;
		instance.state = 0;
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}
	
	public static void refreshDailyLimit()
	{
		if (instance != null) {
			 
			 // Two resets per day. CopyMap.getExtra() is taken as the number already used, so an
			 // extra of 1 leaves 1 reset and an extra of 2 leaves 0.
			 instance.dailyLeft = 2-CopyMap.getExtra(instance.cityId);
			 
			 if (null != instance.resetButton)
			 {
				 instance.resetButton.setEnabled(true);
			 }
			 if (null != instance.enterButton)
			 {
				 instance.enterButton.setEnabled(true);
			 }
		}
	}
	/**
	 * 初始化按钮
	 */
	private void initButtons()
	{
		// Each button is passed back into createLabel together with its textures. Calling this
		// method again therefore hands over the previous Button2, or null on the first run.
		closeButton = CommonUtils.createLabel(getContext(), closeButton, "", closeBtn, closeBtnPress);
		enterButton = CommonUtils.createLabel(getContext(), enterButton, "进入", btnNormal, btnPress);
		enterButton.setDisabledBackground(btnNormalBg);
		
		if (selectedCopy != null) { // 今日已完成的副本不能再进入
			if(selectedCopy.isCityCopyDone())
			{
				enterButton.setEnabled(false);
			}
		}
		
		sweepButton = CommonUtils.createLabel(getContext(), sweepButton, "扫荡", btnNormal, btnPress);
		resetButton = CommonUtils.createLabel(getContext(), resetButton, "重置", btnNormal, btnPress);
		resetButton.setDisabledBackground(btnNormalBg);
		cityCloseButton = CommonUtils.createLabel(getContext(), cityCloseButton, "", closeBtn, closeBtnPress);

		closeButton.setClickListener(new CloseClickListener4(this));
		enterButton.setClickListener(new EnterCopyMapListener(this));
		sweepButton.setClickListener(new ScanCopyMapListener(this));
		resetButton.setClickListener(new ResetCopyMapListener(this));
		cityCloseButton.setClickListener(new ResetFlagListener2(this));
	}
	
	/**
	 * Counts the copies already done today. A null array gives 0.
	 */
	static int countCompleted(CopyMap[] maps)
	{
		int completed = 0;
		
		for(int i = 0; maps != null && i < maps.length; i++)
		{
			if(maps[i].isCityCopyDone())
			{
				completed++;
			}
		}
		
		return completed;
	}
	
	/**
	 * Counts copies whose tryUnlock() is true, that are passed but not done today, and that are
	 * checked. Mode 1 also counts unchecked ones, which lets draw() tell "none checked" apart from
	 * "none sweepable".
	 */
	private static int countSweepable(CopyMap[] maps, int mode)
	{
		int sweepable = 0;
				
		for(int i = 0; maps != null && i < maps.length; i++)
		{
			if (maps[i].tryUnlock())
			{
				if(!maps[i].isCityCopyDone()
					&& CopyMap.isPassed(maps[i].getId())
					&& (!maps[i].unselected || mode == 1)) // mode 1 也统计未选中的副本
				{
					sweepable++;
				}
			}		
		}
		
		return sweepable;
	}
	
	final void initDropList()
	{
		// The drop list is anchored 256 px left of the background's right edge. Its viewport shows
		// seven text lines, each one font height plus lineGap tall.
		int x = getX() + background.getWidth() - 256;
		int y = getY() + 75 + 49;
		int width = 213;
		int height = 7 * (Tools.getFontHeight(paint) + lineGap);
		dropListRect = new int[] { x,y,width,height };
		
		if (null != selectedCopy) {		
			// The goods description is split on full-width commas, one drop item per line. When no
			// copy is selected, the names from the previous selection are kept.
			dropItemNames = Tools.split2(selectedCopy.getGoodsDesc(), "，");
		}
		
		int dropItemNamesLength = 0;
		
		if (null != dropItemNames)
		{
			dropItemNamesLength = dropItemNames.length;
		}

		// The content height covers every drop line. Content taller than the seven-line viewport
		// scrolls.
		int contentHeight = dropItemNamesLength * (Tools.getFontHeight(paint) + lineGap);
		
		dropListView = new ItemList(getContext());
		dropAdapter = new TextLinesDrawer(this,getContext(),width,contentHeight);
		dropListView.addChild(dropAdapter);
		dropListView.setPosition(x, y);
		dropListView.setSize(width, height);
		dropListView.setScrollPolicy(0);
	}
	
	/**
	 * 初始化副本选择列表
	 */
	private void initCopyList()
	{
		// With no copies or icons there is no grid to build. selectedCopy is cleared so
		// drawDropPanel() shows the empty-city message.
		if(copyMaps == null || copyMaps.length == 0 || copyIcons == null || copyIcons.length == 0)
		{
			copyListView = null;
			copyListRect = null;
			selectedCopy = null;
			return;
		}
		int x = getX() + 20;
		int y = getY() + 59;
		// Three icon columns with itemPadX between them, plus 15 px. An 80 px icon gives
		// 98*3-18+15 = 291.
		int width = (copyIcons[0].getWidth() + itemPadX) * 3 - itemPadX + 15;
		int rows,height;
		height = (copyIcons[0].getHeight() + itemPadY) * 2;	//!< 每行三个，可见两行
		copyListRect = new int[]{ x,y,width,height };
		copyListView = new ItemList(getContext());
		
		if(copyMaps != null)
		{
			// Rounds up to whole rows of three. Seven copies give 7/3+1 = 3 rows, each drawn by
			// its own CopyMapGridDrawer.
			rows = (copyMaps.length % 3 == 0)?(copyMaps.length / 3):(copyMaps.length / 3 + 1);
			
			for(int i = 0; i < rows; i++)
			{
				copyRowAdapter = new CopyMapGridDrawer(this,getContext(),i);
				copyListView.addChild(copyRowAdapter);
			}
		}
				
		copyListView.setPosition(x, y);
		copyListView.setSize(width, height);
		copyListView.setScrollPolicy(0);
		// Scrolls so the selected copy's row is visible in the two-row viewport. Index 9 gives
		// 3/3+1 = 2 row heights, so rows 2 and 3 show. Index 4 gives -2/3+1 = 1, because Java
		// division truncates toward zero.
		int buf = (selectedIndex - 6) / 3 + 1;
		buf *= (copyIcons[0].getHeight() + itemPadY);
		copyListView.scrollTo(buf);//滚动到选中副本所在行
	}


	
	private void showCityPicker()	
	{
		if (cityIds != null) {
			
			// The picker lists every elite city except the current one, so the current city is
			// subtracted once if it is found.
			int count = cityIds.length;
		
			for(int i = 0;i < count;i++)	
			{
				if(cityIds[i] == cityId)
				{
					count--;
					break;
				}
			}

			if(count <= 0)
			{
				DialogUtil.showMessage("提示", "当前没有更多可选择的城镇！", null);
				return;
			}
				
			int heightCount = 4;
			int x = getX() + (background.getWidth() - panelBg.getWidth()) / 2 + 115;
			int y = getY() + (background.getHeight() - panelBg.getHeight()) / 2 + 125;
			// The picker viewport is four text rows with cityRowGap between them and no gap after
			// the last. An 18 px font gives 39*4-21 = 135.
			int height = (Tools.getFontHeight(paint) + cityRowGap) * heightCount - cityRowGap;
			pickerRect = new int[] { x,y,320,height };
			cityListView = new ItemList(getContext());
			cityListAdapter = new CopyMapListDrawer(this,getContext(),320,count);
			cityListView.addChild(cityListAdapter);
			cityListView.setPosition(x, y);
			cityListView.setSize(320, height);
			cityListView.setScrollPolicy(0);
		}
	}
	

	
	/**
	 * 加载副本列表
	 */
	private void loadCopyMaps()
	{
		// Type 2 selects elite copies. The same value goes into the 801 request.
		copyMaps = CopyMap.findCopyMaps(cityId,2);//精英副本
		cityIds = GameData.getInstance().getCityNumOfEliteCopyMap();
		selectedIndex = -1;
		
		if(presetCopyId > 0)
		{
			for(int i = 0; copyMaps != null && i < copyMaps.length; i++)
			{
				if(copyMaps[i].getId() == presetCopyId)
				{
					selectedIndex = i;
					break;
				}
			}
		}else
		{
			selectedIndex = -1;
		}
		
		DebugLog.logCall(TAG, "selectCopyMap =>", selectedIndex + "");
	}
	
	/**
	 * Picks the first copy, among those whose tryUnlock() is true, that is not yet passed. This
	 * overwrites any preset index whenever such a copy exists. Failing that it picks the first one
	 * not done today. Failing that it picks the first one at all and disables entering.
	 */
	private void selectDefaultCopy()
	{
		if (enterButton != null) {
			enterButton.setEnabled(true); // 重新载入后的button, 恢复默认可用的状态
		}
		
		for(int i = 0; copyMaps != null && i < copyMaps.length; i++)
		{
			if(copyMaps[i].tryUnlock()) // first available
			{
				if (!CopyMap.isPassed(copyMaps[i].getId())) // not pass yet
				{
					selectedIndex = i;
					break;
				}
			}
		}
		
		if (selectedIndex < 0) { // select a copy not completed today
			
			for(int i = 0; copyMaps != null && i < copyMaps.length; i++)
			{
				if (copyMaps[i].tryUnlock() && !copyMaps[i].isCityCopyDone())
				{
					selectedIndex = i;
					break;
				}
			}
		}
		
		if (selectedIndex < 0) { // all completed, disable the enter button
			
			for(int i = 0; copyMaps != null && i < copyMaps.length; i++)
			{
				if (copyMaps[i].tryUnlock()) // first available
				{
					selectedIndex = i;
					if (enterButton != null) {
						enterButton.setEnabled(false);
					}
					break;
				}
			}
		}		
		
		if (selectedIndex >= 0 && selectedIndex < copyMaps.length)
		{
			 selectedCopy = copyMaps[selectedIndex];
		}
		else
		{
			selectedCopy = null;
		}
	}
	
	/**
	 * Rebuilds the panel after fresh data arrives. It refetches copies and icons, reselects the
	 * default copy, closes the picker, recomputes the daily resets, and rebuilds both lists. It
	 * then releases the loading icon.
	 */
	private void loadData()
	{
		copyMaps = CopyMap.findCopyMaps(cityId, 2);		
			if(copyMaps != null)
			{
				int size = copyMaps.length;
				
				copyIcons = new Texture2D[size];
				copyIconsDisabled = new Texture2D[size];
				copyRects = new int[size][];
				copyItemSlots = new TextButton[size];
				
				for(int i = 0; i < size; i++)
				{
				   copyIcons[i] = CopyMap.getIcon(copyMaps[i].getId(), getViewId());
					copyIconsDisabled[i] = CopyMap.getGrayIcon(copyMaps[i].getId(), getViewId(), true);
				}
				refreshCopyList();
			}
			cityPickerOpen = false;
			dailyLeft = 2-CopyMap.getExtra(cityId);
			initCopyList();
			initDropList();

			App.getInstance().getGameView().releaseTexture(loadingIcon);
			
			loadingIcon = null;
	}
	
	/**
	 * Applies the same filter as countSweepable() in mode 0, growing a new array by one for each
	 * match. Returns null rather than an empty array when nothing qualifies.
	 */
	final CopyMap[] getSweepableCopies()
	{
		CopyMap[] actualCopies = null;
		
		for(int i = 0; copyMaps != null && i < copyMaps.length; i++)
		{
			if (copyMaps[i].tryUnlock())
			{
				if(!copyMaps[i].isCityCopyDone()
					&& CopyMap.isPassed(copyMaps[i].getId())
					&& !copyMaps[i].unselected)
				{
					if (actualCopies == null) {
						
						actualCopies = new CopyMap[]{ copyMaps[i] };
					}
					else {
						
						// Copies into an array one element larger so the result keeps copyMaps
						// order.
						CopyMap[] result = new CopyMap[actualCopies.length + 1];
						
						System.arraycopy(actualCopies, 0, result, 0, actualCopies.length);
						result[result.length - 1] = copyMaps[i];
						actualCopies = result;
					}
				}
			}
		}
		
		return actualCopies;
	}
	
	private void updateCopyItemStates()
	{
		// 让副本的选中状态与图标的勾选状态一致
		for (int i = 0; copyItemSlots != null && copyMaps != null && i < copyItemSlots.length && i < copyMaps.length; i++)
		{
			if (copyMaps[i] != null && copyMaps[i].unselected && copyItemSlots[i] != null && copyItemSlots[i].isChecked())
			{
				copyMaps[i].unselected = false;
			}
			else if (copyMaps[i] != null && !copyMaps[i].unselected && copyItemSlots[i] != null && !copyItemSlots[i].isChecked())
			{
				copyMaps[i].unselected = true;
			}
		}
	}
	
	/**
	 * Sends command 806 with the session key (empty when absent) and the target city.
	 * CopyMapResponseHandler receives the reply.
	 */
	void requestReset(int targetCity)
	{
		try {
			busy = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(806);
			String sessionId = GameData.sessionKey != null ? GameData.sessionKey : "";
			out.writeUTF(sessionId);
			out.writeInt(targetCity);
			String message = "发送重置城市" + targetCity + "号的精英副本列表";
			DebugLog.print(message);
			NetManager.send(806, stream.toByteArray(), new CopyMapResponseHandler(this), message);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends command 801 with the session key, the city and the copy type, and stores the type in
	 * copyType. Type 2 only changes the log text to say elite.
	 */
	final void requestCopyList(int targetCity, int type)
	{
		try {
			busy = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(801);
			String sessionId = GameData.sessionKey != null ? GameData.sessionKey : "";
			out.writeUTF(sessionId);
			out.writeInt(targetCity);
			out.writeInt(type);
			copyType = (byte) type;
			String message = "发送获取城市" + targetCity + "的普通副本列表";
			if (copyType == 2) {
				message = "发送获取城市" + targetCity + "的精英副本列表";
			}
			DebugLog.print(message);
			NetManager.send(801, stream.toByteArray(), new CopyMapResponseHandler(this), message, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends command 802 with the copy id. busy is set before the null check.
	 */
	public void enterCopy(CopyMap copy)
	{
		try {
			busy = true;
			if (copy != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(stream);
				out.writeShort(802);
				String sessionId = GameData.sessionKey != null ? GameData.sessionKey : "";
				out.writeUTF(sessionId);
				out.writeInt(copy.getId());
				DebugLog.print("发送进入副本" + copy.getId());
				NetManager.send(802, stream.toByteArray(), new CopyMapResponseHandler(this),
						"发送进入副本" + copy.getId());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
  /**
   * Routes a touch to the picker, the lists or the buttons, depending on which rect the point hits
   * and whether the picker is open. A vertical move under 16 px counts as a tap. Anything longer
   * scrolls the list under the finger. Once the panel is shown, every event is consumed, including
   * those outside it, except when a copy slot handles it, which returns false.
   */
  @Override
		public boolean onTouchEvent2(MotionEvent event)
		{
		if (!isShown()) {
			return false;
		}
		
		// While a request is pending or another scene is active, input is swallowed so nothing is
		// clicked twice.
		if(busy || FunctionMenu.sceneId != 18) // 18: 当前界面所在的场景
		{
			return true;
		}
		
		synchronized (this) {
			
			int eventType = event.getAction();
			short y = (short)event.getY();
					
			if(Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
					(int)event.getX(), (int)event.getY(), 0, 0))
			{
				if(!cityPickerOpen)
				{
					// The city-name rect is only recorded by drawTitle() when there is more than
					// one city. Releasing on it opens the picker.
					if(eventType == MotionEvent.ACTION_UP	
										&& cityNameRect != null && cityIds.length > 1
										&& Tools.rectIntersects(cityNameRect[0], cityNameRect[1],cityNameRect[2], cityNameRect[3],
												(int)event.getX(), (int)event.getY(), 0, 0))
					{
						showCityPicker();
						cityPickerOpen = true;
						App.getInstance().getGameView().releaseTexture(pendingIcon);
						pendingIcon = null;
						
						return true;
					}
					
					if(dropListRect != null && Tools.rectIntersects(dropListRect[0],dropListRect[1],dropListRect[2],dropListRect[3],(int)event.getX(),(int)event.getY(),0,0))
					{
						if(dropListView != null && dropListView.onTouchEvent2(event))
						{
							return true;
						}
					}else if (copyListRect != null && Tools.rectIntersects(copyListRect[0],copyListRect[1],copyListRect[2],copyListRect[3],(int)event.getX(),(int)event.getY(),0,0))
					{
						// Slots get the event first, so a checkbox tap does not also select or
						// scroll.
						for (int i = 0; copyItemSlots != null && i < copyItemSlots.length; i++)
						{
							if (copyItemSlots[i] != null && copyItemSlots[i].onTouchEvent2(event))
							{
								return false;
							}
						}
						
						if(eventType == MotionEvent.ACTION_DOWN)
						{
							touchStartY = y;
							
							if (copyListView != null && copyListView.onTouchEvent2(event))
							{
								return true;
							}
						}else if(eventType == MotionEvent.ACTION_UP)
						{
							int buf;
							
							// Taps under 16 px go to the grid adapter as a selection. Larger moves
							// fall through to scrolling below.
							buf = Math.abs(y - touchStartY);
							
							if(buf < 16)
							{
								copyRowAdapter.handleTouch(event);
							}							
						}	
						
						if(copyListView != null && Math.abs(y - touchStartY) >= 16)
						{
							if(copyListView.onTouchEvent2(event))
							{
								return true;
							}
						}
					}
									
					if(closeButton != null)
					{
						if(closeButton.onTouchEvent2(event))
						{
							return true;
						}
					}
					
					if(enterButton != null)
					{
						if(enterButton.onTouchEvent2(event))
						{
							return true;
						}
					}
					
					if(sweepButton != null)
					{
						if(sweepButton.onTouchEvent2(event))
						{
							return true;
						}
					}
					
					if(resetButton != null)
					{
						if(resetButton.onTouchEvent2(event))
						{
							return true;
						}						
					}
				}else
				{
					if(cityCloseButton != null && cityCloseButton.onTouchEvent2(event))
					{
						return true;
					}
					
					if(pickerRect != null && Tools.rectIntersects(pickerRect[0], pickerRect[1],pickerRect[2], pickerRect[3],
							(int)event.getX(), (int)event.getY(), 0, 0))
					{
						if(eventType == MotionEvent.ACTION_DOWN)
							{
								touchStartY = y;
								
								if (cityListView != null && cityListView.onTouchEvent2(event))
								{
									return true;
								}
							}else if(eventType == MotionEvent.ACTION_UP)
							{
								int i,j;
								
								i = 0;
								j = 0;
								
								if(Math.abs(y - touchStartY) < 16)
								{								
									// j counts only the rows other than the current city, matching
									// the order showCityPicker() uses when it skips that city. So
									// cityRects[j] lines up with cityIds[i].
									for(i = 0; cityIds != null && i < cityIds.length; i++)
									{
										if(cityIds[i] != cityId)
										{
											if(cityRects[j] != null
													&& Tools.rectIntersects(cityRects[j][0], cityRects[j][1], cityRects[j][2], cityRects[j][3],
															(int)event.getX(), (int)event.getY(), 0, 0))
												{
													selectedCity = cityIds[i];
													
													// Picking a city asks for confirmation first.
													// CopyMapLoadCallback acts on selectedCity.
													DialogUtil.showConfirm("提示", "选择<0xfff3eb31>" + SceneData.nameOf(selectedCity) + "</>|是否确定？", 
															new CopyMapLoadCallback(this), null);
													return true;
												}
												j++;
										}
									}
								}
							}
					}
					
					if(Math.abs(y - touchStartY) >= 16 && cityListView != null)
					{
						if(cityListView.onTouchEvent2(event))
						{
							return true;
						}
					}
					
					// A release outside the picker panel closes it. cityPickerRect is null until
					// the first time the picker is drawn.
					if(eventType == MotionEvent.ACTION_UP 
							&& (cityPickerRect == null || !Tools.rectIntersects(cityPickerRect[0],
							   cityPickerRect[1],cityPickerRect[2],cityPickerRect[3],(int)event.getX(),(int)event.getY(),0,0)))
					{
						cityPickerOpen = false;
						return true;
					}
				}
			}
		}
		
		return true;
  }

	/**
	 * Each frame it loads on demand, returns early until textures and state are ready, advances
	 * the pulse, syncs the checkboxes, and then draws the layers in order. The order is
	 * background, title, grid, drop panel, reset and sweep with their cost text, and the picker
	 * overlay last so it covers the rest.
	 */
	@Override
	public void draw(GL10 gl)
	{
		int viewX,viewY,ji,buf;
		
		synchronized (this) {

			if (!isShown()) {
				return;
			}
		
			if(state == 0)
			{
				loadImages();
			}
									
			if(background == null || panelBg == null)
			{
				return;
			}
			
			if(needInit)
			{
				
				needInit = false;
				loadData();
			}
			
			if(state != 1)
			{
				return;
			}
			
			// pulseAlpha swings between about 145 and 255 in steps of 10. Despite its name,
			// fadeDown true means rising. The "切换" label uses this value.
			if(pulseAlpha >= 0xFF)
			{
				fadeDown = false;
			}
			
			if(pulseAlpha <= 150)
			{
				fadeDown = true;
			}
			
			if(fadeDown)
			{
				pulseAlpha += pulseStep;
				
				if(pulseAlpha > 0xFF)
				{
					pulseAlpha = 0xFF;
				}
			}else
			{
				pulseAlpha -= pulseStep;
				
				if(pulseAlpha <= 0)
				{
					pulseAlpha = 0;
				}
			}

			updateCopyItemStates();
			viewX = getX();
			viewY = getY();
			
			background.drawPart(gl, 0, 0, background.getWidth(), background.getHeight(), 0, viewX, viewY,
                    20, 255,1.0,1.0);
			closeButton.setPosition(viewX + background.getWidth() - closeButton.getWidth2(), viewY);
			closeButton.draw(gl);
			
			drawTitle(gl,viewX + 116,viewY + 16);
			
			if(copyListView != null)
			{
	            copyListView.draw(gl);
			}
			
			drawDropPanel(gl,viewX + background.getWidth() - 273,viewY + 47);
					
			// The reset button sits 30 px in from the right edge and 35 px above the bottom. Cost
			// text goes 8 px below the buttons.
			ji = viewY + background.getHeight() - resetButton.getHeight2() - 35;
			buf = viewX + background.getWidth() - resetButton.getWidth2() - 30;
			int sweepX = viewX + background.getWidth() - 277;
			int color = 0xffffff00;
			resetButton.setPosition(buf, ji);
			resetButton.draw(gl);
			
			sweepButton.setPosition(sweepX, ji);
			sweepButton.draw(gl);
			
			int y = ji + resetButton.getHeight2() + 8;
			
			// Recomputed every frame at 20 gold ingots per copy done today. Three done gives 60,
			// drawn red when it exceeds getGoldHammer().
			copyCost = countCompleted(copyMaps) * 20;
			
			if (dailyLeft > 0) {
				
				resetButton.setEnabled(true);
				
			if (copyCost > GameData.getInstance().getGoldHammer()) {
				color = 0xffff0000;
			}
			
			if (copyCost > 0) {
				
				GlDrawer.getInstance(gl).drawText4(gl, "消耗" + copyCost + "金锭",
					buf + resetButton.getWidth2() / 2, y, color, unselectColor, 1,
					17,paint);						
			}
			}
			else {
				
				resetButton.setEnabled(false);
				
				GlDrawer.getInstance(gl).drawText4(gl, "今日次数已用完",
						buf + resetButton.getWidth2() / 2, y, 0xffff0000, unselectColor, 1,
						17,paint);	
			}
									
			// Three checked sweepable copies need 15 stamina, drawn red when that exceeds the
			// current energy.
			int requiredForce = countSweepable(copyMaps, 0) * 5;// 每个副本消耗5点体力
			
			String str;
			
			if (requiredForce > GameData.getInstance().getEnergy()) {
				
				color = 0xffff0000;
			}
			else {
				
				color = 0xffffff00;
			}
		
			if (requiredForce > 0) {
				
				 str = "消耗" + requiredForce + "体力";
			}
			else {
				
				// No checked copy is sweepable here. Mode 1 tells whether unchecking is the
				// reason.
				int newMotion = countSweepable(copyMaps, 1);
				
				if (newMotion > 0) {
					
					 str = "未选可扫荡副本";
				}
				else {
					
					 str = "无可扫荡副本";
				}
			}
			
			GlDrawer.getInstance(gl).drawText4(gl, str,
					 sweepX + sweepButton.getWidth2() / 2, y, color, unselectColor, 1,
					 17,paint);					
			
			//@brief 绘制城镇选择选框
		if(cityPickerOpen)
		{		
				// The picker is centred on the whole view, not on the panel.
				viewX = (GlDrawer.getViewWidth() - panelBg.getWidth()) / 2;
				viewY = (GlDrawer.getViewHeight() - panelBg.getHeight()) / 2;
				
				panelBg.draw(gl,viewX,viewY,20);
				GlDrawer.getInstance(gl).drawText4(gl, "城镇选择",
						viewX + (panelBg.getWidth() / 2), viewY + 16, 0xfff3eb31, unselectColor, 1,
						 3,paint);
				
				cityCloseButton.setPosition(viewX + panelBg.getWidth() - cityCloseButton.getWidth2(), viewY);
				cityCloseButton.draw(gl);

				// Recorded each frame for the outside-tap test in onTouchEvent2().
				cityPickerRect = new int[] { viewX,viewY,panelBg.getWidth(),panelBg.getHeight() };
				
				GlDrawer.getInstance(gl).drawText4(gl, "选择要前往的城镇",viewX + 115, viewY + 85, selectColor, unselectColor, 1,
						 20,paint);
				
				if(cityListView != null)
				{
					cityListView.draw(gl);
				}
			}
	} 
	}
	
	/**
	 * 绘制标题栏：当前城市、体力与元宝
	 */
	private void drawTitle(GL10 gl, int x, int y)
	{
		GlDrawer.getInstance(gl).drawText4(gl, "当前城市", x, y, 0xffffff00, unselectColor, 1, 6, paint);
		int titleX = Tools.measureText(paint, "当前城市") + x + 11;
		int titleWidth = titleBg.getWidth();
		titleBg.draw(gl, titleX, y, 6);
		
		if (cityIds != null)
		{
			if (cityIds.length > 1)
			{
				// The hit rect covers the whole name box, centred vertically on y using the data
				// bar's height.
				cityNameRect = new int[] { titleX, y - dataBarBg.getHeight() / 2, titleWidth, dataBarBg.getHeight() };
				GlDrawer.getInstance(gl).drawText4(gl, SceneData.nameOf(cityId),
						Tools.measureText(paint, "当前城市") + x + 11 + 6, y, selectColor, unselectColor, 1, 6, paint);
				GlDrawer.getInstance(gl).drawText4(gl, "切换",
						Tools.measureText(paint, "当前城市") + x + 11 + titleWidth - 6, y, 0xffffff00, unselectColor, 1, 10,
						paint, pulseAlpha);
			}
			else
			{
				GlDrawer.getInstance(gl).drawText4(gl, SceneData.nameOf(cityId), titleBg.getWidth() / 2 + titleX, y,
						selectColor, unselectColor, 1, 3, paint);
			}
		}
		
		int staminaX = Tools.measureText(paint, "当前城市") + x + 11 + titleWidth + 20;
		iconTl.draw(gl, staminaX, y, 6);
		dataBarBg.draw(gl, iconTl.getWidth() + staminaX + 11, y, 6);
		GlDrawer drawer = GlDrawer.getInstance(gl);
		String stamina = GameData.getInstance().getEnergy() + "/" + GameData.energyLimit;
		int staminaBarX = iconTl.getWidth() + staminaX + 11;
		drawer.drawText4(gl, stamina, dataBarBg.getWidth() / 2 + staminaBarX, y, selectColor, unselectColor, 1, 3, paint);
		
		int goldX = iconTl.getWidth() + staminaX + 11 + dataBarBg.getWidth() + 20;
		iconYb.draw(gl, goldX, y, 6);
		dataBarBg.draw(gl, iconYb.getWidth() + goldX + 11, y, 6);
		GameData.getInstance().goldLabel.draw(gl, goldX + iconYb.getWidth() + 11 + dataBarBg.getWidth() / 2, y, 3);
	}
	
	/**
	 * 绘制选中副本的掉落面板与进入按钮
	 */
	private void drawDropPanel(GL10 gl, int x, int y)
	{
		int textX = x + 15;
		int textY = y + 20;
		
		if (selectedCopy != null)
		{
			paint.setTextSize(18.0F);
			GlDrawer.getInstance(gl).drawText4(gl, selectedCopy.getName(), textX, textY, 0xffffff00, unselectColor, 1, 20, paint);
			int listY = textY + 13 + Tools.getFontHeight(paint);
			paint.setTextSize(15.0F);
			GlDrawer.getInstance(gl).drawText4(gl, "有几率掉落以下物品：", textX, listY, selectColor, unselectColor, 1, 20, paint);
			
			if (dropListView != null)
			{
				dropListView.draw(gl);
			}
			
			enterButton.setVisible(true);
			enterButton.setPosition(x + 128 - enterButton.getWidth2() / 2, y + 270 - enterButton.getHeight2());
			enterButton.draw(gl);
		}
		else
		{
			enterButton.setVisible(false);
			textY += 120;
			GlDrawer.getInstance(gl).drawText4(gl, "当前城市无可进入的精英副本", x + 125, textY, selectColor, unselectColor, 1, 3,
					paint);
		}
	}
		

	
  /**
   * Releases the loading and pending icons, then both texture groups: the negative group holds the
   * two backgrounds and the positive group holds the rest. It then queues ClearSelectionRunnable
   * on the game view.
   */
  @Override
	public void recycle() {
		App.getInstance().getGameView().releaseTexture(loadingIcon);
		loadingIcon = null;

		App.getInstance().getGameView().releaseTexture(pendingIcon);
		pendingIcon = null;
		
		App.getInstance().getGameView().releaseTextures(-getViewId()); 
		App.getInstance().getGameView().releaseTextures(getViewId());
		App.getInstance().getGameView().queueRunnable(new ClearSelectionRunnable(this));
	}
 
	/**
	 * Restores FunctionMenu.sceneId from getGravity(), so other scenes take input again. Clearing
	 * instance makes the next open() build a new panel.
	 */
	@Override
	public void close() {
		instance.setRemoved(true);
	
		FunctionMenu.sceneId = getGravity();
		recycle();
		instance=null;
	}


	public void loadImages() {
		// Textures registered under -getViewId() and getViewId() form the two groups that
		// recycle() releases. The greyed button background is the same image loaded with the extra
		// flag.
		background = ResourcePool.getTexture("/ui/menu_bg49.png", -getViewId());
		panelBg = ResourcePool.getTexture("/ui/menu_bg33.png", -getViewId());
		dataBarBg = ResourcePool.getTexture("/ui/menu_databg.png", getViewId());
		titleBg = ResourcePool.getTexture("/ui/menu_bg77.png", getViewId());
		lockedStageIcon = ResourcePool.getTexture("/ui/menu_stg_locked.png", getViewId());
		stageFrame = ResourcePool.getTexture("/ui/menu_stgfr.png", getViewId());
		aceStageIcon = ResourcePool.getTexture("/ui/menu_stg_ace.png", getViewId());
		aceStageIconMirror = ResourcePool.getTexture("/ui/menu_stg_ace.png",getViewId(),true);	
		btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", getViewId());
		btnPress = ResourcePool.getTexture("/btn/menu_btn01press.png",getViewId());
		btnNormalBg = ResourcePool.getTexture("/btn/menu_btn01.png",getViewId(),true);	
		closeBtn = ResourcePool.getTexture("/btn/menu_close.png", getViewId());
		closeBtnPress = ResourcePool.getTexture("/btn/menu_closepress.png", getViewId());
		iconTl = ResourcePool.getTexture("/ui/menu_icon_tl.png", getViewId());
		iconYb = ResourcePool.getTexture("/ui/menu_icon_yb.png", getViewId());
		starIcon = ResourcePool.getTexture("/ui/menu_stg_star.png", getViewId());
		starIcon02 = ResourcePool.getTexture("/ui/menu_stg_star02.png", getViewId());
		
		opt01 = ResourcePool.getTexture("/ui/menu_opt01.png", -19);
		opt02 = ResourcePool.getTexture("/ui/menu_opt02.png", -19);
		paint = Tools.createPaint();
		paint.setTextSize(15);
		paint.setColor(0xffffffff);
		paint.setFakeBoldText(true);

		// Loading content here means state becomes 1 only after the copies, buttons and lists
		// exist.
		reloadContent();
		state = 1;
							
	}
	
	/**
	 * loadCopyMaps() runs first, so the preset copy can be found before selectDefaultCopy() and
	 * the list builders read selectedIndex. Buttons are built before the lists.
	 */
	public void reloadContent()
	{
		loadCopyMaps();

		if(copyMaps != null)
		{
			int size = copyMaps.length;
			
			copyIcons = new Texture2D[size];
			copyIconsDisabled = new Texture2D[size];
			copyRects = new int[size][];
			copyItemSlots = new TextButton[size];
		for(int i = 0; i < size; i++)
		{
			copyIcons[i] = CopyMap.getIcon(copyMaps[i].getId(), getViewId());
			copyIconsDisabled[i] = CopyMap.getGrayIcon(copyMaps[i].getId(), getViewId(), true);
		}			
			selectDefaultCopy();
			copyCost = countCompleted(copyMaps) * 20;
			dailyLeft = 2-CopyMap.getExtra(cityId);
		}
		
		initButtons();
		initCopyList();
		initDropList();
	}
	
	/**
	 * Resets selectedIndex to -1 so selectDefaultCopy() chooses again.
	 */
	public void refreshCopyList()
	{
		selectedIndex = -1;			
		selectDefaultCopy();
		initCopyList();
		
		if (copyListView != null && copyIcons[0] != null) {
			
			// Scrolls a second time after initCopyList() using the same row formula, so the new
			// selection is brought into view.
			int buf = (selectedIndex - 6) / 3 + 1;
			buf *= (copyIcons[0].getHeight() + itemPadY);
			copyListView.scrollTo(buf);
		}
	}


}
