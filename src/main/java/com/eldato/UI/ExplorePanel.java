/*
 * Draws one expedition map as an OpenGL widget that runs in one of two modes. In explore mode the
 * player enters a run count and starts an expedition. In treasure mode, reward cells parsed from
 * server JSON fill an ItemList and can be harvested together. The constructor stores the JSON and
 * calls init, which picks the mode, resolves the map's index into the static GameData2 tables, and
 * precomputes reward names and the free-run count. The first draw builds the map texture and
 * controls and moves state to STATE_READY. Static GameData2 fields (selectedCopy, selectedIds,
 * pendingCopyNum, pendingTimer) are shared with other code, and reset clears them along with this
 * panel's list.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

/**
 * The panel is its own ClickListener: handle tells which of its buttons fired by comparing the
 * widget reference.
 */
public class ExplorePanel extends Widget implements ClickListener {

	private String locationName;
	private Texture2D mapImage;

	/**
	 * Starts as STATE_INIT after init; the next draw calls prepare, which sets STATE_READY so the
	 * map is loaded only once per init.
	 */
	private byte state;
	private byte STATE_INIT = 0;
	private byte STATE_READY = 1;

	private GLEditText countInput;
	private Button2 exploreButton;
	private String[] rewardNames;
	/** 宝物列表 */
	private ItemList treasureList;
	private Button2 collectAllButton;
	/**
	 * Number of zero-cost entries in this map's cost row, set in init; runs beyond pendingCopyNum
	 * plus the entered count are paid once this is exceeded.
	 */
	int freeCount;
	/** vip提示按钮 */
	private HelpButton vipButton;
	
	/**
	 * Result of GameData2.indexOfCopy, -1 when the map is not found; the table lookups below test
	 * for -1 before indexing.
	 */
	private int locationIndex;
	private boolean isSpecialMap;
	private HelpButton focusButton;
	/**
	 * MODE_EXPLORE or MODE_TREASURE; decides which controls buildControls creates and which branch
	 * onTouchTreasure runs.
	 */
	byte mode;
	
	public byte MODE_EXPLORE = 1;
	public byte MODE_TREASURE = 2;
	
	/** 所属的游戏界面对象 */
	final GameData2 game ;
	/**
	 * Index 3 holds the pending run count; elements from index 4 on are 5-value cell arrays read
	 * by addTreasureItems.
	 */
	private JSONArray rawTreasures ; //原生收获的宝物
	/**
	 * Each element is a 6-value cell array whose last value is the cell index, read by
	 * addTreasureItem.
	 */
	private JSONArray[] extraTreasures;//多余的宝物
	int mapId;	
	ExplorePanel self;
	
	/**
	 * Fields are assigned before init because init picks the mode from whether rawTreasures or
	 * extraTreasures is non-null.
	 */
	ExplorePanel(GameData2 game, Context context, int mapId, JSONArray jsonArray, JSONArray []jsonArrays ){
		super(context);
		this.game = game;
		setSize(240, 100);
		this.rawTreasures = jsonArray ;
		this.extraTreasures = jsonArrays;
		this.mapId = mapId ;
		init(mapId);	
		self= this;
	}
	
	void setMode(byte mode){
		this.mode = mode;
	}
	
