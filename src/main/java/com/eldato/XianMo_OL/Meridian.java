/*
 * Loads a tab-separated meridian table into shared static arrays, then builds Meridian objects for
 * a role from the rows that match its profession, and sets their levels from a server JSON object.
 * Each instance takes one row: nine effect slots, plus per-level upgrade times. Each slot is a
 * short triple of attribute type, level-one value and per-level step. sumEffect, describeEffect
 * and getDuration turn those triples and the slots' current levels into totals, labels and timers.
 * loadPulseData must run before applyServerPulses, because the constructor reads the static
 * arrays.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;

import com.eldato.util.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

public class Meridian {	
	/** 经脉id */
	private int pulseId;
	/** 名称 */
	private String pulseName;
	/** 开启所需角色等级. */
	private int pulseCost;
	/** 开启所需魂脉值. */
	private int pulseThreshold;
	/** 经脉基础属性值. */
	private int pulseBaseAttr;
	/** 经脉描述. */
	private String pulseDetail;
	/** 经脉各级升阶所需时间(分钟), 经脉最大等级 = 数组.length + 1 */
	private int[] pulseLevelDurations;
	/** 经脉激活状态. */
	private boolean pulseActivated = false;
	/** 经脉效果名称. */
	private String[] pulseEffectLabels;
	/** 经脉各个效果的等级. */
	private int[] pulseLevels;
	/** 经脉最大等级. */
	private int pulseMaxLevel;
	/** 经脉效果表 */
	private short[][] pulseEffectTable;

	/**
	 * Only initPulses calls this. If id matches no loaded row, every field except pulseId keeps
	 * its default and pulseLevels stays null.
	 */
	private Meridian(int id) {
		this.pulseId = id;
		initFromId(id);
	}
	
	public static int points = 0;
	
	private static byte[] pulseIds;
	/** 经脉数据 职业id. */
	private static byte[] professionIds;
	/** 经脉数据 名称. */
	private static String[] pulseNames;
	/** 经脉数据 效果 名称. */
	private static String[][] pulseEffectNames;
	/** 经脉数据 效果 表 字符串 */
	private static String[][] pulseEffectValues;
	/** 经脉激活所需等级 经脉数据 表 */
	private static short[] pulseCosts;
	/** 经脉激活所需魂脉值 经脉数据 表 */
	private static short[] pulseThresholds;
	/** 经脉基础属性值 经脉数据 表 */
	private static int[] pulseBaseValues;
	/** 经脉详细描述 经脉数据 表 */
	private static String[] pulseDescriptions;
	/** 经脉效果 经脉数据 表 */
	private static short[][][] pulseEffectTables;
	/** 经脉种类 */
	private static byte pulseCount;
	/** 经脉升级时间表 经脉数据 表 */
	private static int[][] pulseLevelTimes;

	/** 读取经脉配置表 */
	public static void loadPulseData() {
		String[][] data = null;
		if (null == data) {
			String str = Tools.readTextResource("/data/meridians.txt");
			data = Tools.parseStringTable(str, "meridians:", "end", null, "\t");
		}
		if (data != null) {
			// The append helpers grow arrays starting from null, so these lists are reset before
			// the table is read again.
			pulseIds = null;
			pulseNames = null;
			pulseCosts = null;
			pulseThresholds = null;
			professionIds = null;
			pulseBaseValues = null;
			pulseDescriptions = null;
			pulseCount = (byte) data.length;
			pulseEffectNames = new String[data.length][];
			pulseEffectValues = new String[data.length][];
			pulseLevelTimes = new int[data.length][];
			// Columns per row: 0 id, 1 profession, 2 name, 3 to 25 as consumed below, with 21 the
			// required role level, 22 the threshold, 23 comma-separated upgrade minutes, 24 the
			// base value and 25 the description.
			for (byte i = 0; i < data.length; i++) {
				pulseIds = Tools.appendByte(pulseIds, Tools.parseByte(data[i][0]));
				professionIds = Tools.appendByte(professionIds, Tools.parseByte(data[i][1]));
				pulseNames = Tools.appendString(pulseNames, data[i][2]);
				// The odd columns 3 to 19 give nine effect names, and the even columns 4 to 20
				// give the nine matching effect strings.
				for (byte j = 0; j < data[i].length; j++) {
					if (j % 2 == 1 && j != 1 && j <= 19) {
						pulseEffectNames[i] = Tools.appendString(pulseEffectNames[i], data[i][j]);
					}
				}
				for (byte j = 0; j < data[i].length; j++) {
					if (j % 2 == 0 && j != 2 && j != 0 && j <= 20) {
						pulseEffectValues[i] = Tools.appendString(pulseEffectValues[i], data[i][j]);
					}
				}
				pulseCosts = Tools.appendShort(pulseCosts, Tools.parseShort(data[i][21]));
				pulseThresholds = Tools.appendShort(pulseThresholds, Tools.parseShort(data[i][22]));
				pulseLevelTimes[i] = Tools.splitToInts(data[i][23], ",");
				pulseBaseValues = Tools.appendInt(pulseBaseValues, Tools.parseInt(data[i][24]));
				pulseDescriptions = Tools.appendString(pulseDescriptions, data[i][25]);
			}
		}
		// This runs even when the table is missing; if pulseCount is still 0 it does nothing.
		loadEffectTables();
	}
	
	/** 经脉数据格式化计算 生成经脉效果表 */
	private static void loadEffectTables() {
		if (0 != pulseCount) {
			pulseEffectTables = new short[pulseCount][][];
			if (null == pulseEffectValues) {
				loadPulseData();
			}
			if (null != pulseEffectValues) {
				for (byte i = 0; i < pulseEffectValues.length; i++) {
					short[][] effect = new short[pulseEffectValues[i].length][];
					for (byte j = 0; j < pulseEffectValues[i].length; j++) {
						// Example: "3,10,5" becomes {3,10,5}, meaning attribute type 3, value 10
						// at level 1, and 5 more for each further level.
						effect[j] = Tools.splitToShorts(pulseEffectValues[i][j], ",");
					}
					pulseEffectTables[i] = effect;
				}
			}
		}
	}
	
	/** 设置合法id的经脉属性 */
	private void initFromId(int id) {
		// Linear scan, so if ids repeat, the last matching row wins. The array fields refer to the
		// static tables and are not copies.
		for (int i = 0; null != pulseIds && i < pulseIds.length; i++) {
			if (id == pulseIds[i]) {
				pulseId = pulseIds[i];
				pulseName = pulseNames[i];
				pulseEffectLabels = pulseEffectNames[i];
				pulseThreshold = pulseThresholds[i];
				pulseBaseAttr = pulseBaseValues[i];
				pulseDetail = pulseDescriptions[i];
				pulseCost = pulseCosts[i];
				pulseLevelDurations = pulseLevelTimes[i];
				pulseEffectTable = pulseEffectTables[i];
				
				// Nine slots, one per effect column. A slot at level 0 makes levelUp charge the
				// threshold.
				pulseLevels = new int[9];
				// Example: upgrade times "30,60,120" give three durations and a max level of 4.
				pulseMaxLevel = pulseLevelDurations.length + 1;
			}
		}
	}
	 
	 /** 为角色创建其职业对应的所有经脉 */
	 private static void initPulses(Partner2 role) {
 		DebugLog.logVerbose("经脉 ", "初始化经脉pulseNameArr "+pulseNames+" professionNumArr= "+professionIds);
 		if(null == pulseIds || null == professionIds) {
 			return;
 		}
 		// Keeps table order. It appends to any existing array, growing it by one element per
 		// matching row.
 		for (int i = 0; i < pulseIds.length; i++) {
 			if (professionIds[i] == role.getProfession()) {
 				if (null == role.meridians) {
 					role.meridians = new Meridian[1];
 					role.meridians[0] = new Meridian(pulseIds[i]);
 				} else {
 					Meridian[] pulses = new Meridian[role.meridians.length + 1];
 					System.arraycopy(role.meridians, 0, pulses, 0, role.meridians.length);
 					pulses[pulses.length - 1] = new Meridian(pulseIds[i]);
 					role.meridians = pulses;
 				}
 			}
 		}
 	 }
	 
	 /** 网络数据管理 根据服务端经脉数据 设置被传入的英雄的经脉状态. */
	 static public void applyServerPulses(Partner2 role, JSONObject serverPulses) {
 		try {
 			// The meridians are built before the null check, so a role still gets them when the
 			// server sends nothing.
 			initPulses(role);//加载客户端经脉数据
 			if (serverPulses == null) {
 				DebugLog.logVerbose("经脉", "获取网络数据 空");
 				return;
 			}
 			DebugLog.logVerbose("经脉", "网络数据经脉"+serverPulses.toString());
 			for (int i=0; role.meridians != null && i < role.meridians.length; i++) {
 				JSONArray pulse = serverPulses.optJSONArray(role.meridians[i].getId()+"");
 				if (pulse != null && role.meridians[i]!= null) {
 					role.meridians[i].setActivated(true);
 					// The array holds pairs of 1-based effect index and level. For example,
 					// [1,3,9,2] sets slot 0 to level 3 and slot 8 to level 2.
 					for (int j = 0; j < pulse.length(); j += 2) {
 						int level = pulse.optInt(j);
 						int leveUp = pulse.optInt(j + 1);
						role.meridians[i].setLevel(level - 1, leveUp);	
						// Once this meridian's ninth slot has a level, the next meridian in array
						// order is activated as well.
						if (i + 1 < role.meridians.length && role.meridians[i].getLevel(8)>0 && role.meridians[i + 1] != null) {
							role.meridians[i + 1].setActivated(true);// 开启下一条经脉
							DebugLog.logVerbose("经脉", "获取网络数据，开启经脉"  + (i + 1)+" 经脉名 = "+role.meridians[i+1]);
						}
					}
 				}
 			}
 			DebugLog.logInfo("经脉","role = "+role);
 			if (null != role) {
 				DebugLog.logInfo("经脉","pulses = "+role.meridians);
 				if(null != role.meridians) {
					// Logs totals for attribute types 0 to 18 only.
					for (int i = 0; i < 19; i++) {
						DebugLog.logInfo("经脉附加属性值",Partner2.attrNames[i]+sumEffect(role.meridians, i));
					}
 				}
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
	 }

	/** 设置指定效果的等级 */
	private void setLevel(int effIdx, int lev) {
		pulseLevels[effIdx] = lev;
	}
	
	/** 升级 */
	public boolean levelUp(int index) {
		// Returns false when pulseLevels is null or index is out of its range. Raising a slot from
		// 0 first deducts this meridian's threshold through GameData.
		boolean ret = false;
		for (int i = 0; null != pulseLevels && i < pulseLevels.length; i++) {
			if (index == i) {
				if (pulseLevels[i] == 0) {
					// 激活经脉　扣魂脉值
					GameData.getInstance().addPower(1301, 1, -pulseThreshold);
				}
				pulseLevels[i] += 1;
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/** 获得激活经脉所需主角等级 */
	public int  getCost() {
		return pulseCost;
	}

	/** 获得经脉效果的类型 */
	public int getEffectType(int i) {
		// Returns the first entry of slot i's triple, or 0 when i is out of range or there is no
		// table.
		int ret = 0;
		for (int  j = 0; pulseEffectTable != null && j < pulseEffectTable.length; j++) {
			if (i == j) {
				ret = pulseEffectTable[j][0];
				break;
			}
		}
		return ret;
	}

	/** 遍历 合并并获得玩家主角的指定属性 */
	public static int sumEffect(Meridian[] meridians, int type) {
		// Sums, over every non-null meridian and all nine slots whose type matches, the value at
		// the slot's current level; level 0 adds nothing. Example: two slots "2,10,5" at levels 1
		// and 3 give 10 + 20 = 30.
		int total = 0;
		for (int  j = 0; null != meridians && j < meridians.length; j++) {
			if (null != meridians[j]) {
				for (int i = 0; i < 9; i++) {
					if (meridians[j].getEffectType(i) == type) {
						total += meridians[j].getEffectValue(i, meridians[j].getLevel(i));
					}
				}
			}
		}
		return total;
	}
	
	/** 获得指定效果名称 */
	public String getEffectLabel(int effectIndex) {
		return pulseEffectLabels[effectIndex];
	}

	/** 获得指定效果的等级 */
	public int getLevel(int effIdx) {
		return pulseLevels[effIdx];
	}
	

	/** 获得指定效果在指定等级下的描述 */
	public String describeEffect(int effIdx, int effLev){
		for (int  j = 0; pulseEffectTable != null && j < pulseEffectTable.length; j++) {
			if (effIdx == j) {
				// There is no lower bound here, so level 0 or below is described with the
				// level-one value.
				if (effLev > pulseMaxLevel) {
					return null;
				}
				short type = pulseEffectTable[j][0];
				int value = pulseEffectTable[j][1];
				if (effLev> 1) {
					// Example: "2,10,5" at level 3 gives 10 + 2*5 = 20, shown as attrNames[2]
					// followed by " +20".
					value += (effLev - 1) * pulseEffectTable[j][2];
				}
				// Returns null when the type is not a valid attrNames index.
				for (int  i = 0; i < Partner2.attrNames.length; i++) {
					if (type == i) {
						String label = Partner2.attrNames[i] + " +" + value;
						return label;
					}
				}
			}
		}
		return null;
	}
	
	/** 返回经脉效果加成 */
	public int getEffectValue(int effIdx, int effLev) {
		int ret = 0;
		int i = 0;
		for (int  j = 0; pulseEffectTable != null && j < pulseEffectTable.length; j++) {
			if (effIdx == j) {
				// Levels outside 1..pulseMaxLevel, and unknown slots, give 0.
				if (effLev > pulseMaxLevel || effLev <= 0) {
					break;
				}
				short type = pulseEffectTable[j][0];
				i = pulseEffectTable[j][1];
				if (effLev > 1) {
					i += (effLev - 1) * pulseEffectTable[j][2];
				}
				ret = i;
			}
		}
		return ret;
	}
	
	public int getId() {
		return pulseId;
	}

	public int getThreshold() {
		return pulseThreshold;
	}

	public int getBaseAttr() {
		return pulseBaseAttr;
	}

	/** 当前等级升阶所需时间(秒) */
	public long getDuration(int idx){
		// A level L in 1..durations.length maps to durations[L-1] minutes, times 60 to get
		// seconds; level 0 or the max level gives 0. Example: {30,60,120} at level 2 gives 3600.
		if (idx >= 0 && pulseLevels[idx] >= 1 && pulseLevels[idx] < pulseLevelDurations.length + 1) {
			return pulseLevelDurations[pulseLevels[idx] - 1] * 60;
		}
		return 0;
	}

	/** 经脉描述. */
	public String getDescription() {
		// Replaces null with an empty string on first access, so callers never get null.
		if (null == pulseDetail) {
			pulseDetail = "";
		}
		return pulseDetail;
	}

	/** 经脉名称. */
	public String getName() {
		return pulseName;
	}

	public boolean isActivated() {
		return pulseActivated;
	}

	public int getMaxLevel() {
		return pulseMaxLevel;
	}
	
	public void setActivated(boolean isActivated) {
		this.pulseActivated = isActivated;
	}
	
	/** 满足激活条件时发送经脉提醒 */
	static public void notifyActivatable() {
		// Runs only when the function menu exists, getFunctionSubIds(7) is null, and the current
		// role is present.
		if (FunctionMenu.getInstance() != null && FunctionMenu.getInstance().getFunctionSubIds(7) == null
				&& GameData.getInstance().roles != null && GameData.getInstance().roles[GameData.roleIndex] != null
				&& GameData.getInstance().roles[GameData.roleIndex] != null){
			for (int j = 0; GameData.getInstance().roles[GameData.roleIndex].meridians != null && j < GameData.getInstance().roles[GameData.roleIndex].meridians.length; j++) {
				Meridian merin = GameData.getInstance().roles[GameData.roleIndex].meridians[j];
				// A meridian qualifies when the role's level reaches its cost and the soul value
				// reaches its threshold.
				if (null != merin && merin.getCost() <= GameData.getInstance().roles[GameData.roleIndex].getLevel()
						&& merin.getThreshold() <= GameData.getInstance().getSoulValue()) {
					for (int i = 0; i < 9; i++) {
						// The first unopened slot in a qualifying meridian posts a single notice
						// and ends the scan.
						if (merin.getLevel(i) <= 0) {
							NoticeCenter.getInstance().addNotice("经脉", "您可以激活新的<0xff9afc00>经脉</>了，"
									+"快点击激活<0xff9afc00>经脉</>提升主角能力吧。", 7, GameData.getServerTime());
							return;
						}
					}
				}
			}
		}
	}
	
}
