/*
 * Models one escort run and holds the shared escort table. loadEscortConfig reads the
 * tab-separated table once into parallel static arrays indexed by row; initEscort looks up an
 * escort id there and fills description, sprites, money, reputation and duration. Instances come
 * from a server array row, from a locally started run, or from parseEscortInfo, which builds the
 * player's own and helped escorts in GameData. A running escort registers CountdownTimers with
 * TimerManager whose callbacks clear awarded and claim rewards. loadEscortResources creates the
 * sprites that initEscort and the constructors attach, and recomputes the GameData escorts.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.GuardFlowerView;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.util.Tools;

import java.util.Objects;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Escort 
{
	/**
	 * Log tag prefix shared by the escort callbacks.
	 */
	static final String TAG = Escort.class.getSimpleName() + " ";
	private int playerId;
	public String roleName;
	private int ownerId;
	private int slot;
	private String name;
	private String description;
	/**
	 * Sprites taken from GuardFlowerView's per-row arrays: icon and picture from battleEffects,
	 * bigPicture from battleEffectsAlt.
	 */
	private SpriteAnimation icon;
	private SpriteAnimation picture;
	private SpriteAnimation bigPicture;
	/**
	 * Reward values set by initEscort and raised by a fifth inside the bonus windows.
	 */
	private int money;
	private int reputation;
	/**
	 * Run length in minutes from the table's column 5; timers multiply it by 60000.
	 */
	public int duration;
	/**
	 * Absolute server time in milliseconds at which the run finishes.
	 */
	public long arriveTime;
	public CountdownTimer arriveTask;
	/**
	 * True while a run is under way; the timer callbacks set it back to false.
	 */
	public boolean awarded;
	/**
	 * Read from the server row; a value of 1 sets awarded.
	 */
	public int sendFlag;
	/**
	 * Server time at which returnTask fires.
	 */
	public long endTime;
	public int beropCount;
	public int beropLoss;
	public String escortName;
	/**
	 * -1 until parseEscortInfo stores the server's award values.
	 */
	public int escortAward = -1;
	public int helpAward = -1;
	private int quality;
	
	public CountdownTimer returnTask;
	
	/**
	 * Level at which money equals the table's base value; see initEscort.
	 */
	private int baseLevel = 37;
	/**
	 * Parallel arrays, one entry per table row and indexed alike: id, description, title, effect
	 * rows and duration.
	 */
	private static int[] escortIds;
	private static String[] escortDescs;
	public static String[] escortTitles;
	private static int[] escortDurations;
	private static int[][][] escortEffects;
	/**
	 * Player ids from key "3" of the escort info; EscortAwardCallback removes an id when that run
	 * ends.
	 */
	public static int[] escortReceiveIds;
	
	/**
	 * Builds another player's escort from a server array starting at jsoinoffset: player id, role
	 * name, quality, arrival time and escort id. Any exception is printed and leaves a partly
	 * filled object.
	 */
	public Escort(JSONArray jsonarray,int jsoinoffset)
	{
		try
		{
			setPlayerId(jsonarray.optInt(jsoinoffset));
			// The player's own entry keeps only its player id: awarded stays false and no timer is
			// started.
			if(jsonarray.optInt(jsoinoffset)==GameData.getInstance().roles[GameData.roleIndex].getRoleId()) return;
			
			awarded = true;
			roleName = jsonarray.optString(jsoinoffset+1);
			setQuality(jsonarray.optInt(jsoinoffset+2));
			arriveTime = jsonarray.optLong(jsoinoffset+3);
			// The delay is the time left until arrival, so an arrival already past gives a zero or
			// negative delay.
			arriveTask = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),arriveTime-GameData.getServerTime(),new EscortAwardCallback(this));
			
			TimerManager.getInstance().addTimer(arriveTask);
			int emsgesg = jsonarray.optInt(jsoinoffset+4);
			
			// initEscort runs first because it loads the config whose escortIds the picture loop
			// below searches.
			initEscort(emsgesg, getQuality());
			
			if(escortIds != null)
			{
				// Same row search as initEscort; the picture stays unset while the sprites aren't
				// loaded.
				for(int i = 0;i<escortIds.length;i++)
				{
					if(emsgesg == escortIds[i])
					{
						if(GuardFlowerView.battleEffects != null && GuardFlowerView.battleEffects[i] != null){
							setPicture(GuardFlowerView.battleEffects[i]);
						}
						break;
					}
				}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds an escort from a table id; an id of zero or below leaves every field at its default.
	 * A quality of zero or below takes the current role's level, and only then are the role's id
	 * and name recorded. Status 1 starts the run now.
	 */
	public Escort(int idx,int status,int quality)
	{
		if(idx > 0)
		{
			Partner2 role = null;
			if(quality <=0)
			{
				role = GameData.getInstance().roles[GameData.roleIndex];
				setQuality(role.getLevel());
			}
			else
			{
				setQuality(quality);
			}
			
			initEscort(idx, getQuality());
			if(status==1)
			{
				// Example: duration 30 gives an arrival 1,800,000 ms after the current server
				// time.
				arriveTime = GameData.getServerTime() + getDuration() * 60000;
				// While the flower window is open the run pays a fifth more, rounded down: 100
				// money becomes 120.
				if(GuardFlowerView.getInstance().flowerWindowOpen){
					setMoney(getMoney()+getMoney()/5);
					setReputation(getReputation()+getReputation()/5);
				}
				
				awarded = true;
				if(role != null)
				{
					setPlayerId(role.getRoleId());
					roleName = role.label;
				}
				// The timer fires after the full duration and hands control to
				// EscortReturnCallback.
				arriveTask = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),getDuration()*60000,new EscortReturnCallback(this));
				TimerManager.getInstance().addTimer(arriveTask);
				
				if(escortIds != null)
				{
					for(int i = 0;i<escortIds.length;i++)
					{
						if(idx == escortIds[i])
						{
							if(GuardFlowerView.battleEffects != null 
									&& GuardFlowerView.battleEffects[i] != null){
								setPicture(GuardFlowerView.battleEffects[i]);
							}
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Hands the server's escort list to GuardFlowerView to store as records.
	 */
	public static void applyEscortList(JSONArray jsonarray){
		
		GuardFlowerView.loadRecords(jsonarray);
	}
	
	/**
	 * Key "1" holds the player's own escort, "2" the helped one, "3" an id list for
	 * escortReceiveIds. Each row uses index 0 player id, 2 escort id, 3 send flag, 4 arrival, 5
	 * owner, 6 name, 7 end time, 8 beropCount, 9 beropLoss, 10 and 11 award values, 12 quality.
	 */
	public static void parseEscortInfo(JSONObject jsonobj){
		JSONArray jsonarray1=jsonobj.optJSONArray("1");
		
		DebugLog.print("EscortUI---array1 ==>"+jsonarray1);
		if(jsonarray1!=null){
			
			// Quality 0 makes initEscort price the reward at the current role's level; the server
			// quality at index 12 replaces it afterwards without recomputing money.
			GameData.getInstance().selfEscort = new Escort(jsonarray1.optInt(2),0,0);
			GameData.getInstance().selfEscort.setPlayerId(jsonarray1.optInt(0));
			GameData.getInstance().selfEscort.sendFlag = jsonarray1.optInt(3);
			GameData.getInstance().selfEscort.arriveTime = jsonarray1.optLong(4);
			GameData.getInstance().selfEscort.setOwnerId(jsonarray1.optInt(5));
			GameData.getInstance().selfEscort.beropCount = jsonarray1.optInt(8);
			GameData.getInstance().selfEscort.beropLoss = jsonarray1.optInt(9);
			GameData.getInstance().selfEscort.escortAward = jsonarray1.optInt(10);
			GameData.getInstance().selfEscort.helpAward = jsonarray1.optInt(11);
			GameData.getInstance().selfEscort.setQuality(jsonarray1.optInt(12));
			GameData.getInstance().selfEscort.endTime = jsonarray1.optLong(7);
			GameData.getInstance().selfEscort.escortName = jsonarray1.optString(6);
			
			// returnTask fires at endTime, and EscortCancelCallback then cancels and clears it.
			GameData.getInstance().selfEscort.returnTask = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
					GameData.getInstance().selfEscort.endTime-GameData.getServerTime(),new EscortCancelCallback());
			TimerManager.getInstance().addTimer(GameData.getInstance().selfEscort.returnTask);
			
			
			DebugLog.print("EscortUI---self_escort_playerId ==>"+GameData.getInstance().selfEscort.getPlayerId());
			DebugLog.print("EscortUI---self_escort_belleNum ==>"+GameData.getInstance().selfEscort.slot);
			DebugLog.print("EscortUI---self_escort_isHaveSend ==>"+GameData.getInstance().selfEscort.sendFlag);
			DebugLog.print("EscortUI---self_escort_arriveTime ==>"+GameData.getInstance().selfEscort.arriveTime);
			DebugLog.print("EscortUI---self_escort_arriveTime ==>"+GameData.getInstance().selfEscort.arriveTime);
			DebugLog.print("EscortUI---self_berop_count ==>"+GameData.getInstance().selfEscort.beropCount);
			DebugLog.print("EscortUI---self_berop_loss ==>"+GameData.getInstance().selfEscort.beropLoss);
			DebugLog.print("EscortUI---self_escort_award ==>"+GameData.getInstance().selfEscort.escortAward);
			DebugLog.print("EscortUI---self_help_award ==>"+GameData.getInstance().selfEscort.helpAward);
			
			
			// time of day at which the escort was sent; inside one of the two windows it earns a fifth more
			long localTime = GameData.getInstance().selfEscort.arriveTime - CommonUtils.startOfDayGmt8(GameData.getInstance().selfEscort.arriveTime)
					-GameData.getInstance().selfEscort.duration*60000;
			// Example: arrival at 10:30 GMT+8 with a 30 minute run gives localTime 36,000,000, the
			// milliseconds from midnight to 10:00, compared against both inclusive windows.
			boolean inWindow = (localTime>=GuardFlowerView.firstWindowStart 
						&&localTime<=GuardFlowerView.firstWindowEnd)
						||(localTime>=GuardFlowerView.secondWindowStart
								&&localTime<=GuardFlowerView.secondWindowEnd);
			
			
			
			int tem_money = GameData.getInstance().selfEscort.getMoney();
			int tem_reputation = GameData.getInstance().selfEscort.getReputation();
			
			DebugLog.print("Escort---tem_money 1==>"+tem_money+" tem_reputation=> "+tem_reputation);
			
			// Example: money 1060 becomes 1060 + 212 = 1272; integer division drops remainders, so
			// 7 becomes 8.
			if(inWindow){
				tem_money = GameData.getInstance().selfEscort.getMoney()+GameData.getInstance().selfEscort.getMoney()/5;
				tem_reputation = GameData.getInstance().selfEscort.getReputation()+GameData.getInstance().selfEscort.getReputation()/5;
			}
			
			DebugLog.print("Escort---tem_money 2==>"+tem_money+" tem_reputation=> "+tem_reputation);
			
			GameData.getInstance().selfEscort.setMoney(tem_money);
			GameData.getInstance().selfEscort.setReputation(tem_reputation);
			
			DebugLog.print("Escort---tem_money 3==>"+GameData.getInstance().selfEscort.getMoney()+" tem_reputation=> "+GameData.getInstance().selfEscort.getReputation());
			
			// Only a send flag of 1 marks the run as under way; otherwise awarded stays false from
			// the constructor.
			if(GameData.getInstance().selfEscort.sendFlag==1)
				GameData.getInstance().selfEscort.awarded = true;
			
			
			// Arrival hands control to SelfEscortAwardCallback, which requests the own reward.
			GameData.getInstance().selfEscort.arriveTask = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
					GameData.getInstance().selfEscort.arriveTime-GameData.getServerTime(),new SelfEscortAwardCallback());
			TimerManager.getInstance().addTimer(GameData.getInstance().selfEscort.arriveTask);
		}
		JSONArray jsonarray2=jsonobj.optJSONArray("2");
		if(jsonarray2!=null){
			// Quality from index 12 is passed in, so initEscort prices the help escort at the
			// server's quality rather than the role level.
			GameData.getInstance().helpEscort = new Escort(jsonarray2.optInt(2),0,jsonarray2.optInt(12));
			GameData.getInstance().helpEscort.setPlayerId(jsonarray2.optInt(0));
			GameData.getInstance().helpEscort.sendFlag = jsonarray2.optInt(3);
			GameData.getInstance().helpEscort.arriveTime = jsonarray2.optLong(4);
			GameData.getInstance().helpEscort.setOwnerId(jsonarray2.optInt(5));
			GameData.getInstance().helpEscort.beropCount = jsonarray2.optInt(8);
			GameData.getInstance().helpEscort.beropLoss = jsonarray2.optInt(9);
			GameData.getInstance().helpEscort.escortAward = jsonarray2.optInt(10);
			GameData.getInstance().helpEscort.helpAward = jsonarray2.optInt(11);
			GameData.getInstance().helpEscort.setQuality(jsonarray2.optInt(12));
			GameData.getInstance().helpEscort.endTime = jsonarray2.optLong(7);
			GameData.getInstance().helpEscort.escortName = jsonarray2.optString(6);
			// Marks the help escort as present; SelfEscortCancelCallback clears the flag when
			// returnTask fires.
			GuardFlowerView.bellLoaded = true;
			
			GameData.getInstance().helpEscort.returnTask = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
					GameData.getInstance().helpEscort.endTime-GameData.getServerTime(),new SelfEscortCancelCallback());
			TimerManager.getInstance().addTimer(GameData.getInstance().helpEscort.returnTask);
			
			long localTime = GameData.getInstance().helpEscort.arriveTime - CommonUtils.startOfDayGmt8(GameData.getInstance().helpEscort.arriveTime)
						-GameData.getInstance().helpEscort.duration*60000;
			
			boolean inWindow = (localTime>=GuardFlowerView.firstWindowStart 
								&&localTime<=GuardFlowerView.firstWindowEnd)
								||(localTime>=GuardFlowerView.secondWindowStart
										&&localTime<=GuardFlowerView.secondWindowEnd);
			if(inWindow){
				GameData.getInstance().helpEscort.setMoney(GameData.getInstance().helpEscort.getMoney()+GameData.getInstance().helpEscort.getMoney()/5);
				GameData.getInstance().helpEscort.setReputation(GameData.getInstance().helpEscort.getReputation()+GameData.getInstance().helpEscort.getReputation()/5);
			}
			if(GameData.getInstance().helpEscort.sendFlag==1)
				GameData.getInstance().helpEscort.awarded = true;
			
			GameData.getInstance().helpEscort.arriveTask = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
					GameData.getInstance().helpEscort.arriveTime-GameData.getServerTime(),new HelpEscortAwardCallback());
			TimerManager.getInstance().addTimer(GameData.getInstance().helpEscort.arriveTask);
		}
		
		JSONArray jsonarray3=jsonobj.optJSONArray("3");
		// Cleared first so a response without key "3" leaves no ids from an earlier call.
		escortReceiveIds = null;
		if(jsonarray3!=null){
			escortReceiveIds=CommonUtils.toIntArray(jsonarray3);
		}
	}
	
	/**
	 * Returns a new array without every escort whose player id equals id, or null when the input
	 * is null or nothing remains. Example: player ids [5, 7, 5] with id 5 give [7]. Entries must
	 * be non-null since each is asked for its id.
	 */
	public static Escort[] removeEscortById(Escort[] Escorts, int id) {
		if(Escorts !=null){
			Vector selections = new Vector();
			for (int i = 0; i < Escorts.length; i++) {
				boolean matches=Escorts[i].getPlayerId() == id;
				
				if (matches ) {
					// A one-element array that matches ends early with null, the same result the
					// empty check below would give.
					if(Escorts.length==1)
						return null;
				} else {
					selections.add(Escorts[i]);
				}
			}
			if(selections.size()>0){
				Escort[] newChatMesses = new Escort[selections.size()];
				selections.copyInto(newChatMesses);
				return newChatMesses;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Returns a copy one longer with mes at the end; a null array yields a one-element array, and
	 * the input array is left as it was.
	 */
	public static Escort[] appendEscort(Escort[] Escorts, Escort mes) {
		Escort[] newChatMesses;
		if (Escorts == null) {
			newChatMesses = new Escort[1];
			newChatMesses[0] = mes;
			return newChatMesses;
		}
		newChatMesses = new Escort[Escorts.length + 1];
		System.arraycopy(Escorts, 0, newChatMesses, 0, Escorts.length);
		newChatMesses[newChatMesses.length - 1] = mes;
		return newChatMesses;
	}
	
	/**
	 * @param icon the icon to set
	 */
	private void setIcon(SpriteAnimation icon) {
		this.icon = icon;
	}

	/**
	 * @param description the description to set
	 */
	private void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * @param bigPicture the bigPicture to set
	 */
	private void setBigPicture(SpriteAnimation bigPicture) {
		this.bigPicture = bigPicture;
	}

	/**
	 * Loads the table only while escortIds is null, so later calls do nothing until
	 * clearEscortConfig runs. Rows are parsed between the escort: and end bounds with tab columns:
	 * 0 id, 1 description, 2 title, 4 effect rows, 5 duration. Load progress is reported at 10 and
	 * 18.
	 */
	public static void loadEscortConfig() {
		if(escortIds == null)
		{
			String tableText ;
			String[][] table;
			tableText = Tools.readTextResource("/data/escort.txt");
			App.getInstance().getLoadView().setLoadingPercent(10);
			table = Tools.parseStringTable(tableText,"escort:","end",null,"\t");
			// Clearing before appending keeps the append helpers from extending stale arrays.
			clearEscortConfig();
			App.getInstance().getLoadView().setLoadingPercent(18);
			if(table != null)
			{
				int n = table.length;
				escortEffects = new int[n][][];
				for(int i = 0;i < n;i++)
				{
					escortIds = Tools.appendInt(escortIds,Tools.parseInt(table[i][0]));
					escortDescs = Tools.appendString(escortDescs,table[i][1]);
					escortTitles = Tools.appendString(escortTitles,table[i][2]);//title
					// Effect cells split on | into rows and on , into columns; initEscort reads
					// column 0 as the type and column 1 as the value.
					escortEffects[i] = Tools.splitToIntTable(table[i][4],"|",",");
					escortDurations = Tools.appendInt(escortDurations,Tools.parseInt(table[i][5]));
				}
			}
		}
	}

	public static void clearEscortConfig()
	{
		escortIds = null;
		escortDescs = null;
		escortTitles = null;
		escortEffects = null;
		escortDurations = null;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	/**
	 * Finds the table row whose id equals idx and copies its data in; with no match nothing
	 * changes. Money is base + (quality - 37) × the last effect row's value, and reputation is the
	 * type-2 row's value. Example: base 1000, last-row value 20, quality 40 gives 1000 + 3 × 20 =
	 * 1060.
	 */
	public void initEscort(int idx,int quality)
	{
		loadEscortConfig();
		if(escortIds != null)
		{
			int ix = -1;
			int[][] effs;
			for(int i = 0;i < escortIds.length;i++)
			{
				if(idx == escortIds[i])
				{
					ix = i;
					break;
				}
			}
			if(ix >= 0)
			{
				// slot keeps the escort id, not the row index, so it can be passed back to
				// initEscort later.
				setSlot(idx);
				// The description is looked up by the matching row index ix, like the other
				// parallel tables.
				setDescription(escortDescs[ix]);
				if(GuardFlowerView.battleEffects != null 
						&& GuardFlowerView.battleEffects[ix] != null)
					setIcon(GuardFlowerView.battleEffects[ix]);
				if(GuardFlowerView.battleEffectsAlt != null 
						&& GuardFlowerView.battleEffectsAlt[ix] != null)
					setBigPicture(GuardFlowerView.battleEffectsAlt[ix]);
				effs = escortEffects[ix];
				for(int i = 0;effs != null && i < effs.length;i++)
				{
					if(effs[i][0] == 1)
					{
						int dObj = baseLevel;
						// When the money row is itself the last row, its own value is also the
						// per-level step; a quality below 37 lowers the money.
						setMoney(effs[i][1]+(quality-dObj)*effs[effs.length-1][1]);
					}
					else if(effs[i][0] == 2)
						setReputation(effs[i][1]);
				}
				
				setDuration(escortDurations[ix]);
			}
		}
	}

	public void setPicture(SpriteAnimation picture) {
		this.picture = picture;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public SpriteAnimation getPicture() {
		return picture;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	/**
	 * Falls back to a fixed placeholder when name is null, empty or the text "null".
	 */
	public String getName() {
		if(name != null && !name.equals("") && !name.equals("null"))
			return name;
		else
			return "无";
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setReputation(int reputation) {
		this.reputation = reputation;
	}

	public int getSlot() {
		return slot;
	}

	public String getDescription() {
		return description;
	}

	public SpriteAnimation getIcon() {
		return icon;
	}

	public SpriteAnimation getBigPicture() {
		return bigPicture;
	}

	public int getMoney() {
		return money;
	}

	public int getReputation() {
		return reputation;
	}

	public int getDuration() {
		return duration;
	}

	private void setDuration(int duration) {
		this.duration = duration;
	}
	
	/**
	 * Returns up to five escorts from GameData.escortList, or null. Above five entries it takes
	 * the entries at five indices from pickRandomIndices; at five or fewer it keeps only others'
	 * runs whose awarded is true. A null list also clears GuardFlowerView's recordRects.
	 */
	public static Escort[] getEscortsToSend(){

		Escort[] newest = null;
		if((GameData.getInstance().escortList)==null)
		{
			GuardFlowerView.getInstance().recordRects = null;
		}else{
			Escort[] selections = null;
			int[] ids = null;
			int size = GameData.getInstance().escortList.length;
			if(size > 5)
			{
				ids = CommonUtils.pickRandomIndices(0, GameData.getInstance().escortList.length-1, 5, ids);
				if(ids == null)
					return newest;
				selections = new Escort[5];
				for (int i = 0; i < ids.length; i++) {
					if(i >= selections.length)
						break;
					selections[i] = GameData.getInstance().escortList[ids[i]];
				}
				newest = selections;
			}
			else
			{
				for (int i = 0; i < size; i++) {
					if ((GameData.getInstance().selfEscort != null&& GameData.getInstance().selfEscort.getPlayerId() == GameData.getInstance().escortList[i].getPlayerId())||
							(GameData.getInstance().escortList[i] != null && !GameData.getInstance().escortList[i].awarded)) {
						// Skips the player's own run and any entry whose awarded is false.
						continue;
					} else {
						if(selections == null)
							selections = new Escort[]{GameData.getInstance().escortList[i]};
						else
						{
							// Grows the result by one per kept entry, keeping list order.
							final Escort[] result = new Escort[selections.length + 1];
					         
					        System.arraycopy(selections, 0, result, 0,selections.length);
					        result[result.length-1] = GameData.getInstance().escortList[i];
					        selections = result;
						}
						
					}
				}
				newest = selections;
			}
		}
		return newest;
	}

	/**
	 * Builds sprites and refreshes the GameData escorts, reporting load progress 20, then 27 up to
	 * below 55, then 55. Sprites are built only when either GuardFlowerView array is missing, one
	 * normal and one alternate per title.
	 */
	public static void loadEscortResources() {
		int n = 0;
		loadEscortConfig();
		App.getInstance().getLoadView().setLoadingPercent(20);
		if(escortTitles != null)
		{
			if(GuardFlowerView.battleEffects == null || GuardFlowerView.battleEffectsAlt == null){
				n = escortTitles.length;
				
				GuardFlowerView.battleEffects = new SpriteAnimation[n];
				GuardFlowerView.battleEffectsAlt = new SpriteAnimation[n];

				// Example: with four titles progress runs 27, 34, 41, 48.
				for(int i = 0;i < n;i++)
				{
					// A collection is requested before each sprite load so memory from earlier
					// loads can be reclaimed first.
					System.gc();
					GuardFlowerView.battleEffects[i] = new SpriteAnimation();
					GuardFlowerView.battleEffectsAlt[i] = new SpriteAnimation();
					GuardFlowerView.battleEffects[i].loadData(escortTitles[i],
							"pics", GuardFlowerView.getTextureLayer());
					System.gc();
					GuardFlowerView.battleEffectsAlt[i].loadData(escortTitles[i],
							"pics", GuardFlowerView.getTextureLayer(),true);
					// Reports progress from 27, spread over the titles so that it stays below 55.
					App.getInstance().getLoadView().setLoadingPercent(27+i*28/n);
				}
			}
		}
		if(GameData.getInstance().selfEscort != null)
		{
			// initEscort recomputes money and reputation from the table, so the window bonus below
			// applies to fresh base values rather than stacking on earlier ones.
			int idx = GameData.getInstance().selfEscort.getSlot();
			GameData.getInstance().selfEscort.initEscort(idx,GameData.getInstance().selfEscort.getQuality());
			
			long localTime = GameData.getInstance().selfEscort.arriveTime - CommonUtils.startOfDayGmt8(GameData.getInstance().selfEscort.arriveTime)
					-GameData.getInstance().selfEscort.duration*60000;
			boolean inWindow = (localTime>=GuardFlowerView.firstWindowStart 
						&&localTime<=GuardFlowerView.firstWindowEnd)
						||(localTime>=GuardFlowerView.secondWindowStart
								&&localTime<=GuardFlowerView.secondWindowEnd);
			
			int tem_money = GameData.getInstance().selfEscort.getMoney();
			int tem_reputation = GameData.getInstance().selfEscort.getReputation();
			if(inWindow){
				tem_money = GameData.getInstance().selfEscort.getMoney()+GameData.getInstance().selfEscort.getMoney()/5;
				tem_reputation = GameData.getInstance().selfEscort.getReputation()+
						GameData.getInstance().selfEscort.getReputation()/5;
			}
			
			GameData.getInstance().selfEscort.setMoney(tem_money);
			GameData.getInstance().selfEscort.setReputation(tem_reputation);
			if(escortIds != null)
			{
				for(int i = 0;i < escortIds.length;i++)
				{
					if(idx == escortIds[i])
					{
						// The row index that matches the slot id picks the sprite.
						GameData.getInstance().selfEscort.setPicture(GuardFlowerView.battleEffects[i]);
						break;
					}
				}
			}
			// Role name and level are set after initEscort, so the money above used the stored
			// quality, not the role level.
			Partner2 role = GameData.getInstance().roles[GameData.roleIndex];
			GameData.getInstance().selfEscort.roleName = role.label;
			GameData.getInstance().selfEscort.setQuality(role.getLevel());
		}
		App.getInstance().getLoadView().setLoadingPercent(55);
		if(GameData.getInstance().helpEscort != null)
		{
			GameData.getInstance().helpEscort.initEscort(GameData.getInstance().helpEscort.getSlot(),
						GameData.getInstance().helpEscort.getQuality());
			long localTime = GameData.getInstance().helpEscort.arriveTime - CommonUtils.startOfDayGmt8(GameData.getInstance().helpEscort.arriveTime)
					-GameData.getInstance().helpEscort.duration*60000;
			boolean inWindow = (localTime>=GuardFlowerView.firstWindowStart 
						&&localTime<=GuardFlowerView.firstWindowEnd)
						||(localTime>=GuardFlowerView.secondWindowStart
								&&localTime<=GuardFlowerView.secondWindowEnd);
			if(inWindow){
				GameData.getInstance().helpEscort.setMoney(GameData.getInstance().helpEscort.getMoney()+GameData.getInstance().helpEscort.getMoney()/5);
				GameData.getInstance().helpEscort.setReputation(GameData.getInstance().helpEscort.getReputation()+GameData.getInstance().helpEscort.getReputation()/5);
			}
			// selectedSlot becomes 1 while the help run is under way, 0 when sendFlag is 1, and
			// otherwise keeps its value; with no help escort it becomes -1.
			if(GameData.getInstance().helpEscort.awarded)
				GuardFlowerView.getInstance().selectedSlot = 1;
			else if(GameData.getInstance().helpEscort.sendFlag==1)
				GuardFlowerView.getInstance().selectedSlot = 0;
		}
		else{
			GuardFlowerView.getInstance().selectedSlot = -1;
		}
	}
}