	/**
	 * Only a 6-element array becomes a cell; null input or any other length is ignored without
	 * notice. The sixth value is the cell's index, and if GameData2.selectedIds already holds it
	 * the cell is created opened (status 1).
	 */
	private void addTreasureItem(ItemList treasureList , JSONArray jsonArray){
		
		if( treasureList == null || jsonArray == null ||  jsonArray!= null && jsonArray.length()!=6)		
			return; 		
		ExpeditionRewardView treasure = new ExpeditionRewardView(game, getContext(),jsonArray.optInt(0),jsonArray.optInt(1),jsonArray.optInt(2)
				,jsonArray.optInt(3),jsonArray.optInt(4),jsonArray.optInt(5),mapId,this);
				if (CommonUtils.containsInt(GameData2.selectedIds, jsonArray.optInt(5) ) ) {
					treasure.status = 1;//里面打开置为"1"
					DebugLog.logVerbose(GameData2.logTag, "查看的索引："+jsonArray.optInt(6));
					DebugLog.printInts(GameData2.selectedIds, "已经开的索引intArr_indexHaveGetTrea!");
				  }
				treasureList.addChild(treasure);
	}
	/**
	 * 判断数组中是否包含该字符串
	 */
	private boolean containsString(String[] array, String value) {

		// Returns false for a null array, or a null or empty value; null or empty entries are
		// skipped. buildRewardNames uses it to keep names unique.
		boolean contains = false;
		for (int i = 0; array != null && value != null
				&& !value.equals("") && i < array.length; i++) {
			if (array[i] != null && !array[i].equals("")
					&& array[i].equals(value)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * 前count次探险累计的花费
	 * 
	 * @param count
	 */
	private int cumulativeCount(int count) {
		int countAll = 0;

		if (GameData2.conditionGroups == null
				|| locationIndex == -1
				|| locationIndex >= GameData2.conditionGroups.length
				|| GameData2.conditionGroups[locationIndex] == null) {

			countAll = 0;
		} else {
			if (count > GameData2.conditionGroups[locationIndex].length) {
				int costNumber = 0;
				for (int i = 0; GameData2.conditionGroups[locationIndex] != null
						&& i < GameData2.conditionGroups[locationIndex].length; i++) {
					costNumber += GameData2.conditionGroups[locationIndex][i];
				}
				costNumber += (GameData2.conditionGroups[locationIndex][GameData2.conditionGroups[locationIndex].length - 1])
						* (count - GameData2.conditionGroups[locationIndex].length);
				countAll += costNumber;
			} else {
				int costNumber = 0;
				for (int i = 0; GameData2.conditionGroups[locationIndex] != null
						&& i < GameData2.conditionGroups[locationIndex].length
						&& i < count; i++) {
					costNumber += GameData2.conditionGroups[locationIndex][i];
				}
				countAll += costNumber;
			}
		}
		return countAll;
	}

	/**
	 * 计算免费的次数（花费为0的次数）
	 */
	private int countUnopenedCells() {

		int count = 0;
		if (GameData2.conditionGroups == null
				|| locationIndex == -1
				|| locationIndex >= GameData2.conditionGroups.length
				|| GameData2.conditionGroups[locationIndex] == null) {
			count = 0;
		} else {

			int[] costNumbers = GameData2.conditionGroups[locationIndex];
			for (int i = 0; costNumbers != null && i < costNumbers.length; i++) {

				int costNumber = costNumbers[i];
				if (costNumber == 0) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 收集所有未开的宝贝
	 */
	private InventoryItem[] collectRewards() {

		InventoryItem[] items = null;
		int[][] counts_gold_hammer = null;/*统计类型4的宝物，生成类型2的物品*/
		int[][] counts_scroll = null;/*统计类型1的宝物，生成类型10的物品*/
		for(int i=0;treasureList != null && i < treasureList.getChildCount();i++){
			
			ExpeditionRewardView item = (ExpeditionRewardView)treasureList.getChild(i);
			if(item != null && item.status == (byte) 0 && item.kind == (byte) 1		
			|| item != null && item.status == (byte) 0 && item.kind == (byte) 4)	{
			if(item.kind == (byte) 1){
				
				// Kind 1 rows are not merged, so two cells with the same quantity value give two
				// separate type-10 items.
				counts_scroll = CommonUtils.appendIntRow(counts_scroll, new int[]{item.quantity, item.amount});
				
			}else if(item.kind == (byte) 4){
				
				counts_gold_hammer = addCount(counts_gold_hammer, new int[]{item.quantity, item.amount});
			}
		  }
		}
		
		for (int i = 0; counts_gold_hammer != null && i < counts_gold_hammer.length; i++) {

			int count[] = counts_gold_hammer[i];
			if (count != null && count.length == 2) {

				InventoryItem item = new InventoryItem((byte) 2, count[0],
						count[1]);
				if (item != null) {
					items = CommonUtils.append6(items, item);
				}
			}
		}
		
		for (int i = 0; counts_scroll != null && i < counts_scroll.length; i++) {

			int count[] = counts_scroll[i];
			if (count != null && count.length == 2) {

				InventoryItem item = new InventoryItem(
						(byte) 10, count[0], count[1]);
				if (item != null) {
					items = CommonUtils.append6(items, item);
				}
			}
		}
		return items;
	}
	
	/**
	 * 构建奖励名称
	 */
	private String[] buildRewardNames() {

		String[] names = null;
		if (GameData2.dropRules == null
				|| locationIndex == -1
				|| locationIndex >= GameData2.dropRules.length) {
		} else {
			int[][] rules = GameData2.dropRules[locationIndex];

			for (int i = 0; rules != null && i < rules.length; i++) {

				int ruleItemType = rules[i][0];
				String name = "";
				if (ruleItemType == 1) {
					name = (new InventoryItem((byte) 10, rules[i][1], 1))
							.getName();
				} else if (ruleItemType == 2) {
					name = "铜钱";
				} else if (ruleItemType == 3) {
					name = "阅历";
				} else if (ruleItemType == 4) {
					name = (new InventoryItem((byte) 2,
							rules[i][1], 1)).getName();
				} else if (ruleItemType == 5) {
					name = "金锭";
				} else if (ruleItemType == 6) {
					name = "声望";
				}
				if (name != null && !name.equals("") && !containsString(names, name))
					names = CommonUtils.appendString(names, name);
			}
		}
		return names;
	}

	/**
	 * STATE_READY is set last, so later draws skip this and only call buildControls.
	 */
	private void prepare() {
		loadMap();
		buildControls();
		state = STATE_READY;
	}

	/**
	 * 加载副本地图
	 */
	private void loadMap() {
		if (locationIndex != -1) {

			if (isSpecialMap) {
				mapImage = ResourcePool.getTexture(
						GameData2.copyIcons[locationIndex],
						GameData2.getOverlayId());
			} else {

				mapImage = ResourcePool.getTexture(
						GameData2.copyIcons[locationIndex],
						GameData2.getOverlayId(), true);
			}
		}
	}
	

	/**
	 * 构建控件
	 */
	private void buildControls() {
		
		if(mode==MODE_EXPLORE){ //探险模式
			
			if (exploreButton == null) {
				Texture2D bgClick;
				Texture2D bgFocue;
				if (isSpecialMap) {
					bgClick = game.btnPrimary;
					bgFocue = game.btnPrimaryPressed;
				} else {
					bgClick = game.btnPrimaryStretch;
					bgFocue = game.btnPrimaryPressedStretch;
				}
				exploreButton = CommonUtils.createLabelAt(getContext(),
						exploreButton, "开始", bgClick, bgFocue);
				exploreButton.setClickListener(this);
				countInput = new GLEditText(getContext());
				countInput.setBackground(game.bgRoundBox);
				countInput.setInputType(2);
				countInput.setMargins(2);
				// Offsets the text so that a single digit sits centred: half the field width minus
				// half the width of "9".
				int x = countInput.getWidth2()
						/ 2
						- CommonUtils.measureText(game.textPaint, "9")
						/ 2;
				countInput.setMarginLeft(x);
				countInput.setMarginTop(5);
				countInput.setText("1");
				vipButton= new HelpButton(getContext());
				vipButton.setHeight(game.bgRoundBox.getHeight());
				vipButton.setWidth(game.bgRoundBox.getWidth());
				vipButton.setClickListener(this);
				
				if (isSpecialMap) {
					focusButton = new HelpButton(getContext());
					focusButton.setSize(getWidth2(), getHeight2());
					focusButton.setClickListener(this);
				}
			}
		}else{
			if (collectAllButton == null) {				
				createTreasureList();
				addTreasureItems();	                
				for(int i=0;extraTreasures != null && i < extraTreasures.length;i++){
					JSONArray j2= extraTreasures[i];
					DebugLog.logVerbose(GameData2.logTag, "添加的jsonArray："+j2.toString());
					// A row header goes in whenever the child count is a multiple of 7 (one header
					// plus six cells per row); at 14 children the header is numbered 14/7+1 = 3.
					if(treasureList!= null && treasureList.getChildCount()%7==0){						
						ExpeditionRewardView item = new ExpeditionRewardView(game,getContext(),-1,treasureList.getChildCount()/7+1); 
						treasureList.addChild(item);				
					}						
					addTreasureItem(treasureList,j2);					
				}
				collectAllButton = CommonUtils.createLabelAt(getContext(),collectAllButton, "全部收获", game.btnPrimary , game.btnPrimaryPressed);		
				collectAllButton.setClickListener(this);
			}
		}
	}	
	/**
	 * Reads rawTreasures. Index 3 is stored as GameData2.pendingCopyNum, and indices 0 to 2 are
	 * not used. From index 4 on, each 5-value array becomes a cell whose index is i-4. A header
	 * precedes i = 4, 10, 16..., where (i-1)%6 == 3, numbered i/6+1, which gives 1, 2, 3. An
	 * element of the wrong shape is skipped but still uses up its index.
	 */
	private void addTreasureItems() {
		
		for(int i=0; rawTreasures != null &&i < rawTreasures.length() ;i++){
		  if(i==3){
			  // Side effect that getExploreCost and drawInfo depend on for the number of runs
			  // already taken.
			  GameData2.setPendingCopyNum(rawTreasures.optInt(i)); 
		  }		
		  if(i>3){
			  if ((i - 1) % 6 == 3) { // 每6个宝物前插入一个行标题
					
					ExpeditionRewardView item = new ExpeditionRewardView(game,getContext(),-1,i/6+1);
					treasureList.addChild(item);
				}	 
			JSONArray j = rawTreasures.optJSONArray(i);
			if(j!= null && j.length()==5){	
				
				DebugLog.logVerbose(GameData2.logTag, "44444444444444444"+j.toString());
				ExpeditionRewardView treasure = new ExpeditionRewardView(game, getContext(), j.optInt(0), j.optInt(1), 
						j.optInt(2), j.optInt(3), j.optInt(4),i-4,mapId,this);	
				if(CommonUtils.containsInt(GameData2.selectedIds,i-4)){
					treasure.status = 1;
				}
				treasureList.addChild(treasure);
			}	
		  }			
     }		
	}

	/**
	 * Fixed geometry relative to the game's screen offsets; handle and draw code reads this
	 * position and size for hit testing and layout.
	 */
	private void createTreasureList(){
		
		treasureList = new ItemList(getContext());
		int x2 = game.offsetX + 305;
		int y2 = game.offsetY + 116;
		treasureList.setPosition(x2, y2);
		treasureList.setSpacing(5);
		treasureList.setSize(463, 276);
		treasureList.setOrientation(0);
		
	}
	
	/**
	 * 获取探险的花费
	 */
	final int getExploreCost() {

		int count = GameData2.pendingCopyNum + CommonUtils.parseInt(countInput.getText());
		int count1 = cumulativeCount(GameData2.pendingCopyNum);
		int count2 = cumulativeCount(count);

		return (count2 - count1);
	}

	/**
	 * The expedition map (copy) this panel shows; the expedition requests carry it.
	 */
	int getCopyNum() {
		return mapId;
	}

	/**
	 * Treasure mode is chosen when either JSON source is non-null. Setting state back to
	 * STATE_INIT makes the next draw reload the map texture.
	 */
	public void init(int mapId) {
		if(rawTreasures == null && extraTreasures == null){
			mode = MODE_EXPLORE ;
		}else{
			mode = MODE_TREASURE;
		}
		locationIndex = GameData2.indexOfCopy(mapId);
		if (locationIndex != -1 && GameData2.copyNames != null && locationIndex < GameData2.copyNames.length) {
			locationName = GameData2.copyNames[locationIndex];
		}
		// The flag picks textures, the overlay, the name colour and whether a focus button exists.
		isSpecialMap = game.isCopyUnlocked(locationIndex);
		rewardNames = buildRewardNames();
		freeCount = countUnopenedCells();
		state = STATE_INIT;

	}

	@Override
	public void draw(GL10 gl) {

		if (state == STATE_INIT) {
			prepare();
		}

		if (state == STATE_READY) {
			// This also creates the explore controls after reset switches an existing
			// treasure-mode panel back to MODE_EXPLORE.
			buildControls();
			if (mapImage != null) {
				//绘制地图
				mapImage.draw(gl, getX(), getY(), 20);

				if (focusButton != null)
					focusButton.setPosition(getX(), getY());
				//绘制重点遮罩层
				if (isSpecialMap && GameData2.selectedCopy != this) {
					GlDrawer
							.getInstance(gl)
							.drawRoundRect(gl, getX(), getY(),
									mapImage.getWidth(), mapImage.getHeight(),
									10, 0x7f201e1e, true, 2);
				}

				if (locationName != null) {
					int x = getX();
					int y = (getY() + mapImage.getHeight() + 6);

					int selectFocusColor = 0xfffbffff;
					// Non-special maps use a second colour for the name and also draw the map's
					// extra text to the right of the image.
					if (!isSpecialMap) {

						selectFocusColor = 0xffbc030b;

						String extraText = null;
						if (locationIndex == -1
								|| GameData2.extraTexts == null
								|| locationIndex >= GameData2.extraTexts.length) {
							extraText = null;
						} else {
							extraText = GameData2.extraTexts[locationIndex];
						}
						if (extraText != null && !extraText.equals("")){
							GlDrawer
							.getInstance(gl)
							.drawText4(
									gl,
									extraText,
									getX()
											+ mapImage.getWidth(),
									y, 0xffbc030b, game.textColor, 24, game.textPaint);
						}
					}
					GlDrawer.getInstance(gl).drawText4(gl, locationName, x,
							y, selectFocusColor, game.textColor, 20, game.textPaint);
				}
			}
		}
	}
	
	/**
	 * Appends one 6-value cell after live data arrives, creating the list if needed and following
	 * the same seven-per-row header rule as buildControls. It does not change mode.
	 */
	public void appendTreasure(JSONArray jsonArray){
		
		if(treasureList == null){
			createTreasureList();
		}
		//每7个一行
		if(treasureList!= null && treasureList.getChildCount()%7==0){
			ExpeditionRewardView item = new ExpeditionRewardView(game,getContext(),-1,treasureList.getChildCount()/7+1); 
			treasureList.addChild(item);
		}
		GameData2.logDebug("<==添加前的gllistview_copyTreasureItem item数量："+treasureList.getChildCount()+"==>");
		addTreasureItem(treasureList , jsonArray);
		GameData2.logDebug("<==添加后的gllistview_copyTreasureItem item数量："+treasureList.getChildCount()+"==>");
	}
	
	@Override
	public boolean onTouchEvent2(MotionEvent event) {

		boolean handled = false;
		
		if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int) event.getX(), (int) event.getY(),1,1)) {

			handled = true;
			if (!GameData2.requestPending
					&& (GameData2.selectedCopy == null || (GameData2.selectedCopy.mode != GameData2.selectedCopy.MODE_TREASURE))) {

				if (isSpecialMap && focusButton != null) {
					if (focusButton.onTouchEvent2(event)) {
						return handled;
					}
				}
			}
		}
		return handled;
	}
	
	@Override
	public boolean handle(Widget widget) {
		
		if (widget == exploreButton) {
			if (GameData2.pendingTimer == null) {

				 int cnt=CommonUtils.parseInt(countInput.getText());
				if (cnt > GameData2.maxOtCount) {
					DialogUtil.showMessage("提示", "对不起一次最多探险" + GameData2.maxOtCount + "次！", null);
					return true;
				}
				if (countInput != null && cnt > 0) {
					
					String text = "开始探险|是否确定？";
					if (GameData2.pendingCopyNum + cnt > freeCount) {

						text = "花费<img>/ui/menu_icon_yb.png</><0xffffff00>"+getExploreCost()+"</>，开始探险|是否确定？";
					}
					if (GameData.getInstance().getGoldHammer() < getExploreCost()) {
						DialogUtil.showMessage("提示", "金锭不足！", null);
						return true;
					}

					DialogUtil.showConfirm("探险", text, new ExploreConfirm(this,cnt), null);
					

				} else {
					DialogUtil.showMessage("提示", "探险的最低1次！", null);
				}

			} else {
				DialogUtil.showMessage("提示", "冷却中,等待耐心等待！", null);
			}
		} 
		else if (widget == collectAllButton){
		  
			// Collect-all is blocked only when VIP privilege 7 is 0 and the timer is still
			// running. Bag space is checked against the rewards of GameData2.selectedCopy, not
			// this panel. If space is short, CollectConfirm asks first, and the text warns that
			// the overflow is sold.
			if (!(	 VipPayView.getVipPrivilege(7) == 0 && GameData2.pendingTimer != null ) ) {
				if(GameData2.selectedCopy!=null){ //判断背包是否能装的下
						  int bagEmpty = GameData.getInstance().getBagSpace(GameData2.selectedCopy.collectRewards());//背包空的格子
						  int needCell = GameData2.selectedCopy.countRewardItems();//需要占的格子
						  DebugLog.logVerbose(GameData2.logTag, "背包的格子数："+bagEmpty +"需要的格子数:"+needCell );
						  if(bagEmpty >= needCell)	{ 
							    game.sendHarvestAll(this);//本地点击"全部收获"处理
							    
								}else{	
								DialogUtil.showConfirm("提示", "全部收获背包还需要额外的<0xffffff00>"+(needCell-bagEmpty)+"</>格空间|您可以前往背包清理出剩余空间|如确定全部收获，超出的宝物将自动出售| |是否确定？", new CollectConfirm(this), null);
								}
							}
						
			
			 }else{	
				DialogUtil.showMessage("提示", "全部宝贝出现后才可以全部收获！", null);
			 }
		}
		else if(focusButton == widget){
			
			// Selecting this panel removes its overlay in draw and makes it the target of later
			// collect-all checks.
			GameData2.selectedCopy = this;
			
		}else if(vipButton == widget){// vip按钮
			DialogUtil.showMessage("提示", "对不起，只有vip达到"+VipPayView.findVipLevelWith(7)+"才能快速探险！", null);						
		}
		return false;
	}

	/**
	 * 合并相同物品的数量，没有则追加
	 * @param intArr_src
	 * @param intArr_srcOne
	 */
	public int[][] addCount(int intArr_src[][], int[] intArr_srcOne){
		
		if(intArr_srcOne!= null && (intArr_srcOne == null || intArr_srcOne!= null && intArr_srcOne.length==2)){
			
			if(intArr_src!= null){		
				
				for(int i=0;intArr_src!= null && i < intArr_src.length;i++){
				int intArrOne[] = intArr_src[i];
				if((intArrOne!= null && intArrOne.length == 2 && intArrOne[0]== intArr_srcOne[0])){	
					intArr_src[i][1]+= intArr_srcOne[1] ;
					return intArr_src;
				}			
				}
				intArr_src = CommonUtils.appendIntRow(intArr_src, intArr_srcOne);
				return intArr_src;
			}else {
				intArr_src = CommonUtils.appendIntRow(intArr_src, intArr_srcOne);	
				return intArr_src;
			}
		}	
		DebugLog.logVerbose(GameData2.logTag, "intArr_src == null || intArr_src != null && intArr_src.length != 2");
		return intArr_src;
	}

	/**
	 * 对所有未开的宝物执行选择，然后重置
	 */
	public void onTreasureFound(int id) {
		if(treasureList!=null){
			
			for(int i=0;treasureList!= null && i<treasureList.getChildCount();i++){
				
				ExpeditionRewardView treasure = (ExpeditionRewardView)treasureList.getChild(i);
				if(treasure!= null && treasure.status == 0)
					treasure.onSelect(id, true);
			}
		}
		reset();	
	}

	/**
	 * Draws the explore-mode info screen: location, description, the count row, timer or cost
	 * lines with the start button, and the reward-name column. It rewrites the count field every
	 * frame: non-numeric text becomes "1", and a value above maxOtCount is clamped with a message.
	 */
	public void drawInfo(GL10 gl) {

		int leftX = game.offsetX + 538;
		int topY = game.offsetY + 85;

		if (locationIndex != -1) {
			String text = "探险地点："
					+ GameData2.copyNames[locationIndex];
			GlDrawer.getInstance(gl).drawText4(gl, text, leftX,
					topY, 0xfff0c71f, game.textColor, 3, game.textPaint);
		}

		int left = game.offsetX + 320;
		int top = game.offsetY + 122;

		if (locationIndex != -1) {
			CommonUtils
					.drawGlTextLines(
							gl,
							GameData2.extraTexts[locationIndex],
							left,
							top,
							null,
							game.textHeight,
							283, -1, game.textPaint);
		}
		if (countInput != null) {

			top = (game.offsetY + 395);
			GlDrawer.getInstance(gl).drawText4(gl, "进行", left,
					top, 0xfff0c71f, game.textColor, 20, game.textPaint);

			int inputX = game.charWidth * 2 + left + 5;
			countInput.setPosition(inputX, top - 5);
			vipButton.setPosition(inputX, top - 5);

			if (!CommonUtils.isNumeric(countInput.getText())) {
				countInput.setText("1");
			}

			countInput.draw(gl);

			if (CommonUtils.parseInt(countInput.getText()) > GameData2.maxOtCount) {
				countInput.setText(GameData2.maxOtCount + "");
				DialogUtil.showMessage("提示", "一次最多探险" + GameData2.maxOtCount
						+ "次！", null);
			}
			int textX = inputX + countInput.getWidth2() + 5;
			GlDrawer.getInstance(gl).drawText4(gl, "次探险",
					textX, top, 0xfff0c71f, game.textColor, 20, game.textPaint);
			// Drawing that reads pendingTimer and pendingCopyNum runs under the GameData2.instance
			// lock.
			synchronized (GameData2.instance) {
				top += game.textHeight + 6;
				if (VipPayView.getVipPrivilege(7) == 0) {
					if (GameData2.pendingTimer != null) {
						GlDrawer.getInstance(gl).drawText4(gl, "剩余：", left,
								top, 0xfff0c71f, game.textColor, 20, game.textPaint);
						GlDrawer.getInstance(gl).drawText4(gl,
								GameData2.pendingTimer.getTimeText(0), left + game.charWidth
										* 3, top, 0xfffa0f16, game.textColor, 20, game.textPaint);
					} else if (locationIndex != -1) {
						String text = "每次探险时间"
								+ (GameData2.firstRoundCooldowns[locationIndex] / 60000L)
								+ "分钟";
						GlDrawer.getInstance(gl).drawText4(gl, text,
								left, top, 0xfff0c71f, game.textColor, 20,
								game.textPaint);
					}
				}
				int cnt=CommonUtils.parseInt(countInput.getText());
				// Free runs left after this request; a negative value means some runs are paid.
				// Example: freeCount 3, pending 1, input 1 gives 1, so the free line shows 3-1 =
				// 2.
				cnt = freeCount - GameData2.pendingCopyNum - cnt;
				if (VipPayView.getVipPrivilege(7) == 0) {
					top += game.textHeight + 6;
				}

				if (cnt < 0) {
					GlDrawer.getInstance(gl).drawText4(gl, "花费" + getExploreCost()
							+ "金锭", left, top, 0xfff0c71f, game.textColor, 20, game.textPaint);

				} else {
					GlDrawer.getInstance(gl).drawText4(gl, "今日还可免费探险", left,
							top, 0xfff0c71f, game.textColor, 20, game.textPaint);
					// Moves past the 8-character prefix before drawing the red number.
					left = left + game.charWidth * 8;
					GlDrawer.getInstance(gl).drawText4(gl, (freeCount - GameData2.pendingCopyNum)
							+ "", left, top, 0xfffa0f16, game.textColor, 20, game.textPaint);
					left += CommonUtils.measureText(game.textPaint, (freeCount - GameData2.pendingCopyNum)
							+ "");
					GlDrawer.getInstance(gl).drawText4(gl, "次！", left,
							top, 0xfff0c71f, game.textColor, 20, game.textPaint);
				}

				left = (game.offsetX + 490);
				top = (game.offsetY + 390);
				// The start button's skin switches to the stretch textures while pendingTimer is
				// running.
				if (exploreButton != null) {
					if (GameData2.pendingTimer == null) {
						exploreButton.setNormalBackground(game.btnPrimary);
						exploreButton
								.setFocusBackground(game.btnPrimaryPressed);
					} else {
						exploreButton
								.setNormalBackground(game.btnPrimaryStretch);
						exploreButton
								.setFocusBackground(game.btnPrimaryPressedStretch);
					}
					exploreButton.setPosition(left, top);
					exploreButton.draw(gl);
				}
			}

			left = game.offsetX + 621;
			top = game.offsetY + 112;
			if (game.bgSecondary != null)
				game.bgSecondary.draw(gl, left, top, 20);

			left = game.offsetX + 696;
			top = game.offsetY + 146;
			for (int i = 0; rewardNames != null && i < rewardNames.length; i++) {

				// Reward names are spaced 1.5 text heights apart; i = 2 lands at top plus
				// 3*textHeight.
				int y = top + (game.textHeight * 3 * i) / 2;
				GlDrawer.getInstance(gl).drawText4(gl, rewardNames[i], left,
						y, 0xfff0c71f, game.textColor, 17, game.textPaint);
			}
		}
	}
	
	/**
	 * Replaces rawTreasures and appends its cells to the existing list without clearing it; a null
	 * array only logs, and the loop adds nothing.
	 */
	public void setTreasures(JSONArray jsonArray){

		if(jsonArray==null){
			DebugLog.logVerbose(GameData2.logTag, "vip玩家得到的jsonArray==null！");
		}
		this.rawTreasures = jsonArray;
		if(treasureList == null)
			createTreasureList();
		addTreasureItems();
	}
	
/**
 * In explore mode the start button is tried first; through short-circuiting, the VIP button
 * (privilege 7 is 0) or else the count field is tried only if the start button did not consume the
 * touch. In treasure mode, a touch the list consumes returns at once. Otherwise every cell's
 * pressed state is cleared before the harvest button is tried.
 */
public boolean onTouchTreasure(MotionEvent event) {
		
		boolean handled = false;
		if(mode == MODE_EXPLORE){
			if(exploreButton!=null && exploreButton.onTouchEvent2(event) || (VipPayView.getVipPrivilege(7)== 0 ? (vipButton!= null && vipButton.onTouchEvent2(event)) : (countInput !=null && countInput.onTouchEvent2(event) ))){
				handled = true;				
			}
		}		
		else if(mode == MODE_TREASURE){			
			if (treasureList != null  && Tools.rectIntersects(treasureList.getX(), treasureList.getY(), treasureList.getWidth2(), treasureList.getHeight2(), (int) event.getX(),
					(int) event.getY(), 1, 1) && treasureList.onTouchEvent2(event)) {
				return true;
			}
			//取消所有宝物的按下状态
			for(int i=0; treasureList!= null && i< treasureList.getChildCount();i++){
				
				ExpeditionRewardView treasure = (ExpeditionRewardView)treasureList.getChild(i);	
				if(treasure != null && treasure.button != null){
				  treasure.button.setPressed(false);
				}			
			}
		  if(collectAllButton!=null && collectAllButton.onTouchEvent2(event)){
			  handled= true;
		  }
		}		
		return handled;
	}
	
	@Override
	public void recycle() {

	}

	/**绘制宝物消息状态*/
	public void drawStatus(GL10 gl) {
		
		int leftX = game.offsetX + 538;
		int topY = game.offsetY + 85;

		if (locationIndex != -1) {
			String text = "探险地点："
					+ GameData2.copyNames[locationIndex];
			GlDrawer.getInstance(gl).drawText4(gl, text, leftX,
					topY, 0xfff0c71f, game.textColor, 3, game.textPaint);
		}
		
		synchronized (this) {		
	       if(treasureList!= null)
			 treasureList.draw(gl);
		}
          
         int left = game.offsetX + 305;
         int top = game.offsetY + 407;
         
         if (GameData2.timerTasks != null && GameData2.currentIndex < GameData2.timerTasks.length
        		 && GameData2.timerTasks[GameData2.currentIndex] != null&&GameData2.timerTasks[GameData2.currentIndex].getTimeText(1)!= null) {           	 
    		 GlDrawer.getInstance(gl).drawText4(gl, "还有：", left, top,
    					0xfff0c71f, game.textColor, 20, game.textPaint);
    			left = left + game.charWidth * 3;
    			GlDrawer.getInstance(gl).drawText4(gl,
    					GameData2.timerTasks[GameData2.currentIndex].getTimeText(1),
    					left, top, 0xfffa0f16, game.textColor, 20, game.textPaint);
    			left = left + CommonUtils.measureText(game.textPaint, GameData2.timerTasks[GameData2.currentIndex]
    					.getTimeText(1));
    			GlDrawer.getInstance(gl).drawText4(gl, "出现宝贝！", left, top,
    					0xfff0c71f, game.textColor, 20, game.textPaint);
    			
		}
         
         left = game.offsetX + 305;
	     top = game.offsetY + 407+game.textHeight*2;
	     if(	GameData2.pendingTimer!=null ) { 	       
    		 GlDrawer.getInstance(gl).drawText4(gl, "还有：", left, top,
    					0xfff0c71f, game.textColor, 20, game.textPaint);
    			left = left + game.charWidth * 3;
    			GlDrawer.getInstance(gl).drawText4(gl,
    					GameData2.pendingTimer.getTimeText(0), left, top, 0xfffa0f16, game.textColor, 20, game.textPaint);
    			left = left + CommonUtils.measureText(game.textPaint, GameData2.pendingTimer.getTimeText(0));
    			String str ;
    			if(VipPayView.getVipPrivilege(7) == 0){
    				str = "探险结束！";
    			}	
    			else {
    				str = "开启新一轮探险！";
    			}
    			GlDrawer.getInstance(gl).drawText4(gl, str, left, top,
    					0xfff0c71f, game.textColor, 20, game.textPaint);	
	        }
	     
	     left=game.offsetX + 609;
	     top = (game.offsetY + 407);	     
	     if(collectAllButton!=null){	    	 
	    	 
	    		Texture2D bgClick = game.btnPrimary;
	    		Texture2D bgFocue = game.btnPrimaryPressed;
	    		
	    		// The secondary skin is used only when privilege 7 is 0 and no timer is running.
	    		if(VipPayView.getVipPrivilege(7) == 0){
	    			
	    		if(GameData2.pendingTimer == null){
	    		bgClick = game.btnSecondary;
	    		bgFocue = game.btnSecondaryPressed;	
	    		}
	    		}	    		
	    		collectAllButton.setNormalBackground(bgClick);
	    		collectAllButton.setFocusBackground(bgFocue);
	    		collectAllButton.setPosition(left, top);
				collectAllButton.draw(gl);
	     }
	}
	

	@Override
	public void close() {
		
	}
	
	public int getMapId(){
		return mapId;
	}
	
	/**
	 * 统计不考虑背包是否剩余格子的情况下的所需格子数
	 */
	public int countRewardItems() {
		
		int countItems = 0;
		InventoryItem[] items = collectRewards();
		if (items != null) {

			for (InventoryItem item : items) {

				if (item != null) {

					if (item.getType() == 2) {
						if (item.getCost() > 0) {

							int count = item.getCount() % item.getCost() > 0 ? item
									.getCount() / item.getCost() + 1 : item
									.getCount()
									/ item.getCost();
							countItems += count;
						}
					} else if (item.getType() == 10) {
						countItems++;
					}
				}
			}
			return countItems;
		}
		return countItems;
	}
	/**
	 * 获取剩余未开宝物的个数
	 */
	public int countRemaining(){

		if(GameData2.pendingTimer!=null)
			return 1;
		
		int count = 0;
		for(int i=0; treasureList!=null && i<treasureList.getChildCount();i++) {		
		ExpeditionRewardView item = (ExpeditionRewardView)treasureList.getChild(i);
		if(item!=null && item.status==0)
			count ++;
		}
		return count;
	}
	
	/**
	 * Clears the list, the JSON sources and the mode under the drawing lock, then clears the
	 * shared selection and server data and sets both copy ids to -1. The next draw builds the
	 * explore controls.
	 */
	public void reset(){
		
		synchronized(this){
		treasureList.clearChildren(); 
		treasureList = null;
        extraTreasures = null;
        rawTreasures = null;
        setMode(MODE_EXPLORE);
		}		
		GameData2.selectedIds = null;
		GameData2.serverData = null;
    	GameData2.serverDataArrays = null;
        GameData2.fallbackCopyId = -1;
        GameData2.selectedCopyId = -1;		
	}
	
}
